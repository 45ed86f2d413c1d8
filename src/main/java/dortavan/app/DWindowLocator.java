/*
 * Sizes and places windows from the default toolkit's screen size. makeCenter reads the window's
 * current size, so call setProperSize first when both are wanted.
 */
package dortavan.app;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * ウィンドウの大きさと位置を決めるクラス
 */
public class DWindowLocator {
    /**
     * 画面の 3/4 の大きさにする。
     */
    public static void setProperSize(Window w) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Integer division truncates, so a 1366x768 screen gives a 1024x576 window.
        w.setSize(d.width * 3 / 4, d.height * 3 / 4);
    }

    /**
     * 画面中央に置く。
     */
    public static void makeCenter(Window w) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen and a 1440x810 window, the location is (240, 135).
        w.setLocation(d.width / 2 - w.getSize().width / 2,
                      d.height / 2 - w.getSize().height / 2);
    }
}
