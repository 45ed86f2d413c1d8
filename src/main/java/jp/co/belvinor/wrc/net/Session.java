/*
 * Models a session as a state machine: each SessionState constant overrides only the transitions
 * it allows, switches state through setState() and then calls a do* hook that subclasses may
 * override or must supply. Incoming issues are either queued while buffering is on or pooled at
 * once through the Communicator, and each batch is followed by the session's certificate issue.
 * Subscribed topics sit in a key table whose entries head rings linked through prev and next, and
 * commands such as apply and shut walk every ring. Listeners hear each state entered and each open
 * or close rejection or timeout.
 */
package jp.co.belvinor.wrc.net;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.belvinor.wrc.util.State;
import jp.co.belvinor.wrc.util.Stateful;
import jp.co.belvinor.wrc.util.Util;

public abstract class Session implements Stateful {

  //
  // static elements
  //

  protected static final SessionState EXCLUDED = new SessionState("EXCLUDED", 1) {

    // Only EXCLUDED overrides included(); the Communicator and key are stored after the state
    // change.
    protected void included(Session self, Communicator comm, String key) {
      self.setState(INCLUDED);
      self.doIncluded(comm, key);
    }

    // Hanging is a no-op here, as it is in CLOSED and HUNG.
    protected void hang(Session self) {
    }

    public void informListener(SessionListener listener) {
      listener.sessionExcluded();
    }

  };

  /**
   * From INCLUDED a session may open, hang or be excluded.
   */
  protected static final SessionState INCLUDED = new SessionState("INCLUDED", 2) {

    protected void excluded(Session self) {
      self.setState(EXCLUDED);
      self.doExcluded();
    }

    protected boolean isOpenable(Session self) {
      return self.doIsOpenable();
    }
    protected void open(Session self) {
      self.setState(OPENING);
      self.doOpen();
    }

    protected void hang(Session self) {
      self.setState(HUNG);
      self.doHang();
    }

    public void informListener(SessionListener listener) {
      listener.sessionIncluded();
    }

  };

  /**
   * Waits for the open reply: accepted leads to OPEN, while rejected or timeout returns to
   * INCLUDED. Issues are still arranged meanwhile.
   */
  protected static final SessionState OPENING = new SessionState("OPENING", 4) {

    // setState runs before the hook, so the flush() inside doOpenAccepted is dispatched by OPEN
    // and reaches doFlush().
    protected void accepted(Session self, Issue issue) {
      self.setState(OPEN);
      self.doOpenAccepted(issue);
    }
    protected void rejected(Session self, Issue issue) {
      self.setState(INCLUDED);
      self.doOpenRejected(issue);
    }
    protected void timeout(Session self, Issue issue) {
      self.setState(INCLUDED);
      self.doOpenTimeout(issue);
    }

    protected void arrangeIssue(Session self, Issue issue) {
      self.doArrangeIssue(issue);
    }

    protected boolean isClosable(Session self) {
      return self.doIsClosable();
    }
    protected void close(Session self) {
      self.setState(CLOSING);
      self.doClose();
    }

    protected void hang(Session self) {
      self.setState(HUNG);
      self.doHang();
    }

    public void informListener(SessionListener listener) {
      listener.sessionOpening();
    }

  };

  protected static final SessionState OPEN = new SessionState("OPEN", 8) {

    protected boolean isClosable(Session self) {
      return self.doIsClosable();
    }
    protected boolean isOpen() {
      return true;
    }
    protected void close(Session self) {
      self.setState(CLOSING);
      self.doClose();
    }

    protected void flush(Session self) {
      self.doFlush();
    }
    protected void arrangeIssue(Session self,Issue issue) {
      self.doArrangeIssue(issue);
    }

    protected void hang(Session self) {
      self.setState(HUNG);
      self.doHang();
    }

    public void informListener(SessionListener listener) {
      listener.sessionOpened();
    }

  };

