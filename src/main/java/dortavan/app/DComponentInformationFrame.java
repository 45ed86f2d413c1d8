/*
 * Window that shows a component hierarchy through a DComponentTreePanel as its only content, sized
 * to a fixed 790 by 550 and centred on the screen.
 */
package dortavan.app;

import dortavan.beans.DComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * コンポーネントの情報表示するフレーム。
 *
 */

public class DComponentInformationFrame extends JFrame {
	public static final int WIDTH = 790;
	public static final int HEIGHT = 550;

	/**
	 * c'tor
	 */
	public DComponentInformationFrame(DComponent comp) {
		super("Components Information");

		// 画面を閉じるときの処理
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing only hides the frame rather than disposing it.
				DComponentInformationFrame.this.setVisible(false);
			}
		});

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("Center",new DComponentTreePanel(comp));

		pack();
		this.setSize(this.WIDTH , this.HEIGHT );

		// デスクトップの中央に表示
		Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window; for example, on a 1920 by 1080 screen the origin is (960 - 395, 540
		// - 275) = (565, 265).
		this.setLocation(
			(desktopSize.width  / 2) - (this.WIDTH  / 2),
			(desktopSize.height / 2) - (this.HEIGHT / 2)
		);

		// The constructor makes the frame visible itself, so creating it is enough to display it.
		this.setVisible(true);
	}
}
