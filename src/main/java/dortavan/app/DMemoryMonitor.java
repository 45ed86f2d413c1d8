/*
 * Shows the JVM's free and total heap in kilobytes in a dialog centred on the screen. The
 * constructor builds the labels and starts a background thread that, every five seconds, requests
 * garbage collection, reads Runtime and writes both values through setMonitor. Closing, by button
 * or window, goes through dispose, which interrupts that thread so its loop ends.
 */
package dortavan.app;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * メモリの状態を表示させるダイアログ。
 *
 */

public class DMemoryMonitor extends JDialog implements ActionListener {
	public static final int WIDTH = 300;
	public static final int HEIGHT = 300;

	JLabel freeLabel;
	JLabel totalLabel;
	JButton cancelButton;
	Thread thread;

	/**
	 * c'tor
	 */
	public DMemoryMonitor(Frame owner, String title, boolean modal) {
		super(owner, title, modal);

		final Font font = new Font("Dialog",Font.PLAIN,16);
		JPanel panel = new JPanel();
		JPanel propertyPanel = new JPanel();
		JLabel label;

		panel.setLayout(new BorderLayout());
		panel.add(propertyPanel,"Center");
		propertyPanel.setLayout(new GridLayout(0,1));

		// メモリの空き
		label = new JLabel("フリーメモリ");
		label.setFont(font);
		propertyPanel.add(label);

		freeLabel = new JLabel();
		freeLabel.setFont(font);
		propertyPanel.add(freeLabel);

		// メモリの全体サイズ
		label = new JLabel("確保メモリ");
		label.setFont(font);
		propertyPanel.add(label);

		totalLabel = new JLabel();
		totalLabel.setFont(font);
		propertyPanel.add(totalLabel);

		// ボタンの生成
		JPanel buttonPanel = new JPanel();
		cancelButton = new JButton("閉じる");
		cancelButton.setFont(font);
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(cancelButton);
		panel.add(buttonPanel,"South");

		// GUI の組み立て
		this.getContentPane().add(panel);

		// ダイアログの表示位置を、画面中央に設定する。
		this.setSize(WIDTH,HEIGHT);
		Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Subtracting half the dialog size from the screen centre puts the dialog's middle there;
		// on a 1920 by 1080 screen the corner lands at 810, 390.
		this.setLocation((desktopSize.width / 2) - (WIDTH / 2),(desktopSize.height / 2) - (HEIGHT / 2));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE); // 閉じるときはモニタも止める

		// Monitoring starts in the constructor, so the labels may already hold a reading when the
		// dialog first appears.
		thread = new Thread(new MemoryMonitor());
		thread.start();
	}
	/**
	 * モニタをセットする。
	 */
	public void setMonitor(String free, String total) {
		freeLabel.setText(free);
		totalLabel.setText(total);
		this.repaint();
	}
	/**
	 * イベントの処理。
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == cancelButton) {
			dispose();
		}
	}
	/**
	 * 破棄する。
	 */
	public void dispose() {
		// Interrupting makes the monitor's sleep throw InterruptedException, which ends its loop.
		thread.interrupt();
		setVisible(false);
		super.dispose();
	}

	/**
	 * モニタを動かす。
	 */
	class MemoryMonitor implements Runnable {
		/**
		 * Runnable#run メソッドの実装
		 */
		final public void run() {
			while(true) {
				try { while(true) {
					System.gc();

					final Runtime runtime = Runtime.getRuntime();
					// Integer division truncates, so 2,097,663 bytes shows as 2048 kb.
					final long free = runtime.freeMemory() / 1024;
					final long total = runtime.totalMemory() / 1024;

					DMemoryMonitor.this.setMonitor(Long.toString(free) + " kb",Long.toString(total) + " kb");

					Thread.sleep(5000);
				}
				} catch(InterruptedException e) {
					// On interrupt the monitor disposes the dialog as well, then returns so the
					// thread ends.
					DMemoryMonitor.this.dispose();
					return;
				}
			}
		}
	}
}
