/*
 * Extends the base communicator with a built-in administrative session kept under the reserved key
 * "0". The communicator answers getSession for that key itself, refuses ordinary sessions that try
 * to take it, and numbers other sessions from a short counter. Opening all sessions opens only the
 * adm session, whose accepted open calls Communicator_doOpenAllSessions to open the rest. Hanging
 * stops the adm session before the others. Incoming issues are read from the transport as GNPIssue
 * objects.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import jp.co.belvinor.wrc.net.Communicator;
import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Session;
import jp.co.belvinor.wrc.net.TransportLayer;

/**
 * Communicate with GNP messages.
 */
public class GNPCommunicator extends Communicator implements GNPConstants {
    
    private static final int SESSION_MAX_SIZE = 65000;
    protected static final short KEY_ADM_SESSION_NUMBER = 0;
    protected static final String KEY_ADM_SESSION = String.valueOf(KEY_ADM_SESSION_NUMBER);
    /**
     * Next candidate session key. Because it is a short, it wraps from 32767 to -32768, so keys
     * can be negative.
     */
    private volatile short count = 1;
    protected GNPAdmSession adm;
    
    public GNPCommunicator(Properties props) {
        this(null, props, null, null);
    }
    
    public GNPCommunicator(PrintWriter err, Properties props) {
        this(err, props, null, null);
    }
        
    public GNPCommunicator(Properties props,
                            TransportLayer transport) {
        this(null, props, transport, null);
    }
    
    public GNPCommunicator(Properties props,
                            GNPAdmSession adm) {
        this(null, props, null, adm);
    }
        
    public GNPCommunicator(PrintWriter err,
                            Properties props,
                            GNPAdmSession adm) {
        this(err, props, null, adm);
    }
        
    public GNPCommunicator(Properties props,
                            TransportLayer transport,
                            GNPAdmSession adm) {
        this(null, props, transport, adm);
    }
    
    /**
     * Every other constructor delegates here. With a null adm a fresh GNPAdmSession is created,
     * and it is bound to this communicator under the reserved key.
     */
    public GNPCommunicator(PrintWriter err,
                            Properties props,
                            TransportLayer transport,
                            GNPAdmSession adm) {
        super(err, props, transport);
        this.adm = (adm != null) ? adm : 
            new GNPAdmSession();
        this.adm.included(this, KEY_ADM_SESSION);
    }
    
    public String addSession(GNPSession session) {
        String key = generateSessionKey();
        includeSession(key, session);
        return key;
    }

    public void removeSession(GNPSession session) {
        excludeSession(session);
    }

    /**
     * The adm session is answered here rather than by the base lookup, since includeSession
     * rejects its key.
     */
    public Session getSession(String sessionKey) {
        return sessionKey.equals(KEY_ADM_SESSION) ? adm : super.getSession(sessionKey);
    }
    
    public void addAdmSessionListener(GNPAdmSessionListener listener) {
        adm.addAdmSessionListener(listener);
    }
    
    public void removeAdmSessionListener(GNPAdmSessionListener listener) {
        adm.removeAdmSessionListener(listener);
    }
    
    protected Issue doReadIssue() throws IOException {
        return new GNPIssue(transport);
    }
    
    /**
     * Throws InternalError once 65000 sessions exist. Otherwise it scans upward from the last key
     * until an unused one is found, skipping 0 after the short wraps past -1. With fewer than
     * 65000 sessions, at least one of the 65535 nonzero short values is free, so the scan ends.
     */
    protected synchronized String generateSessionKey()
            throws InternalError {
        if (SESSION_MAX_SIZE <= getSessionSize()) {
            throw new InternalError("Session Full!!");
        }

        while (null != getSession(String.valueOf(count))) {
            ++count;
            if (count == KEY_ADM_SESSION_NUMBER) {
                ++count;
            }
        }

        return String.valueOf(count);
    }
    
    protected void includeSession(String sessionKey, Session session) {
        if (sessionKey.equals(KEY_ADM_SESSION)) {
            throw new IllegalArgumentException("Reserved for adm-session: "
                    + sessionKey);
        }

        super.includeSession(sessionKey, session);
    }

    protected void doOpenAllSessions() {
        adm.open();
    }
    
    /**
     * Opens the other sessions the way the base communicator does,
     * once the adm-session has been accepted.
     */
    protected void Communicator_doOpenAllSessions() {
        super.doOpenAllSessions();
    }
    
    /**
     * The adm session hangs first, which stops its heartbeat, before the other sessions.
     */
    protected void doHangAllSessions() {
        adm.hang();
        super.doHangAllSessions();
    }

}