  /**
   * Every reply to a close, whether accepted, rejected or timed out, ends in CLOSED.
   */
  protected static final SessionState CLOSING = new SessionState("CLOSING", 16) {

    protected void accepted(Session self, Issue issue) {
      self.setState(CLOSED);
      self.doCloseAccepted(issue);
    }
    protected void rejected(Session self, Issue issue) {
      self.setState(CLOSED);
      self.doCloseRejected(issue);
    }
    protected void timeout(Session self, Issue issue) {
      self.setState(CLOSED);
      self.doCloseTimeout(issue);
    }

    protected void arrangeIssue(Session self, Issue issue) {
      self.doArrangeIssue(issue);
    }

    protected void hang(Session self) {
      self.setState(HUNG);
      self.doHang();
    }
    protected void excluded(Session self) {
      self.setState(EXCLUDED);
      self.doExcluded();
    }

    public void informListener(SessionListener listener) {
      listener.sessionClosing();
    }

  };

  /**
   * A closed session may reopen or be excluded, just like a hung one.
   */
  protected static final SessionState CLOSED = new SessionState("CLOSED", 32) {

    protected void excluded(Session self) {
      self.setState(EXCLUDED);
      self.doExcluded();
    }

    protected boolean isOpenable(Session self) {
      return self.doIsOpenable();
    }
    protected void open(Session self) {
      self.setState(OPENING);
      self.doOpen();
    }

    protected void hang(Session self) {
    }

    public void informListener(SessionListener listener) {
      listener.sessionClosed();
    }

  };

  /**
   * Entered by hang() from INCLUDED, OPENING, OPEN or CLOSING; by default doHang() shuts all
   * topics.
   */
  protected static final SessionState HUNG = new SessionState("HUNG", 64) {

    protected void excluded(Session self) {
      self.setState(EXCLUDED);
      self.doExcluded();
    }

    protected boolean isOpenable(Session self) {
      return self.doIsOpenable();
    }
    protected void open(Session self) {
      self.setState(OPENING);
      self.doOpen();
    }

    protected void hang(Session self) {
    }

    public void informListener(SessionListener listener) {
      listener.sessionHung();
    }

  };


  //
  // static elements
  //

  protected static final TopicCommand CMD_APPLY_TOPIC = new TopicCommand() {

    // Skips topics that report they cannot be applied.
    public void commandTopic(Topic topic) {
      if (topic.isAppliable()) {
        topic.apply();
      }
    }

  };

  protected static final TopicCommand CMD_SHUT_TOPIC = new TopicCommand() {

    public void commandTopic(Topic topic) {
      topic.shut();
    }

  };

  //
  // volatile elements
  //

  protected      final Issue        certificate;
  /**
   * Holds issues while buffered is true; setBuffered(false) drains them in arrival order.
   */
  protected      final Vector       buffer = new Vector();
  protected volatile boolean        buffered = false;
  /**
   * Set by doIncluded and never cleared here, so it is null only before the first inclusion.
   */
  protected volatile Communicator   comm;
  /**
   * Maps a topic key to its ring head, and only topics with a non-zero limit are entered. It is
   * also the lock for topic changes and issue pooling.
   */
  protected             final Hashtable          topics = new Hashtable();
  /**
   * Also serves as the lock while listeners are informed.
   */
  protected             final Vector             listeners = new Vector();

  //
  // static elements
  //

  protected static final ListenerInformer OPEN_REJECTED = new ListenerInformer() {

    public void informListener(SessionListener listener) {
      listener.sessionOpenRejected();
    }

  };

  protected static final ListenerInformer OPEN_TIMEOUT = new ListenerInformer() {

    public void informListener(SessionListener listener) {
      listener.sessionOpenTimeout();
    }

  };

  protected static final ListenerInformer CLOSE_REJECTED = new ListenerInformer() {

    public void informListener(SessionListener listener) {
      listener.sessionCloseRejected();
    }

  };

  protected static final ListenerInformer CLOSE_TIMEOUT = new ListenerInformer() {

    public void informListener(SessionListener listener) {
      listener.sessionCloseTimeout();
    }

  };

