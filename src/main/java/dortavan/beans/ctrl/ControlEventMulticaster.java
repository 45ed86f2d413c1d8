/*
 * Chains any number of ControlListener objects into a binary tree built on AWTEventMulticaster's a
 * and b fields, so that one reference stands for all of them. Each ControlListener callback is
 * forwarded to a and then to b, so listeners hear events in the order they were added. add and
 * remove go through this class's addInternal and remove. Every node built is therefore a
 * ControlEventMulticaster and can be cast back to ControlListener.
 */
package dortavan.beans.ctrl;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * The class which realizes the Ctrl event dispatcher.
 */
public class ControlEventMulticaster extends AWTEventMulticaster implements ControlListener {
	/**
	 * Adding to null returns the new listener itself. Adding x, then y, then z gives node(node(x,
	 * y), z), which calls x, y and z in turn.
	 */
	public static ControlListener add(ControlListener first, ControlListener second) {
		return (ControlListener) addInternal(first, second);
	}

	/**
	 * Removing the only listener yields null; removing one of two leaves the other without a
	 * wrapper node.
	 */
	public static ControlListener remove(ControlListener first, ControlListener second) {
		return (ControlListener) removeInternal(first, second);
	}

	// implement interface methods ///////////////////////////////////////
	// // implement ControlListener interface ////////////////////////////
	public void controllerRequested(ControlEvent evt) {
		((ControlListener) a).controllerRequested(evt);
		((ControlListener) b).controllerRequested(evt);
	}

	public void controllerShown(ControlEvent evt) {
		((ControlListener) a).controllerShown(evt);
		((ControlListener) b).controllerShown(evt);
	}

	public void controllerHidden(ControlEvent evt) {
		((ControlListener) a).controllerHidden(evt);
		((ControlListener) b).controllerHidden(evt);
	}

	public void controllerFailed(ControlEvent evt) {
		((ControlListener) a).controllerFailed(evt);
		((ControlListener) b).controllerFailed(evt);
	}

	public void controllerNotFound(ControlEvent evt) {
		((ControlListener) a).controllerNotFound(evt);
		((ControlListener) b).controllerNotFound(evt);
	}

	public void controllerTimedOut(ControlEvent evt) {
		((ControlListener) a).controllerTimedOut(evt);
		((ControlListener) b).controllerTimedOut(evt);
	}

	public void authorizationRequested(ControlEvent evt) {
		((ControlListener) a).authorizationRequested(evt);
		((ControlListener) b).authorizationRequested(evt);
	}

	public void authorizationAcquired(ControlEvent evt) {
		((ControlListener) a).authorizationAcquired(evt);
		((ControlListener) b).authorizationAcquired(evt);
	}

	public void authorizationFailed(ControlEvent evt) {
		((ControlListener) a).authorizationFailed(evt);
		((ControlListener) b).authorizationFailed(evt);
	}

	public void authorizationRejected(ControlEvent evt) {
		((ControlListener) a).authorizationRejected(evt);
		((ControlListener) b).authorizationRejected(evt);
	}

	public void authorizationTimedOut(ControlEvent evt) {
		((ControlListener) a).authorizationTimedOut(evt);
		((ControlListener) b).authorizationTimedOut(evt);
	}

	/**
	 * The range and send-result callbacks are forwarded the same way, with their arguments passed
	 * through unchanged.
	 */
	public void rangeOver(Object min, Object value, Object max) {
		((ControlListener) a).rangeOver(min, value, max);
		((ControlListener) b).rangeOver(min, value, max);
	}

	public void sendValueSuccess(int mode, long value, int info, Class klass, Object op) {
		((ControlListener) a).sendValueSuccess(mode, value, info, klass, op);
		((ControlListener) b).sendValueSuccess(mode, value, info, klass, op);
	}

	public void sendValueFail(int mode, long value, int info, Class klass, Object op) {
		((ControlListener) a).sendValueFail(mode, value, info, klass, op);
		((ControlListener) b).sendValueFail(mode, value, info, klass, op);
	}

	// tools /////////////////////////////////////////////////////
	protected static EventListener addInternal(EventListener first, EventListener second) {
		// Hides the static base method so that new nodes are of this class rather than plain
		// AWTEventMulticaster, which does not implement ControlListener and would fail the cast in
		// add.
		if (first == null) return second;
		if (second == null) return first;
		return new ControlEventMulticaster(first, second);
	}

	/**
	 * Overridden because the inherited version rebuilds through the base class's addInternal. The
	 * inherited removeInternal calls this method on nodes, so removal stays within this class.
	 */
	protected EventListener remove(EventListener oldl) {
		if (oldl == a) return b;
		if (oldl == b) return a;
		EventListener a2 = removeInternal(a, oldl);
		EventListener b2 = removeInternal(b, oldl);
		// Returning this when neither subtree changed avoids allocating a new node when the
		// listener was not present.
		if (a2 == a && b2 == b) return this;
		return addInternal(a2, b2);
	}

	protected ControlEventMulticaster(EventListener first, EventListener second) {
		super(first, second);
	}
}
