package dortavan.app;

import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JDialog;

/**
 * コントロール用の Ｄｉａｌｏｇ。
 */

public class ControlDialog extends JDialog implements ControlListener {
	public static final int CONTROLELR_WIDTH = 200;
	public static final int CONTROLELR_HEIGHT = 500;
	/** 本コントロールを表示するコンポーネント。 */
	protected final ControlViewer viewer;
	/**
	 * コンストラクタ。
	 */
	public ControlDialog(Frame frame ) throws NoSuchMethodException {
		super(frame, "Controller");

		this.setResizable(false);

		// コントロールを表示するコンポーネントを生成する。
		viewer = new JControlViewer();
		((Component)viewer).setSize(CONTROLELR_WIDTH , CONTROLELR_HEIGHT );
		this.getContentPane().add((Component)viewer);
		viewer.addControlListener(this);
		// 初回表示前にレイアウトしておく（JControlViewer は親の大きさでシートを配置する）
		this.pack();

		this.setVisible(false);
	}
	/**
	 * ControlViewer を返す。
	 *
	 * @return ControlViewer
	 */
	public ControlViewer getControlViewer() {
		return viewer;
	}
	/**
	 * コントローラ 要求イベント び通知
	 *
	 * @param event 現在のイベント。
	 */
	public void controllerRequested(ControlEvent event) {}
	/**
	 * コントローラ 表示 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void controllerShown(ControlEvent event) {
		Insets insets = this.getParent().getInsets();
		setSize(
			insets.left + insets.right  + this.CONTROLELR_WIDTH ,
			insets.top  + insets.bottom + this.CONTROLELR_HEIGHT
		 );
		setVisible(true);
	}
	/**
	 * コントローラ 非表示 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void controllerHidden(ControlEvent event) {
		setVisible(false);
	}
	/**
	 * コントローラ 妥当性チェック 失敗 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void controllerFailed(ControlEvent event) {}
	/**
	 * コントローラ 発見 失敗 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void controllerNotFound(ControlEvent event) {}
	/**
	 * コントローラ 接続 失敗 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void controllerTimedOut(ControlEvent event) {}
	/**
	 * 権限 の取得 要求 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void authorizationRequested(ControlEvent event) {}
	/**
	 * 権限 の取得  イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void authorizationAcquired(ControlEvent event) {}
	/**
	 * 権限 の取得 失敗 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void authorizationFailed(ControlEvent event) {}
	/**
	 * 権限 の取得 拒絶 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void authorizationRejected(ControlEvent event) {}
	/**
	 * 権限 の取得 接続 失敗 イベント の通知
	 *
	 * @param event 現在のイベント。
	 */
	public void authorizationTimedOut(ControlEvent event) {}
	/**
	 * 範囲外 イベント の通知
	 */
	public void rangeOver(Object val, Object min, Object max) {}
	/**
	 * 現在値 書き込み  イベント の通知
	 */
	public void sendValueSuccess(int id, long pos, int len, Class type, Object sender) {}
	/**
	 * 現在値 書き込み 失敗 イベント の通知
	 */
	public void sendValueFail(int id, long pos, int len, Class type, Object sender) {}
}
