/*
 * Declares the callbacks a control viewer's listeners receive: one per stage of showing a
 * controller and of acquiring authorization, each given a ControlEvent, plus a report of a value
 * outside its min and max bounds.
 */
package dortavan.beans.ctrl;

import java.util.EventListener;

/**
 * The listener for controller and authorization events and for results of sent values.
 */
public interface ControlListener extends EventListener {
	public void controllerRequested(ControlEvent evt);
	public void controllerShown(ControlEvent evt);
	public void controllerHidden(ControlEvent evt);
	public void controllerFailed(ControlEvent evt);
	public void controllerNotFound(ControlEvent evt);
	public void controllerTimedOut(ControlEvent evt);
	public void authorizationRequested(ControlEvent evt);
	public void authorizationAcquired(ControlEvent evt);
	public void authorizationFailed(ControlEvent evt);
	public void authorizationRejected(ControlEvent evt);
	public void authorizationTimedOut(ControlEvent evt);
	public void rangeOver(Object min, Object value, Object max);
	/**
	 * Success and failure share one parameter list, so only which method is called tells a
	 * listener the outcome of a send.
	 */
	public void sendValueSuccess(int mode, long value, int info, Class klass, Object op);
	public void sendValueFail(int mode, long value, int info, Class klass, Object op);
}
