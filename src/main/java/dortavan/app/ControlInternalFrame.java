package dortavan.app;

import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JInternalFrame;

/**
 * コントロール用の JInternalFrame。
 */

public class ControlInternalFrame extends JInternalFrame implements ControlListener {
	public static final int CONTROLELR_WIDTH = 200;
	public static final int CONTROLELR_HEIGHT = 500;
	/** 本コントロールを表示するコンポーネント。 */
	protected final ControlViewer viewer;
	/**
	 * コンストラクタ。
	 */
	public ControlInternalFrame() throws NoSuchMethodException {
		super("Controller");

		this.setResizable(false);
		this.setMaximizable(false);
		this.setIconifiable(false);

		// コントロールを表示するコンポーネントを生成する。
		viewer = new JControlViewer();
		((Component)viewer).setSize(CONTROLELR_WIDTH , CONTROLELR_HEIGHT );
		this.getContentPane().add((Component)viewer);
		viewer.addControlListener(this);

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
		Dimension rootSize = this.getRootPane().getSize();
		int width  = insets.left + insets.right  + this.CONTROLELR_WIDTH ;
		int height = insets.top  + insets.bottom + this.CONTROLELR_HEIGHT;
		this.setSize(
			width  + width  - rootSize.width ,
			height + height - rootSize.height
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
