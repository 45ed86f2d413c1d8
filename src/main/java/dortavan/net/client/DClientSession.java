package dortavan.net.client;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DUndefLink;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPSession;

/**
 * The <code>DClientSession</code> class is for a client session.
 */
public class DClientSession extends GNPSession {

    ////////////////////////////////////////////////////////////
    // Constants

    /*
     * Refered module in the session.
     */
    protected final Vector mlinks;

    /*
     * The server ID for the session.
     */
    protected final int servId;

    ////////////////////////////////////////////////////////////
    // Constructor

    public DClientSession(DComponent flushee, Vector mlinks) {
	super(flushee);
	this.mlinks = mlinks;
	this.servId = 513;
    }

    public DClientSession(GNPFlushable flushee, Vector mlinks, int servId) {
	super(flushee);
	this.mlinks = mlinks;
	this.servId = servId;
    }

    ////////////////////////////////////////////////////////////
    // Methods

    /**
     * Protocol error
     *
     * This method is invoked when protocol error is occured for a session.
     *
     * Set the undefined.unreliable for all modules' lines.
     */
    public void notifyProtocolError() {
	try {
	    if (flushee instanceof DComponent) {
		final DComponent comp = (DComponent)flushee;
		synchronized (comp.getTreeLock()) {
		    if (mlinks != null && !mlinks.isEmpty()) {
			for (Enumeration links = mlinks.elements();
			     links.hasMoreElements();) {
			    ((DModelLink)links.nextElement()).
				setValue(DUndefLink.unreliable);
			}
		    }
		    comp.flush(false);
		}
	    }
	} catch (NullPointerException npex) {
	    if (flushee == null) {
		return;
	    } else {
		throw npex;
	    }
	}
    }

    //// Server status notifications ////

    /**
     * Notify application server up
     *
     * The server is up, so open its session.
     */
    public final void notifyApplicationServerUp(int servId) {
	if (containsServerId(servId)) {
	    open();
	}
    }

    /**
     * Notify application server down
     *
     * The server is down, so close its session.
     */
    public final void notifyApplicationServerDown(int servId) {
	if (containsServerId(servId)) {
	    close();
	}
    }

    /**
     * Notify application server change.
     */
    public final void notifyApplicationServerChange(int servId) {
	if (containsServerId(servId)) {
	}
    }

    /**
     * Is a server ID in this session ?
     */
    protected boolean containsServerId(int servId) {
	return this.servId == servId;
    }

    ////////////////////////////////////////////////////////////
    // For Communicator

    public DModelLink[] getModelLinks() {
	return (DModelLink[])mlinks.toArray(new DModelLink[0]);
    }
}
