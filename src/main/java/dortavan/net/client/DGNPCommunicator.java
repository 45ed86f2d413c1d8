package dortavan.net.client;

import java.io.PrintWriter;
import java.util.Properties;

import jp.co.belvinor.wrc.net.SessionCluster;
import jp.co.belvinor.wrc.net.TransportLayer;
import jp.co.belvinor.wrc.net.gnp.GNPAdmSession;
import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;

/**
 * DOORS Communicator
 *
 * This is the basic communicator class of DOORS.
 */
public class DGNPCommunicator extends GNPCommunicator {

    ////////////////////////////////////////////////////////////
    // Constants

    /**
     * Admin session agent
     */
    protected DGNPAdmAgent admAgent;

    ////////////////////////////////////////////////////////////
    // Constructor

    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     */
    public DGNPCommunicator(Properties props) {
	this(null, props, null, null);
    }

    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     *
     * @param writer Writer (for debug)
     * @param props properties
     */
    public DGNPCommunicator(PrintWriter writer, Properties props) {
	this(writer, props, null, null);
    }


    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     */
    public DGNPCommunicator(Properties props, TransportLayer tr) {
	this(null, props, tr, null);
    }

    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     */
    public DGNPCommunicator(Properties props, GNPAdmSession admSession) {
	this(null, props, null, admSession);
    }

    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     *
     * @param writer Writer (for debug)
     * @param admSession GNPAdmSession
     */
    public DGNPCommunicator(PrintWriter writer, Properties props, GNPAdmSession admSession) {
	this(writer, props, null, admSession);
    }


    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     *
     * @param props properties
     */
    public DGNPCommunicator(Properties props, TransportLayer tr, GNPAdmSession admSession) {
	this(null, props, tr, admSession);
    }

    /**
     * Creates new DOORS <CODE>DGNPCommunicator</CODE>.
     *
     * @param admSession GNPAdmSession
     * @param tr TransportLayer
     */
    public DGNPCommunicator(PrintWriter writer,
			    Properties props,
			    TransportLayer tr, GNPAdmSession admSession) {
	super(writer, props, tr, admSession);
	admAgent = createAdmAgent();
	admAgent.addSessionStatusListener((DGNPSessionCluster)cluster);
    }

    protected DGNPAdmAgent createAdmAgent() {
	return new DGNPAdmAgent(this);
    }

    ////////////////////////////////////////////////////////////
    // Methods

    /**
     * Returns admin agent
     */
    public DGNPAdmAgent getAdminAgent() {
	return admAgent;
    }

    ////////////////////////////////////////////////////////////
    // For SessionCluster

    protected SessionCluster createSessionCluster() {
	return new DGNPSessionCluster(this);
    }

    protected void clearConnection() {
        admAgent.connectionFailed();
	super.clearConnection();
    }
}
