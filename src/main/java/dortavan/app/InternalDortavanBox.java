/*
 * Internal frame that shows a DViewer inside a scroll pane. It opens at position (50, 50) with a
 * size of 640 by 480, can be resized, maximized and iconified, and becomes visible as soon as it
 * is constructed.
 */
package dortavan.app;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * ジオラマ表示用内部ダイアログクラス
 */
public class InternalDortavanBox extends JInternalFrame {
    private DViewer viewer;

    public InternalDortavanBox(String title) {
        super(title);

        setBounds(50, 50, 640, 480);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);

        viewer = new DViewer();
        JScrollPane jsp = new JScrollPane();
        // The viewer goes into the viewport so that it scrolls when it is larger than the frame.
        jsp.getViewport().add(viewer);
        viewer.setCashAlive(true);

        getContentPane().add("Center", jsp);

        setVisible(true);
    }

    public DViewer getViewer() {
        return viewer;
    }

    public void setServerContext(String ghp_host, int port) {
        if( ghp_host != null && ghp_host.length() != 0 ) {
        }
    }
}