  //
  // volatile elements
  //

  private volatile SessionState     state;
  /**
   * Time of the last state change.
   */
  private volatile long             entered;
  /**
   * Reset to zero after each state change. While listeners are informed, it counts up from minus
   * the number of listeners.
   */
  private volatile int              substate;
  private volatile String           key;

  //
  // public interfaces
  //

  public void addSessionListener(SessionListener listener) {
    // Duplicate registrations are ignored, so each listener hears each event once.
    if (! listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }
  public void removeSessionListener(SessionListener listener) {
    listeners.removeElement(listener);
  }

    public boolean isOpenable() { return state.isOpenable(this); }
    public boolean isClosable() { return state.isClosable(this); }

    public boolean isOpen() { return state.isOpen(); }

    public void open() { state.open(this); }
    public void close() { state.close(this); }
    public void flush() { state.flush(this); }

  public void   subscribeTopic(String key, Topic topic) {
    doSubscribeTopic(key, topic, false);
  }
  /**
   * Shuts the topic before unlinking it.
   */
  public void unsubscribeTopic(Topic topic) {
    topic.shut();
    doExcludeTopic(topic);
  }

  public Topic getTopic(String key) {
    return (Topic) topics.get(key);
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Util.getClassName(this));
    sb.append('@');
    sb.append(hashCode());
    sb.append("[key=");
    sb.append(key);
    sb.append(",state=");
    sb.append(State.getName(state));
    sb.append(",substate=");
    sb.append(substate);
    sb.append(",buffered=");
    sb.append(buffered);
    sb.append(',');
    // Overrides of appendParamsTo must leave a trailing separator, because the last character is
    // overwritten. With no extra params, "...buffered=false," becomes "...buffered=false]".
    appendParamsTo(sb).setCharAt(sb.length() - 1, ']');   // ends with ']'
    return String.valueOf(sb);
  }
  protected StringBuffer appendParamsTo(StringBuffer sb) {
    return sb;
  }

  //
  // protected Constructor
  //

  protected Session() {
    // Both calls are overridable and run before subclass field initializers, so overrides must not
    // rely on subclass fields.
    this.certificate = createCertificate();
    state = getInitialState();
    this.entered = System.currentTimeMillis();
  }

    public void included(Communicator comm, String key) { state.included(this, comm, key); }
    public void excluded() { state.excluded(this); }

    public void accepted(Issue issue) { state.accepted(this, issue); }
    public void rejected(Issue issue) { state.rejected(this, issue); }
    public void timeout(Issue issue) { state.timeout(this, issue); }

    public void arrangeIssue(Issue issue) { state.arrangeIssue(this, issue); }

    public void hang() { state.hang(this); }

    public String getSessionKey() { return key; }

  //
  // protected interfaces
  //

  protected synchronized void setState(SessionState state) {
    this.state = state;
    this.entered = System.currentTimeMillis();
    informAllListeners(state);
    substate = 0;
  }
  
  public State getState() { return state; }
  public int getSubstate() { return substate; }

    public String getName() { return Util.getClassName(this); }

    /**
     * flush() goes through the current state, so it reaches doFlush() only when the session is
     * OPEN.
     */
    public void applyAllTopics() { commandAllTopics(CMD_APPLY_TOPIC); flush(); }
    public void shutAllTopics() { commandAllTopics(CMD_SHUT_TOPIC); }

  //
  // protected interfaces
  //

  protected SessionState getInitialState() { return EXCLUDED; }

