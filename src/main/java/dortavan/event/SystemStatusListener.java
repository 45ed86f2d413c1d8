package dortavan.event;

import dortavan.beans.ctrl.ControlListener;
import dortavan.net.client.SessionStatusListener;

/**
	ユーザが実装する、システム全般に関するイベントのリスナインターフェース。<br>
	ドゥアースにおいては、各種の通信状態のイベントを情報として受け取る。<br>
**/

public interface SystemStatusListener extends SessionStatusListener, ControlListener {

	/**
		致命的なエラー発生を通知する<br>
		@param t   致命的なエラー<br>
	**/
	public void notifyCriticalErrorHappened(Throwable t);
}
