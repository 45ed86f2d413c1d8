package dortavan.net.client;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.Viewer;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;
import jp.co.belvinor.wrc.net.gnp.GNPDataCirculator;
import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPIssueRouter;
import jp.co.belvinor.wrc.net.gnp.GNPTopic;
import jp.co.belvinor.wrc.net.gnp.GNPTopicFactory;

/**
 * The <code>DServiceAgent</code> class is a helper class
 * to open communication session with DOORS.
 *
 */
public class DServiceAgent extends GNPTopicFactory {

    ////////////////////////////////////////////////////////////
    // Constants

    /**
     * Communicator using this service agent.
     */
    protected final GNPCommunicator comm;

    ////////////////////////////////////////////////////////////
    // Constructor

    /**
     * Creates new DOORS <CODE>DServiceAgent</CODE>.
     */
    public DServiceAgent(GNPCommunicator comm) {
	this.comm = comm;
    }

    ////////////////////////////////////////////////////////////
    // Methods

    /**
     * Defines session.
     *
     * @param comp The client controller (a Flushable instance).
     */
    public DClientSession defineSession(DComponent comp) {
	return defineSession(comp, comp.getModelLinks());
    }

    /**
     * Defines session.
     *
     * <p>This method gets called before communication starts. It subscribes
     * a topic for each data unit of the given model links.</p>
     *
     * @param flushee The client controller (a Flushable instance).
     * @param mlinks the model links of the session
     * @return the session, or null when there are no model links
     */
    public DClientSession defineSession(DComponent flushee, Vector mlinks) {
	if (mlinks == null || mlinks.isEmpty()) {
	    return null;
	}

	final DClientSession session = createSession(flushee, mlinks);
	/*
	 * Add the session to the communicator.
	 */
	comm.addSession(session);
	/*
	 * Join all unit of data associated with modules.
	 */
	final GNPIssueRouter rv = new GNPIssueRouter();
	for (int i = 0, size = mlinks.size(); i < size; i ++) {
	    GNPDataCirculator data = (GNPDataCirculator)mlinks.elementAt(i);
	    rv.put(data.getDataTag(), data);
	}

	for (Enumeration datas = rv.elements(); datas.hasMoreElements();) {
	    GNPTopic topic = new GNPTopic(1,
					  12,
					  (GNPDataCirculator)datas.nextElement());
	    session.subscribeTopic(topic.createTopicKey(), topic);
	}
	/*
	 * Flushing for all links in the session.
	 */
	session.flush();
	return session;
    }

    protected DClientSession createSession(GNPFlushable flushee, Vector mlinks) {
	return createSession(flushee, mlinks, 513);
    }

    protected DClientSession createSession(GNPFlushable flushee,
					   Vector mlinks, int servId) {
	return new DClientSession(flushee, mlinks, servId);
    }

    /**
     * Remove a session from communicator.
     */
    public void removeSession(final DClientSession session) {
	if (session != null) {
	    if (session.isClosable()) {
		session.close();
	    } else {
		comm.removeSession(session);
	    }

	    /*
	     * Unchain ModelLink instance for GarbageCollection.
	     */
	    DModelLink [] dmlinks = session.getModelLinks();
	    if (null != dmlinks) {
		for (int i = 0, ilen = dmlinks.length; i < ilen; i++) {
		    if (null != dmlinks[i]) {
			dmlinks[i].unchain();
		    }
		}
	    }
	}
    }

    //// Commands Related Methods ////


    /**
     * Sends query. Does nothing in this class.
     *
     * @param session the clients' session
     * @param unitId the unit ID
     * @param length the length of data
     * @param mode the current mode
     */
    public void sendQuery(
	DClientSession session, int unitId, long length, int mode)
	throws HGProtocolHandleException
    {
    }

    /**
     * Sends query for a controller. Does nothing in this class.
     */
    public void sendQueryForController(DClientSession session,
				       DModelLink [] data,
				       int mode)
	throws HGProtocolHandleException
    {
    }

    /**
     * Sends query for a controller. Does nothing in this class.
     */
    public void sendQueryForController(Viewer viewer,
				       DComponent blk,
				       DClientSession session,
				       DModelLink[] data,
				       int mode)
	throws HGProtocolHandleException
    {
    }

    /**
     * @param unitId the unit ID
     * @param value a value
     * @param mode the current mode
     * @param hd the representation of command
     * @param srcobj the source object of the data
     */
    public void sendValue(
	DClientSession session, int unitId, long value, int mode,
	Class hd, Object srcobj)
	throws HGProtocolHandleException
    {
	sendValues(session, 1, new int[] {unitId}, new long[] {value},
		   new int[] {mode}, new Class[] {hd},
		   new Object[] {srcobj});
    }

    /**
     * Sends values. Does nothing in this class.
     */
    public void sendValues(
	DClientSession session, int cnt, int [] unitId, long [] value,
	int [] mode, Class [] hd, Object [] srcobj)
	throws HGProtocolHandleException
    {
    }

    /**
     * Sends install data. Does nothing in this class.
     */
    public void sendInstallData(DClientSession session, int startTag) throws HGProtocolHandleException {
    }
}
