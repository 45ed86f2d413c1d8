package dortavan.net.client;

import dortavan.event.SystemStatusReporter;

import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPAdmSessionListener;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPIssue;

/**
 * DOORS GNP Administration session manager
 */
public class DGNPAdmAgent implements GNPAdmSessionListener {

    ////////////////////////////////////////////////////////////
    // Constants

    /**
     * The <CODE>DGNPCommunicator</CODE> using this adm agent.
     */
    protected final DGNPCommunicator comm;

    ////////////////////////////////////////////////////////////
    // Components

    /**
     * Session status listener
     */
    private SessionStatusListener slistener;

    ////////////////////////////////////////////////////////////
    // Constructor

    /**
     * Is implementation class for <code>GNPAdmSessionListener</code>,
     * that is listener to adminstration session.
     *
     * @param comm The communicator this agent listens to.
     */
    public DGNPAdmAgent(DGNPCommunicator comm) {
	this.comm = comm;
	this.comm.addAdmSessionListener(this);
	// register the system status probe as SessionStatusListener
	addSessionStatusListener(SystemStatusReporter.getProbe());
    }

    ////////////////////////////////////////////////////////////
    // Methods

    /**
     * Add a <code>SessionStatusListener</code>.
     */
    public void addSessionStatusListener(SessionStatusListener listener) {
	if (listener != null) {
	    slistener = SessionStatusMulticaster.add(slistener, listener);
	}
    }

    /**
     * Remove a <code>SessionStatusListener</code> from the list.
     */
    public void removeSessionStatusListener(SessionStatusListener listener) {
	if (listener != null) {
	    slistener = SessionStatusMulticaster.remove(slistener, listener);
	}
    }

    ////////////////////////////////////////////////////////////
    // GNPAdmSessionListener

    /**
     * If a HELLO message has been succesfully sent, this method gets called.
     */
    public void helloSent() {
	// do nothing
    }

    /**
     * If a HELLO reply message has been succesfully sent, this
     * method gets called.
     */
    public void helloReplySent() {
	// do nothing
    }

    /**
     * It is invoked when a HELLO message has been received.
     */
    public void helloReceived(GNPIssue ms) {
        if (slistener != null) {
            try {
                slistener.notifyHelloAccepted();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The HELLO REPLY message has been received.
     */
    public void helloReplyReceived(GNPIssue ms) {
	// do nothing
    }

    /**
     * A timeout of waiting a HELLO REPLY message passed.
     */
    public void helloReplyTimeout() {
        if (slistener != null) {
            try {
                slistener.notifyProtocolError();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If a ECHO message has been succesfully sent, this method gets called.
     */
    public void echoSent() {
	// do nothing
    }

    /**
     * If a ECHO REPLY message has been succesfully sent, this
     * method gets called.
     */
    public void echoReplySent() {
	// do nothing
    }

    /**
     * If an ECHO message has been received, this method gets called.
     */
    public final void echoReceived(GNPIssue ms) {
	Vector v = new Vector(1);
	int gid;
	// -1 marks the end of the body tokens
	while ((gid = ms.nextBodyToken()) != -1) {
	    switch (gid) {
	    case 1:
		v.addElement((GNPDataTime)ms.dvalue);
		break;
	    }
	}
	processEcho(v);
    }

    /**
     * Process echo from DOORS.
     */
    protected void processEcho(Vector data) {
    }

    /**
     * If an ECHO REPLY message has been received, this method gets called.
     */
    public final void echoReplyReceived(GNPIssue ms) {
	Vector v = new Vector(2);
	int gid;
	// -1 marks the end of the body tokens
	while ((gid = ms.nextBodyToken()) != -1) {
	    switch (gid) {
	    case 1:
		v.addElement((GNPDataTime)ms.dvalue);
		break;
	    }
	}
	processReplyEcho(v);
    }

    /**
     * Process echo reply to DOORS.
     */
    protected void processReplyEcho(Vector data) {
	HGClockManager
	    .instance().regist((GNPDataTime)data.elementAt(0),
			       (GNPDataTime)data.elementAt(1));
    }

    /**
     * A timeout of waiting a ECHO REPLY message passed.
     */
    public void echoReplyTimeout() {
        if (slistener != null) {
            try {
                slistener.notifyProtocolError();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Notification from the server.
     * The server is ready to accept the connection.
     */
    public void applicationServerUp(int servId) {
        if (slistener != null) {
            try {
                slistener.notifyApplicationServerUp(servId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Notification from the server.
     * One of the server were downed.
     */
    public void applicationServerDowned(int servId) {
        if (slistener != null) {
            try {
                slistener.notifyApplicationServerDown(servId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Notification from the server. One of the server were changed.
     */
    public void applicationServerChanged(int servId) {
        if (slistener != null) {
            try {
                slistener.notifyApplicationServerChange(servId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Notification from the administration session.
     */
    public void adminMessageArrived(int type, String msg) {
        if (slistener != null) {
            try {
                slistener.notifyAdminMsg(type, msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void connectionFailed() {
        if (slistener != null) {
            try {
                slistener.notifyProtocolError();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
