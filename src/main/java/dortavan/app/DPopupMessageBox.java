/*
 * Shows pop-up messages through two shared dialogs, one modal and one modeless, which init()
 * builds and every other static method reuses. Each popup method picks a footer card by name, sets
 * the width to the message's pixel width and the height to 100, centers the dialog on the screen,
 * then shows it. Modal popups block the caller until one of the dialog's buttons hides it.
 * Modeless popups, either message only or with a progress bar, return at once and stay up until
 * popdownMessage(). init() must run first, because both dialog fields start out null.
 */
package dortavan.app;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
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
import javax.swing.JProgressBar;

/**
 * DPopupMessageBoxはモーダルダイアログでメッセージを表示する。
 * <dl>
 *  <dt>お待ちください。
 *  <dd>プログレスバーが付いたノーボタンのダイアログを表示。
 *  <dt>確認
 *  <dd>メッセージと「確認」ボタンのダイアログを表示。
 *  <dt>実行
 *  <dd>メッセージと「実行」ボタンと「取消」ボタンのダイアログを表示。
 *  <dt>消去
 *  <dd>表示しているダイアログを消去。
 * </dl>
 * モーダルダイアログなので実行しても親ウィンドウの処理は進めない。
 * 初回起動時init()メソッドを呼んでおく必要がある。
 */
public class DPopupMessageBox {
    private static final int KAKUNIN = 0;
    private static final int OK_CANCEL = 1;
    private static final int MESSAGE = 2;
    private static final int PROGRESS = 3;

    /**
     * The modal dialog serves the confirm and execute/cancel popups, while the modeless one serves
     * the no-button and progress popups, so one of each can be up at the same time.
     */
    private static DPopupMessageDialog modalDialog;
    private static DPopupMessageDialog modelessDialog;
    private static Component parent;
    /**
     * Holds the listener last attached to the execute button so the next execute/cancel popup can
     * detach it; otherwise every earlier listener would also fire on execute.
     */
    private static ActionListener oldListener;

    public DPopupMessageBox() { }

    /**
     * 親ウィンドウを指定してダイアログを生成する。
     * @param window JFrameウィンドウ
     * @see JFrame
     */
    public static void init(Component window){
        parent = window;
	// 一応parentが突き止められるまでparentを辿る
	while (!(parent instanceof Frame) && (parent != null)){
	    parent = parent.getParent();
	}
	if (parent != null){
	    modalDialog = new DPopupMessageDialog((Frame)parent, "", true);
	    modelessDialog = new DPopupMessageDialog((Frame)parent, "", false);
	} else {
	    modalDialog = new DPopupMessageDialog();
	    modelessDialog = new DPopupMessageDialog();
	}
    }

    /**
     * messageで指定した文字列が表示された「確認」のダイアログを表示する。
     * @param message ダイアログ上に表示する文字列
     */
    public static void popupMessage(String message){
        modalDialog.setMode("KAKUNIN");
	// The width is only the string's pixel width in the dialog's 16-point font, with no allowance
	// for borders, and the height is fixed at 100.
	modalDialog.setSize(modalDialog.getFontMetrics(modalDialog.getFont()).stringWidth(message), 100);
        modalDialog.setMessage(message);
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// Centers the dialog on the screen: a 300x100 dialog on a 1920x1080 screen lands at (810,
	// 490).
	modalDialog.setLocation(d.width / 2 - modalDialog.getSize().width / 2, d.height / 2 - modalDialog.getSize().height / 2);
        // Because the dialog is modal, this call blocks until the confirm button hides it again.
        modalDialog.setVisible(true);
    }

    /**
     * messageで指定した文字列が表示された「実行」ボタンと「取消」ボタンのダイアログを表示する。
     * @param message ダイアログ上に表示する文字列
     * @param listener 「実行」ボタンを押した時処理を行うActionListener
     */
    public static void popupMessage(String message, ActionListener listener){
        modalDialog.setMode("OK_CANCEL");
	modalDialog.setSize(modalDialog.getFontMetrics(modalDialog.getFont()).stringWidth(message), 100);
        modalDialog.setMessage(message);
	// Detaches the previous caller's listener before attaching the new one, so exactly one caller
	// listener reacts to execute.
	if (oldListener != null){
	    modalDialog.removeActionListener(oldListener);
	}
	modalDialog.addActionListener(listener);
	oldListener = listener;
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	modalDialog.setLocation(d.width / 2 - modalDialog.getSize().width / 2, d.height / 2 - modalDialog.getSize().height / 2);
        // Blocks until execute or cancel is pressed; both hide the dialog, and only execute also
        // reaches the caller's listener.
        modalDialog.setVisible(true);
    }

