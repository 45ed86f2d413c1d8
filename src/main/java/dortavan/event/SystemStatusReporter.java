/*
 * Keeps one process-wide chain of system status listeners and delivers each status event to all of
 * them. add and remove rebuild the chain in the static field instance, with each link being a
 * SystemStatusReporter node that holds two listeners in AWTEventMulticaster's a and b fields.
 * Senders fire events through the fixed probe from getProbe, which forwards to whatever chain is
 * current at call time, so they never need to re-read instance after listeners change. Each node
 * hands an event to a first and then to b, so listeners hear events in the order they were added.
 */
package dortavan.event;

import dortavan.beans.ctrl.ControlEvent;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

//mapper de eventos do sistema

public class SystemStatusReporter 
	extends AWTEventMulticaster
	implements SystemStatusListener 
{
	/**
	 * Head of the chain: null with no listeners, the listener itself with one, and a
	 * SystemStatusReporter node once there are two or more.
	 */
	protected static SystemStatusListener instance;
	/**
	 * Built once and never replaced, so a reference taken from getProbe stays valid across every
	 * add and remove.
	 */
	protected static final SystemStatusListener probe = new Probe();

	/**
	 * With L1 then L2 then L3 added, instance goes L1, then node(L1,L2), then
	 * node(node(L1,L2),L3); a null argument leaves the chain as it was.
	 */
	public static void add(SystemStatusListener l)
	{
		if (l == null)
			return;
		// This resolves to this class's static addInternal, not the AWTEventMulticaster one, so
		// new links are SystemStatusReporter nodes and the casts in the forwarding methods hold.
		instance = (SystemStatusListener) addInternal(instance, l);
	}

	public static void remove(SystemStatusListener l) 
	{
		if (l == null)
			return;
		// AWTEventMulticaster.removeInternal returns null when instance is l itself and returns
		// instance unchanged when it is some other plain listener. When instance is a node, it
		// calls that node's remove override below.
		instance = (SystemStatusListener) removeInternal(instance, l);
	}

	/**
	 * Callers fire events here rather than on instance, which may be null or may change between
	 * calls.
	 */
	public static SystemStatusListener getProbe()
	{
		return probe;
	}


	// implemented listener interface

	public void controllerRequested(ControlEvent e)
	{
		((SystemStatusListener) a).controllerRequested(e);
		((SystemStatusListener) b).controllerRequested(e);
	}

	/**
	 * Like every forwarding method in this class, this calls a before b and passes the arguments
	 * through untouched. If a throws, b and the rest of the chain after it are not reached.
	 */
	public void controllerShown(ControlEvent e)
	{
		((SystemStatusListener) a).controllerShown(e);
		((SystemStatusListener) b).controllerShown(e);
	}

	public void controllerHidden(ControlEvent e)
	{
		((SystemStatusListener) a).controllerHidden(e);
		((SystemStatusListener) b).controllerHidden(e);
	}

	public void controllerFailed(ControlEvent e) 
	{
		((SystemStatusListener) a).controllerFailed(e);
		((SystemStatusListener) b).controllerFailed(e);
	}

	public void controllerNotFound(ControlEvent e) 
	{
		((SystemStatusListener) a).controllerNotFound(e);
		((SystemStatusListener) b).controllerNotFound(e);
	}

	public void controllerTimedOut(ControlEvent e) 
	{
		((SystemStatusListener) a).controllerTimedOut(e);
		((SystemStatusListener) b).controllerTimedOut(e);
	}

	public void authorizationRequested(ControlEvent e) 
	{
		((SystemStatusListener) a).authorizationRequested(e);
		((SystemStatusListener) b).authorizationRequested(e);
	}

	public void authorizationAcquired(ControlEvent e) 
	{
		((SystemStatusListener) a).authorizationAcquired(e);
		((SystemStatusListener) b).authorizationAcquired(e);
	}

	public void authorizationFailed(ControlEvent e) 
	{
		((SystemStatusListener) a).authorizationFailed(e);
		((SystemStatusListener) b).authorizationFailed(e);
	}

	public void authorizationRejected(ControlEvent e) 
	{
		((SystemStatusListener) a).authorizationRejected(e);
		((SystemStatusListener) b).authorizationRejected(e);
	}

	public void authorizationTimedOut(ControlEvent e) 
	{
		((SystemStatusListener) a).authorizationTimedOut(e);
		((SystemStatusListener) b).authorizationTimedOut(e);
	}

	public void rangeOver(Object source, Object sourceEI, Object e)
	{
		((SystemStatusListener) a).rangeOver(source, sourceEI, e);
		((SystemStatusListener) b).rangeOver(source, sourceEI, e);
	}

	/**
	 * All five values go unchanged to both halves; this class reads none of them.
	 */
	public void sendValueSuccess(int mask, long faultSource, int errorCode,
		Class byClass,Object by)
	{
		((SystemStatusListener) a).sendValueSuccess(mask,faultSource,errorCode,byClass,by);
		((SystemStatusListener) b).sendValueSuccess(mask,faultSource,errorCode,byClass,by);
	}

	public void sendValueFail(int mask, long faultSource, int errorCode, 
		Class byClass, Object by)
	{
		((SystemStatusListener) a).sendValueFail(mask,faultSource,errorCode,byClass,by);
		((SystemStatusListener) b).sendValueFail(mask,faultSource,errorCode,byClass,by);
	}

	public void notifyProtocolError()
	{
		((SystemStatusListener) a).notifyProtocolError();
		((SystemStatusListener) b).notifyProtocolError();
	}

	public void notifyHelloAccepted()
	{
		((SystemStatusListener) a).notifyHelloAccepted();
		((SystemStatusListener) b).notifyHelloAccepted();
	}

	public void notifyReconnected()
	{
		((SystemStatusListener) a).notifyReconnected();
		((SystemStatusListener) b).notifyReconnected();
	}

	public void notifyApplicationServerChange(int newServerID)
	{
		((SystemStatusListener) a).notifyApplicationServerChange(newServerID);
		((SystemStatusListener) b).notifyApplicationServerChange(newServerID);
	}

	public void notifyApplicationServerDown(int serverID)
	{
		((SystemStatusListener) a).notifyApplicationServerDown(serverID);
		((SystemStatusListener) b).notifyApplicationServerDown(serverID);
	}

	public void notifyApplicationServerUp(int serverID)
	{
		((SystemStatusListener) a).notifyApplicationServerUp(serverID);
		((SystemStatusListener) b).notifyApplicationServerUp(serverID);
	}

	public void notifyStructureChange(int mask)
	{
		((SystemStatusListener) a).notifyStructureChange(mask);
		((SystemStatusListener) b).notifyStructureChange(mask);
	}

	public void notifyAdminMsg(int messageID, String text)
	{
		((SystemStatusListener) a).notifyAdminMsg(messageID,text);
		((SystemStatusListener) b).notifyAdminMsg(messageID,text);
	}

	public void notifyUpdateSent()
	{
		((SystemStatusListener) a).notifyUpdateSent();
		((SystemStatusListener) b).notifyUpdateSent();
	}

	public void notifyInstallDataSent()
	{
		((SystemStatusListener) a).notifyInstallDataSent();
		((SystemStatusListener) b).notifyInstallDataSent();
	}
	
	/**
	 * The same Throwable object reaches every listener in the chain.
	 */
	public void notifyCriticalErrorHappened(Throwable t)
	{
		((SystemStatusListener) a).notifyCriticalErrorHappened(t);
		((SystemStatusListener) b).notifyCriticalErrorHappened(t);
	}

	// probe listener
	protected static class Probe 
		implements SystemStatusListener
	{
		// SystemStatusListener interface
		public void controllerRequested(ControlEvent e)
		{
			// Every Probe method makes this check, so firing before any add, or after the last
			// remove, does nothing instead of throwing.
			if (instance != null)
				instance.controllerRequested(e);
		}
		public void controllerShown(ControlEvent e)
		{
			if (instance != null)
				instance.controllerShown(e);
		}
		public void controllerHidden(ControlEvent e)
		{
			if (instance != null)
				instance.controllerHidden(e);
		}
		public void controllerFailed(ControlEvent e)
		{
			if (instance != null)
				instance.controllerFailed(e);
		}
		public void controllerNotFound(ControlEvent e)
		{
			if (instance != null)
				instance.controllerNotFound(e);
		}
		public void controllerTimedOut(ControlEvent e)
		{
			if (instance != null)
				instance.controllerTimedOut(e);
		}
		public void authorizationRequested(ControlEvent e)
		{
			if (instance != null)
				instance.authorizationRequested(e);
		}
		public void authorizationAcquired(ControlEvent e)
		{
			if (instance != null)
				instance.authorizationAcquired(e);
		}
		public void authorizationFailed(ControlEvent e)
		{
			if (instance != null)
				instance.authorizationFailed(e);
		}
		public void authorizationRejected(ControlEvent e)
		{
			if (instance != null)
				instance.authorizationRejected(e);
		}
		public void authorizationTimedOut(ControlEvent e)
		{
			if (instance != null)
				instance.authorizationTimedOut(e);
		}
		public void rangeOver(Object source, Object sourceEI, Object e)
		{
			if (instance != null)
				instance.rangeOver(source, sourceEI, e);
		}
		public void sendValueSuccess(int mask, long faultSource, int errorCode,
			Class byClass,Object by)
		{
			if (instance != null)
				instance.sendValueSuccess(mask,faultSource,errorCode,
																byClass,by);
		}
		public void sendValueFail(int mask, long faultSource, int errorCode, 
			Class byClass, Object by)
		{
			if (instance != null)
				instance.sendValueFail(mask,faultSource,errorCode,byClass,by);
		}

		public void notifyProtocolError()
		{
			if (instance != null)
				instance.notifyProtocolError();
		}

		public void notifyHelloAccepted()
		{
			if (instance != null)
				instance.notifyHelloAccepted();
		}

		public void notifyReconnected()
		{
			if (instance != null)
				instance.notifyReconnected();
		}

		public void notifyApplicationServerChange(int newServerID)
		{
			if (instance != null)
				instance.notifyApplicationServerChange(newServerID);
		}

		public void notifyApplicationServerDown(int serverID)
		{
			if (instance != null)
				instance.notifyApplicationServerDown(serverID);
		}

		public void notifyApplicationServerUp(int serverID)
		{
			if (instance != null)
				instance.notifyApplicationServerUp(serverID);
		}

		public void notifyStructureChange(int mask)
		{
			if (instance != null)
				instance.notifyStructureChange(mask);
		}

		public void notifyAdminMsg(int messageID, String text)
		{
			if (instance != null)
				instance.notifyAdminMsg(messageID,text);
		}

		public void notifyUpdateSent()
		{
			if (instance != null)
				instance.notifyUpdateSent();
		}

		public void notifyInstallDataSent()
		{
			if (instance != null)
				instance.notifyInstallDataSent();
		}

		public void notifyCriticalErrorHappened(Throwable t)
		{
			if (instance != null)
				instance.notifyCriticalErrorHappened(t);
		}
	}


	// static methods for multicast support

	protected static EventListener addInternal(
		EventListener a, EventListener b) 
	{
		// Passes the non-null side back as is, so a single listener is never wrapped. If both are
		// null, the result is null.
		return (a == null)
			? b
			: (b == null)
				? a
				: new SystemStatusReporter(a, b);
	}

	// rebuilds the chain with this class's addInternal so nodes stay SystemStatusListeners
	protected EventListener remove(EventListener oldl)
	{
		// Removing a direct child collapses this node into its other child. For example,
		// node(L1,L2) minus L2 gives plain L1.
		if (oldl == a)
			return b;
		if (oldl == b)
			return a;
		// Otherwise the search recurses into both subtrees; each side comes back the same when
		// oldl is not found there.
		EventListener a2 = removeInternal(a, oldl);
		EventListener b2 = removeInternal(b, oldl);
		// Returning this when nothing matched keeps the chain's identity, so removing an unknown
		// listener builds no new nodes.
		if (a2 == a && b2 == b)
			return this;
		// Rebuilding through this class's addInternal keeps new links as SystemStatusReporter. For
		// example, node(node(L1,L2),L3) minus L2 gives node(L1,L3), since the inner node returns
		// L1.
		return addInternal(a2, b2);
	}


	// contructors

	protected SystemStatusReporter(EventListener a, EventListener b) 
	{
		// Both arguments are expected to be SystemStatusListeners, because every forwarding method
		// casts a and b to that type.
		super(a, b);
	}

}