  /**
   * A marker issue pooled after each issue or drained batch. Its key getters throw, but it reports
   * itself destinated, so doArrangeIssueImpl pools it, and carrySelf() calls this session's
   * doCertify().
   */
  protected Issue createCertificate() {
    return new Issue() {

      public String getSessionKey() { throw createRuntimeException("getSessionKey()"); }
      public String getTopicKey() { throw createRuntimeException("getTopicKey()"); }
      public int nextBodyToken() { throw createRuntimeException("nextBodyToken()"); }

      protected void destinate(Topic topic) { }
      protected boolean isDestinated() { return true; }
      protected void carrySelf() { Session.this.doCertify(); }

      protected RuntimeException createRuntimeException(String msg) {
	  return new RuntimeException(this + ": Illegal method invokation: " + msg);
      }

      public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(Util.getClassName(this));
	sb.append('@');
	sb.append(hashCode());
	sb.append("[destinated=");
	sb.append(isDestinated());
	sb.append(",ring=");
	sb.append(ring);
	sb.append(",ttype=");
	sb.append(ttype);
	sb.append(",denum=");
	sb.append(denum);
	sb.append(",dvalue=");
	sb.append(dvalue);
	sb.append(",dcount=");
	sb.append(dcount);
	sb.append(',');
	appendParamsTo(sb).setCharAt(sb.length() - 1, ']');   // ends with ']'
	return String.valueOf(sb);
      }

    };
  }

  protected void doIncluded(Communicator comm, String key) { this.comm = comm; this.key = key; }
  /**
   * Only the key is cleared and comm is kept, so excludeSession cannot match this session again
   * until a new included().
   */
  protected void doExcluded() { key = null; }

  /**
   * Topics are shut before the subclass-specific close.
   */
  protected void doClose() {
    shutAllTopics();
    doCloseImpl();
  }

  protected void doFlush() { }
  
  protected void doOpenAccepted(Issue issue) { applyAllTopics(); }
  protected void doCloseAccepted(Issue issue) { }

  /**
   * Both checks use comm, which is set on inclusion; the states that call them are reached only
   * after that.
   */
  protected boolean doIsOpenable() { return comm.isLive(); }
  protected boolean doIsClosable() { return comm.isLive(); }

  protected abstract void   doOpen();
  protected abstract void   doCloseImpl();
  protected abstract void   doCertify();

  protected void doOpenRejected(Issue issue) { informAllListeners(OPEN_REJECTED); }
  protected void doOpenTimeout(Issue issue) { informAllListeners(OPEN_TIMEOUT); }

  protected void doCloseRejected(Issue issue) { informAllListeners(CLOSE_REJECTED); }
  protected void doCloseTimeout(Issue issue) { informAllListeners(CLOSE_TIMEOUT); }

  /**
   * When unbuffered, the issue and then the certificate are pooled, so three issues pool six
   * items.
   */
  protected void doArrangeIssue(Issue issue) {
    if (isBuffered()) {
	buffer.addElement(issue);
    } else {
      doArrangeIssueImpl(issue);
      doArrangeIssueImpl(certificate);
    }
  }

  protected void doHang() {
    shutAllTopics();
  }

  /**
   * With force false, the topic is applied only if it reports itself appliable. A failed apply is
   * logged, and the topic stays included.
   */
  protected void doSubscribeTopic(String key, Topic topic, boolean force) {
    doIncludeTopic(key, topic);
    if (force || topic.isAppliable()) {

      try {
        topic.apply();
      } catch (Exception e) {
        PrintWriter err = getErr();
        perror(err, "Can't apply", topic);
        e.printStackTrace(err);
      }

    }
  }
  /**
   * The topic must not already be in a ring, and it starts as a ring of one. Topics with limit 0
   * are registered with the session but kept out of the table, so neither getTopic nor the
   * all-topic commands reach them. A second topic under a key already in the table throws.
   */
  protected void doIncludeTopic(String key, Topic topic) {
    if (topic.prev != null || topic.next != null) {
	throw createRuntimeException("the topic has already been chained", topic);
    }
    topic.prev = topic.next = topic;
    if (topic.limit != 0) {
      synchronized(topics) {
        if (getTopic(key) != null) {
	    throw createRuntimeException("Not implemented yet",
					 "include same topics to a session @doIncludeTopic(String, Topic)");
        }
        topics.put(key, topic);
      }
    }
    topic.registered(this, key);
  }
  /**
   * A topic linked to others is only unlinked from its ring, while a ring of one loses its table
   * entry under its own topic key. In both cases its links are nulled before removed().
   */
  public void doExcludeTopic(Topic topic) {
    if (topic.limit != 0) {
      synchronized(topics) {
        if (topic.next != topic) { topic.prev.next = topic.next; topic.next.prev = topic.prev; }
        else { topics.remove(topic.getTopicKey()); }
      }
    }
    topic.prev = topic.next = null;
    topic.removed();
  }

    /**
     * Calls must alternate, and repeating the current value is logged and ignored. Turning
     * buffering off pools the queued issues in order, then one certificate for the whole batch,
     * before new issues bypass the queue.
     */
    protected void   setBuffered(boolean on) {
	if (buffered == on) {
	    perror(getErr(), "Asymmetric buffered directive", String.valueOf(on));	    
	    return;
	}
	if (! on) {
	    int size = buffer.size();
	    for (int i = 0; i < size; i++) {
		doArrangeIssueImpl((Issue) buffer.elementAt(i));
	    }
	    buffer.removeAllElements();
	    doArrangeIssueImpl(certificate);
	}
	buffered = on;
    }
    protected boolean isBuffered() { return buffered; }

  /**
   * Runs under the topics lock, the same one held by topic inclusion, exclusion and commands.
   * Undestinated issues are logged instead of pooled, and failures are logged so that callers
   * continue.
   */
  protected void doArrangeIssueImpl(Issue issue) {
    synchronized(topics) {
      PrintWriter err = getErr();
      try {
	if (issue.isDestinated()) {
            comm.poolIssue(issue);
	} else {
	    perror(err, "Couldn't destinate issue", issue);
	}
     } catch (Exception e) {
	 perror(err, "Exception occurred during arranging issue", issue);
	 e.printStackTrace(err);
     }
    }
  }

  /**
   * With three listeners, substate goes -3, -2, -1, 0. A listener that throws is logged, and the
   * rest are still informed.
   */
  protected void informAllListeners(ListenerInformer informer) {
    synchronized(listeners) {
      PrintWriter err = getErr();
      int size = listeners.size();
      substate = -size;
      for (int i = 0; i < size; i++) {
        SessionListener listener = (SessionListener) listeners.elementAt(i);
        try {
          informer.informListener(listener);
        } catch (Exception e) {
            perror(err, "Exception occurred during informing listener", listener);
	  e.printStackTrace(err);
        }
        substate++;
      }
    }
  }

  /**
   * Iterates a copy of the table and walks each ring from its head. The walk stops on returning to
   * the head or on a null link, which an excluded topic leaves behind.
   */
  protected void commandAllTopics(TopicCommand cmd) {
    synchronized(topics) {
      Enumeration enm = ((Hashtable) topics.clone()).elements();
      while (enm.hasMoreElements()) {
        Topic base = (Topic) enm.nextElement(), topic = base;
        do {
          cmd.commandTopic(topic);
          topic = topic.next;
        } while (topic != null && topic != base);
      }
    }
  }

  /**
   * Falls back to Util.SYSTEM_ERR while comm is still null, which is before the first inclusion.
   */
  protected PrintWriter getErr() {
    try {
      return comm.err;
    } catch (NullPointerException ignored) {
      return Util.SYSTEM_ERR;
    }
  }
  protected void perror(PrintWriter err, String message) {
    Util.perror(err, this, message);
  }
  protected void perror(PrintWriter err, String message, Object info) {
    Util.perror(err, this, message, info);
  }
  protected RuntimeException createRuntimeException(String message, Object info) {
    return new RuntimeException(this + ": " + message + ": " + info);
  }

  //
  // protected interface:
  //

  protected interface TopicCommand {

    public void commandTopic(Topic topic);

  }

  protected interface ListenerInformer {

    public void informListener(SessionListener listener);

  }

}