    /**
     * messageで指定した文字列が表示された非モーダルのダイアログを表示する。
     * @param message ダイアログ上に表示する文字列
     */
    public static void popupMessageNoButton(String message){
	modelessDialog.setMode("MESSAGE");
	modelessDialog.setSize(modelessDialog.getFontMetrics(modelessDialog.getFont()).stringWidth(message), 100);
        modelessDialog.setMessage(message);
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	modelessDialog.setLocation(d.width / 2 - modelessDialog.getSize().width / 2, d.height / 2 - modelessDialog.getSize().height / 2);
        modelessDialog.setVisible(true);
    }

    /**
     * messageで指定した文字列が表示された非モーダルのダイアログを表示する。
     * プログレスバーによって進行状況が表示される。
     * @param message ダイアログ上に表示する文字列
     * @param maximum プログレスバーの最大値
     */
    public static void popupMessageWithBar(String message, int maximum){
	modelessDialog.setMode("PROGRESS");
	modelessDialog.setSize(modelessDialog.getFontMetrics(modelessDialog.getFont()).stringWidth(message), 100);
        modelessDialog.setMessage(message);
	// Resets the value before setting the new maximum so each task's bar starts empty.
	modelessDialog.setProgressValue(0);
	modelessDialog.setProgressMaximum(maximum);
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	modelessDialog.setLocation(d.width / 2 - modelessDialog.getSize().width / 2, d.height / 2 - modelessDialog.getSize().height / 2);
        modelessDialog.setVisible(true);
    }

    /**
     * 表示しているダイアログを消す。
     */
    public static void popdownMessage(){
        // Hides both dialogs, whichever of them is showing.
        modalDialog.setVisible(false);
        modelessDialog.setVisible(false);
    }

    /**
     * 既に表示されている２つのダイアログのメッセージを書き換える。
     * @param message 書き換えるメッセージ
     */
    public static void popupMessageSetText(String message){
	modalDialog.setMessage(message);
	modelessDialog.setMessage(message);
    }

    /**
     * Moves the modeless dialog's bar; JProgressBar's default model clamps values outside the
     * range 0 to maximum.
     */
    public static void popupMessageSetValue(int value){
	modelessDialog.setProgressValue(value);
    }

    /**
     * The label fills the center, and the south area is a CardLayout whose four cards are keyed by
     * the same strings that setMode receives.
     */
    public static class DPopupMessageDialog extends JDialog implements ActionListener {
	JLabel messageLabel;
	JButton okButton;
	JButton exeButton;
	JButton cancelButton;
	JProgressBar progressBar;
	JPanel formPanel;

	public DPopupMessageDialog(Frame f, String message, boolean modal){
	    super(f, message, modal);
	    initDialog();
	}

	public DPopupMessageDialog(){
	    super();
	    initDialog();
	}

	private void initDialog(){
	    this.getContentPane().setLayout(new BorderLayout());
	    formPanel = new JPanel(new CardLayout());
	    this.setFont(new Font("Dialog", Font.PLAIN, 16));
	    messageLabel = new JLabel("", JLabel.CENTER);
	    this.getContentPane().add(messageLabel, BorderLayout.CENTER);
	    okButton = new JButton("確認");
	    okButton.addActionListener(this);
	    formPanel.add(okButton, "KAKUNIN");
	    JPanel p = new JPanel();
	    p.setLayout(new GridLayout());
	    formPanel.add(p, "OK_CANCEL");
	    exeButton = new JButton("実行");
	    exeButton.addActionListener(this);
	    p.add(exeButton);
	    cancelButton = new JButton("取消");
	    cancelButton.addActionListener(this);
	    p.add(cancelButton);
	    progressBar = new JProgressBar();
	    // The range 0 to 1 is only an initial value; popupMessageWithBar sets the real maximum.
	    progressBar.setMaximum(1);
	    progressBar.setMinimum(0);
	    formPanel.add(progressBar, "PROGRESS");
	    // The MESSAGE card is an empty panel, so the no-button popup shows no footer controls.
	    formPanel.add(new JPanel(), "MESSAGE");
	    this.getContentPane().add(formPanel, BorderLayout.SOUTH);
	}

	private void addActionListener(ActionListener l){
	    exeButton.addActionListener(l);
	}

	private void removeActionListener(ActionListener l){
	    exeButton.removeActionListener(l);
	}

	/**
	 * The mode must match one of the four card names; CardLayout ignores an unknown name and
	 * leaves the current card showing.
	 */
	public void setMode(String mode){
	    ((CardLayout)formPanel.getLayout()).show(formPanel, mode);
	}

	public void setMessage(String message){
	    messageLabel.setText(message);
	}

	public void setProgressMaximum(int max){
	    progressBar.setMaximum(max);
	}

	public void setProgressValue(int value){
	    if (progressBar != null)
		progressBar.setValue(value);
	}

	/**
	 * Any of the three buttons hides the dialog, which for the modal dialog also releases the
	 * caller blocked in setVisible(true).
	 */
	public void actionPerformed(ActionEvent e){
	    if (e.getSource() == okButton ||
		e.getSource() == exeButton ||
		e.getSource() == cancelButton){
		this.setVisible(false);
	    }
	}
    }
}
