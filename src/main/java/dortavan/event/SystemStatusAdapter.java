package dortavan.event;

import dortavan.beans.ctrl.ControlEvent;

/**
	SystemStatusListenerアダプタクラス<Br>
	@see dortavan.event.SystemStatusListener<br>
**/

public class SystemStatusAdapter implements SystemStatusListener {

	/**
		Controller表示のリクエストを行ったことを通知する。<br>
		@param evt コントローラオベント<br>
		@see dortavan.beans.ctrl.Controller#send()<br>
	**/
	public void controllerRequested(ControlEvent evt){}
	/**
		コントローラが表示されたことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void controllerShown(ControlEvent evt){}
	/**
		コントローラが非表示になったことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void controllerHidden(ControlEvent evt){}
	/**
		コントローラが失敗したことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void controllerFailed(ControlEvent evt){}
	/**
		コントローラが見つからないことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void controllerNotFound(ControlEvent evt){}
	/**
		コントローラが時間切れになったことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void controllerTimedOut(ControlEvent evt){}

	/**
		許可要求を行ったことを通知する。<br>
		@param evt コントローラオベント<br>
		@see dortavan.beans.ctrl.Controller#send()<br>
	**/
	public void authorizationRequested(ControlEvent evt){}
	/**
		許可されたことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void authorizationAcquired(ControlEvent evt){}
	/**
		許可が失敗したことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void authorizationFailed(ControlEvent evt){}
	/**
		拒否されたことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void authorizationRejected(ControlEvent evt){}
	/**
		許可が時間切れになったことを通知する。<br>
		@param evt コントローラオベント<br>
	**/
	public void authorizationTimedOut(ControlEvent evt){}


	/**
		プロトコルエラーの発生を通知する。<br>
	**/
        public void notifyProtocolError(){}
	public void notifyHelloAccepted(){}
	public void notifyReconnected(){}
	public void notifyApplicationServerChange(int port){}
	public void notifyApplicationServerDown(int port){}
	public void notifyApplicationServerUp(int port){}

	/**
		モデル側が変更されたことを通知する。<br>
		@param change changeコード<br>
	**/
	public void notifyStructureChange(int change){}
	public void rangeOver(Object obj, Object source, Object key){}
	public void sendValueSuccess(int version, long usrKey, int letterCount, Class theClass, Object s0){}
	public void sendValueFail(int version, long usrKey, int letterCount, Class theClass, Object s0){}
	/**
		管理者メッセージ通知アクション<Br>
		@param level メッセージレベル<br>
		@param msg 管理者メッセージ<br>
	**/
	public void notifyAdminMsg(int level, String msg){}
	public void notifyUpdateSent(){}
	public void notifyInstallDataSent(){}
	public void notifyCriticalErrorHappened(Throwable throwable){}
}
