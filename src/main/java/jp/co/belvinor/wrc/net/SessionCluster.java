/*
 * Keeps sessions under unique keys, telling each session it is included when added and excluded
 * when removed. It can run an open, close, hang or remove command over every session while holding
 * the table's lock. A command that throws for one session is logged with that command's message,
 * and the loop goes on to the next session.
 */
package jp.co.belvinor.wrc.net;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.belvinor.wrc.util.Util;

public class SessionCluster {

  // 
  // 静的定義
  // 

  protected static final SessionCommand CMD_OPEN_SESSION = new SessionCommand() {

    public String getErrorMsg() {
      return "Can't open";
    }

    // Opens only sessions whose current state reports them openable; closing is guarded the same
    // way.
    public void commandSession(SessionCluster self, Session session) {
      if (session.isOpenable()) {
        session.open();
      }
    }

  };

  protected static final SessionCommand CMD_CLOSE_SESSION = new SessionCommand() {

    public String getErrorMsg() {
      return "Can't close";
    }

    public void commandSession(SessionCluster self, Session session) {
      if (session.isClosable()) {
        session.close();
      }
    }

  };

  protected static final SessionCommand CMD_HANG_SESSION = new SessionCommand() {

    public String getErrorMsg() {
      return "Can't hang";
    }

    public void commandSession(SessionCluster self, Session session) {
      session.hang();
    }

  };

  protected static final SessionCommand CMD_REMOVE_SESSION = new SessionCommand() {

    public String getErrorMsg() {
      return "Can't remove";
    }

    public void commandSession(SessionCluster self, Session session) {
      // Goes through excludeSession, so the session is told it was excluded.
      self.excludeSession(session);
    }

  };


  //
  // 揮発情報
  //

  protected             Communicator        comm;
  /**
   * Also the lock for the duplicate-key check and for the all-session commands.
   */
  protected final       Dictionary          sessions = new Hashtable();



  //
  // コンストラクタ
  //

  public SessionCluster(Communicator comm) {
    this.comm = comm;
  }



  //
  // 公開要素
  //

  public void   includeSession(String key, Session session) {
      // The duplicate check and the insert share one lock, so a key can be added only once.
      // included() is called after the lock is released.
      synchronized(sessions) {
	  if (sessions.get(key) != null) {
	      throw new IllegalArgumentException("Duplicated session key: " + key);
	  }
	  sessions.put(key, session);
      }
      session.included(comm, key);
  }
  public void excludeSession(Session session) {
      // The key comes from the session itself. A session with no key, or whose key is not in this
      // table, is left unchanged.
      String key = session.getSessionKey();
      if (null != key && sessions.remove(key) != null) { session.excluded(); }
  }

  public Session getSession(String key) {
    return (Session) sessions.get(key);
  }
  public int getSessionSize() { return sessions.size(); }
            
  public void openAllSessions() { commandAllSessions(CMD_OPEN_SESSION); }
  public void closeAllSessions() { commandAllSessions(CMD_CLOSE_SESSION); }
  public void hangAllSessions() { commandAllSessions(CMD_HANG_SESSION); }
  public void removeAllSessions() { commandAllSessions(CMD_REMOVE_SESSION); }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Util.getClassName(this));
    sb.append('@');
    sb.append(hashCode());
    sb.append("[comm=");
    sb.append(comm);
    sb.append(",sessions=");
    sb.append(sessions);
    sb.append(']');
    return String.valueOf(sb);
  }



  //
  // 非公開要素
  //

  protected void commandAllSessions(SessionCommand cmd) {

    // Holding the lock keeps includeSession from adding while commands run. Exceptions are caught
    // per session.
    synchronized(sessions) {
      Enumeration enl = sessions.elements();
      while (enl.hasMoreElements()) {
        Session session = (Session) enl.nextElement();
        try {
          cmd.commandSession(this, session);
        } catch (Exception e) {
            Util.perror(comm.err, this, cmd.getErrorMsg(), session);
            e.printStackTrace(comm.err);
        }
      }
    }

  }



  //
  // インターフェース定義
  //

  protected interface SessionCommand {

    public String getErrorMsg();
    public void   commandSession(SessionCluster self, Session session);

  }

}
