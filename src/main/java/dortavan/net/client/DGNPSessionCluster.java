package dortavan.net.client;

import dortavan.util.DMsg;

import java.util.Enumeration;

import jp.co.belvinor.wrc.net.Session;
import jp.co.belvinor.wrc.net.SessionCluster;
import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;

/**
 * GNP Session Cluster.
 */
public class DGNPSessionCluster
    extends SessionCluster
    implements SessionStatusListener
{
    ////////////////////////////////////////////////////////////
    // Constructor

    /**
     * Creates new SessionCluster.
     */
    public DGNPSessionCluster(GNPCommunicator comm) {
	super(comm);
    }

    /**
     * This function is called when communication is closed.
     * Status of all session are neeed to updated.
     */
    public void notifyProtocolError() {
	informAllListeners(
	    new ListenerInformer() {
		public void informListener(DClientSession session) {
		    if (session.isOpen() || session.isOpenable()) {
			session.notifyProtocolError();
		    }
		}
            }
	);
    }

    /**
     * This method is invoked when the hello was accepted.
     */
    public void notifyHelloAccepted() {
    }

    /**
     * This method is invoked when the reconnection was completed.
     */
    public void notifyReconnected() {
    }

    /**
     * This method is invoked when a server is ready.
     */
    public void notifyApplicationServerUp(final int servId) {
	informAllListeners(
	    new ListenerInformer() {
		public void informListener(DClientSession session) {
		    session.notifyApplicationServerUp(servId);
		}
            }
	);
    }

    /**
     * This method is invoked when a server were down.
     */
    public void notifyApplicationServerDown(final int servId) {
	informAllListeners(
	    new ListenerInformer() {
		public void informListener(DClientSession session) {
		    session.notifyApplicationServerDown(servId);
		}
            }
	);
    }

    /**
     * This method is invoked when a server were changed.
     */
    public void notifyApplicationServerChange(final int servId) {
	informAllListeners(
	    new ListenerInformer() {
		public void informListener(DClientSession session) {
		    session.notifyApplicationServerChange(servId);
		}
            }
	);
    }

    /**
     * This method is invoked when an error of the structure occurs.
     * The server sent the restructure message.
     */
    public void notifyStructureChange(int type) {
        // do nothing
    }

    /**
     * This method is invoked when an administration message occurs.
     */
    public void notifyAdminMsg(int type, String msg) {
        // do nothing
    }

    /**
     * This method is invoked when an update was complete.
     */
    public void notifyUpdateSent() {
    }

    /**
     * This method is invoked when an datainstall was complete.
     */
    public void notifyInstallDataSent() {
    }

    ////////////////////////////////////////////////////////////
    // Methods for inform

    protected static interface ListenerInformer {
	void informListener(DClientSession session);
    }

    /**
     * Inform all listeners.
     */
    protected void informAllListeners(ListenerInformer li) {
	synchronized (sessions) {
	    for (Enumeration sessions = this.sessions.elements();
		 sessions.hasMoreElements();) {

		Session session = (Session)sessions.nextElement();
		if (session instanceof DClientSession) {
		    try {
			li.informListener((DClientSession)session);
		    } catch (Exception ex) {
			DMsg.warn(true, "Exception occurred during informing session:"
			    + session);
			ex.printStackTrace();
		    }
		}
            }
	}
    }
}
