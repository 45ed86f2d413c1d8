/*
 * Runs a network client as a state machine on one daemon thread. start() spawns the thread, which
 * loops: it connects through the transport, then runs a timed I/O cycle that writes pooled topics
 * and carries pooled issues until an error, a restart request or a stop ends the cycle. The
 * constant CommunicatorState objects decide which calls are legal in each state and which do* step
 * each call runs. Every transition goes through setState, which also informs all listeners. The
 * volatile runnable flag is the shared stop signal: the thread reads it and other threads clear
 * it. A stopped communicator goes to STARTED on start, TRYING on connect and LIVE on success; a
 * failed cycle drops it to DEAD, from which it reconnects, and exhausted trials lead to GAVE_UP,
 * which ends the thread.
 */
package jp.co.belvinor.wrc.net;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import jp.co.belvinor.wrc.util.State;
import jp.co.belvinor.wrc.util.Stateful;
import jp.co.belvinor.wrc.util.TimerQueue;
import jp.co.belvinor.wrc.util.Util;

import org.apache.log4j.Logger;

public abstract class Communicator implements Stateful {
  // ------------------------------------------------------------------------
  // class constants

  public static final String COMMUNICATOR_NAME      = "communicator-name";
  /**
   * These keys are parsed through getIntProperty, so each falls back to its getter's default when
   * the key is missing or holds a non-integer.
   */
  public static final String MAX_CONNECT_TRIALS     = "max-connect-trials";
  public static final String MAX_RECONNECT_TRIALS   = "max-reconnect-trials";
  public static final String TRIAL_INTERVAL         = "trial-interval";
  public static final String IO_LOOP_CYCLE          = "io-loop-cycle";

  // ------------------------------------------------------------------------
  // logger

  private static final Logger LOGGER = Logger.getLogger(Communicator.class);

  // ------------------------------------------------------------------------
  // basic constituents

  public          PrintWriter err;
  /**
   * Built in the constructor as a Properties backed by the caller's table, so lookups fall through
   * to that table while anything set here stays local.
   */
  public          Properties  properties;

  /**
   * Created during field initialization, before the constructor assigns err; the queue's getErr
   * reads Communicator.this.err at call time, so it still sees the value assigned later.
   */
  public final TimerQueue     timerq    = createTimerQueue();

  // ------------------------------------------------------------------------
  // states

  protected static final CommunicatorState STARTED = new CommunicatorState("STARTED", 1) {
      // Besides the inherited stop and subrogate, only connect is accepted here. It moves to
      // TRYING before dialing and uses the trial count passed by the run loop.
      protected boolean connect(
        Communicator that,
        int           maxtrials,
        int           interval)
      {
        that.setState(TRYING);
        return that.doConnect(maxtrials, interval);
      }

      public void informListener(CommunicatorListener listener) {
        listener.communicatorStarted();
      }
    };

  protected static final CommunicatorState TRYING = new CommunicatorState("TRYING", 2) {
      // Runs on the communicator thread after a successful connect. The state becomes LIVE first,
      // because openAllSessions is only accepted in LIVE. doCommunicate then stays in the I/O loop
      // until it throws, returns on a restart, or sees runnable cleared.
      protected void communicate(Communicator that) throws Exception {
        that.setState(LIVE);
        that.openAllSessions();
        that.doCommunicate();
      }

      // Reached when doConnect returns false; doGiveUp clears runnable, so the run loop exits and
      // the thread's cleanup runs.
      protected void giveup(Communicator that) {
        that.setState(GAVE_UP);
        that.doGiveUp();
      }

      protected void hangAllSessions(Communicator that) {
        that.doHangAllSessions();
      }

      public void informListener(CommunicatorListener listener) {
        listener.communicatorTrying();
      }
    };

  protected static final CommunicatorState GAVE_UP = new CommunicatorState("GAVE_UP", 4) {
      // Both GAVE_UP and STOPPED allow a fresh start with the connect-trial settings. doStart
      // still refuses while the previous runner thread is recorded.
      protected void start(Communicator that) {
        that.setState(STARTED);
        that.doStart(that.getMaxConnectTrials(), that.getTrialInterval());
      }

      public void informListener(CommunicatorListener listener) {
        listener.communicatorGaveUp();
      }
    };

  protected static final CommunicatorState LIVE = new CommunicatorState("LIVE", 8) {
      protected boolean isLive() { return true; }

      // Only sets a flag; the I/O loop acts on it at the end of its current cycle.
      protected void restart(Communicator that) {
        that.doRestart();
      }

      protected void disconnected(
        Communicator that,
        Exception    cause)
      {
        // The state becomes DEAD before cleanup, so the hangAllSessions call inside doDisconnected
        // is accepted and the next connect uses the reconnect settings.
        that.setState(DEAD);
        that.doDisconnected(cause);
      }

      protected void subrogate(
        Communicator that,
        Exception    occasion)
      {
        // Stores the exception instead of reporting it. The I/O loop rethrows it on its next
        // cycle, so the connection ends through the normal disconnect path.
        that.doSubrogateInLive(occasion);
      }

      protected void openAllSessions(Communicator that) {
        that.doOpenAllSessions();
      }

      protected void closeAllSessions(Communicator that) {
        that.doCloseAllSessions();
      }

      protected void hangAllSessions(Communicator that) {
        that.doHangAllSessions();
      }

      public void informListener(CommunicatorListener listener) {
        listener.communicatorLive();
      }
    };

  protected static final CommunicatorState STOPPED = new CommunicatorState("STOPPED", 16) {
      protected void start(Communicator that) {
        that.setState(STARTED);
        that.doStart(that.getMaxConnectTrials(), that.getTrialInterval());
      }

      protected void stop(Communicator that) {
        // Stopping an already stopped communicator is an error.
        throw createIllegalStateException(that, "stop()");
      }

      // Accepted here because stop() can clear runnable while the thread is still inside
      // doConnect. That loop then returns false, and the thread calls giveup when the state is
      // already STOPPED.
      protected void giveup(Communicator that) {
        that.setState(GAVE_UP);
        that.doGiveUp();
      }

      protected void hangAllSessions(Communicator that) {
        that.doHangAllSessions();
      }

      public void informListener(CommunicatorListener listener) {
        listener.communicatorStopped();
      }
    };

  protected static final CommunicatorState DEAD = new CommunicatorState("DEAD", 32) {
      protected boolean connect(
        Communicator that,
        int           maxtrials,
        int           interval)
      {
        // Ignores the passed arguments and dials with max-reconnect-trials instead. That setting
        // defaults to -1, so reconnecting goes on for as long as runnable stays true.
        that.setState(TRYING);
        return that.doConnect(that.getMaxReconnectTrials(), that.getTrialInterval());
      }

      protected void hangAllSessions(Communicator that) {
        that.doHangAllSessions();
      }

      public void informListener(CommunicatorListener listener) {
        listener.communicatorDead();
      }
    };

  // ------------------------------------------------------------------------
  // sessions

  protected final SessionCluster cluster   = createSessionCluster();

  // ------------------------------------------------------------------------
  // transport layer

  protected       TransportLayer             transport;

  // ------------------------------------------------------------------------
  // topic writer, issue reader and issue carrier

  protected final TopicWriter  writer   = createTopicWriter();
  protected final IssueReader  reader   = createIssueReader();
  protected final IssueCarrier carrier  = createIssueCarrier();

  // ------------------------------------------------------------------------
  // listeners

  protected final Vector       listeners   = new Vector();

  // ------------------------------------------------------------------------
  // runtime flags and communicator name

  protected volatile boolean       runnable      = false;
  /**
   * restarting and subrogated are requests set from other threads and consumed by the I/O loop.
   * name caches the communicator name only while a thread runs.
   */
  protected volatile boolean       restarting    = false;
  protected volatile Exception     subrogated    = null;
  protected volatile String        name          = null;

  // ------------------------------------------------------------------------
  // communicator thread

  private volatile   Thread        runner;

  // ------------------------------------------------------------------------
  // state and transition informations

  protected volatile CommunicatorState state;   {state = getInitialState();}
  /**
   * Time of the last setState call.
   */
  private   volatile long              entered;   {entered = System.currentTimeMillis();}
  /**
   * Progress marker shown by toString. Its meaning depends on which method last wrote it, and
   * setState resets it to 0 after informing listeners.
   */
  private   volatile int               substate;

  // ------------------------------------------------------------------------
  // inner types

  protected interface ListenerInformer {
    void informListener(final CommunicatorListener listener);
  }

  /**
   * Informers that are not states, passed to informAllListeners in the same way a state is.
   */
  protected static final ListenerInformer EXITING = new ListenerInformer() {
      public void informListener(CommunicatorListener listener) {
        listener.communicatorExiting();
      }
    };

  protected static final ListenerInformer RESTARTING = new ListenerInformer() {
      public void informListener(CommunicatorListener listener) {
        listener.communicatorRestarting();
      }
    };

  // ------------------------------------------------------------------------

  public void addCommunicatorListener(CommunicatorListener listener) {
    // Duplicates, judged by equals, are ignored.
    if (! listeners.contains(listener))
      listeners.addElement(listener);
  }

  public void removeCommunicatorListener(CommunicatorListener listener) {
    listeners.removeElement(listener);
  }

  public boolean isLive() {
    return state.isLive();
  }

  public void start() {
    state.start(this);
  }

  public void stop() {
    state.stop(this);
  }

  public void restart() {
    state.restart(this);
  }

  /**
   * On the runner thread itself, for example when stop() is called from a listener, waiting would
   * deadlock, so this performs the thread's exit cleanup inline. From any other thread it waits
   * for the runner to end.
   */
  public void join() throws InterruptedException {
    // Read once into a local, because the exiting thread sets the field to null.
    Thread runner = this.runner;
    if (runner == Thread.currentThread()) {
      clear();
      reader.stop();
      timerq.stop();
      runnable = false;
      this.runner = null;
      name = null;
      informAllListeners(EXITING);
    }
    else if (null != runner)
      runner.join();
  }

  public Session getSession(String name) {
    return cluster.getSession(name);
  }

  /**
   * @return int sessionテーブルサイズ
   */
  public int getSessionSize() {
    return cluster.getSessionSize();
  }

  public final String toString() {
    StringBuffer buffer = new StringBuffer()
      .append(Util.getClassName(this))
      .append('@')
      .append(hashCode())
      .append("[name=")
      .append(getCommunicatorName())
      .append(",state=")
      .append(State.getName(state))
      .append(",substate=")
      .append(substate)
      .append(",runnable=")
      .append(runnable)
      .append(",restarting=")
      .append(restarting)
      .append(",subrogated=")
      .append(subrogated)
      .append(',');

    // The trailing comma separates the base fields from the subclass fields, and the last
    // character is then replaced by ']'. So appendParamsTo must also end with a comma; with no
    // override, "...,subrogated=null," becomes "...,subrogated=null]".
    appendParamsTo(buffer).setCharAt(buffer.length() - 1, ']');
    return String.valueOf(buffer);
  }

  protected StringBuffer appendParamsTo(StringBuffer buffer) {
    return buffer;
  }

  protected Communicator(Properties properties) {
    this(null, properties, null);
  }

  protected Communicator(PrintWriter err, Properties properties) {
    this(err, properties, null);
  }

  protected Communicator(Properties properties, TransportLayer transport) {
    this(null, properties, transport);
  }

  protected Communicator(PrintWriter err, Properties properties, TransportLayer transport) {
    // A null err or transport is replaced by Util.SYSTEM_ERR or a new SocketTransportLayer. Field
    // initializers and the create* factories have already run before these lines, so overrides of
    // those factories cannot rely on err, properties or transport.
    this.err        = (null != err) ? err : Util.SYSTEM_ERR;
    this.properties = new Properties(properties);
    this.transport  = (null != transport) ? transport : new SocketTransportLayer();
  }

  protected abstract Issue doReadIssue() throws IOException;

  protected boolean connect(int maxtrials, int interval) {
    // These wrappers send each step through the current state, which either runs the matching do*
    // method or throws an IllegalStateException.
    return state.connect(this, maxtrials, interval);
  }

  protected void communicate() throws Exception {
    state.communicate(this);
  }

  protected void disconnected(Exception cause) {
    state.disconnected(this, cause);
  }

  protected void giveup() {
    state.giveup(this);
  }

  protected void subrogate(Exception occasion) {
    state.subrogate(this, occasion);
  }

  public void openAllSessions() {
    state.openAllSessions(this);
  }

  public void closeAllSessions() {
    state.closeAllSessions(this);
  }

  public void hangAllSessions() {
    state.hangAllSessions(this);
  }

  public String getCommunicatorName() {
    // name is set only while a thread runs; otherwise the name is looked up again on each call.
    return (name != null) ? name : doGetCommunicatorName();
  }

  protected int getMaxConnectTrials() {
    return getIntProperty(MAX_CONNECT_TRIALS, 1);
  }

  protected int getMaxReconnectTrials() {
    // The default of -1 means unlimited reconnect trials in doConnect.
    return getIntProperty(MAX_RECONNECT_TRIALS, -1);
  }

  protected int getTrialInterval() {
    return getIntProperty(TRIAL_INTERVAL, 500);
  }

  protected int getIOLoopCycle() {
    return getIntProperty(IO_LOOP_CYCLE, 200);
  }

  public int getIntProperty(String key, int defaultValue) {
    try {
      // For a missing key, getProperty returns null and trim throws a NullPointerException, so the
      // default is returned silently. A non-integer value is reported to err first; for example "
      // 3 " gives 3, while "abc" logs and gives the default.
      return Integer.parseInt(properties.getProperty(key).trim());
    }
    catch (NullPointerException e) {}
    catch (NumberFormatException e) {
      perror("int value expected for property", key);
      e.printStackTrace(err);
    }
    return defaultValue;
  }

  protected void setState(CommunicatorState state) {
    // state and entered change before listeners are informed, so each listener sees the new state.
    // The state itself is the informer; substate is reset afterwards because informAllListeners
    // uses it as a counter.
    this.state   = state;
    this.entered = System.currentTimeMillis();
    informAllListeners(state);
    this.substate = 0;
  }

  public State getState() {
    return state;
  }

  public int getSubstate() {
    return substate;
  }

  public String getName() {
    return getCommunicatorName();
  }

  public long getTimestamp() {
    return reader.getTimestamp();
  }

  public TransportLayer getTransportLayer() {
    return transport;
  }

  protected CommunicatorState getInitialState() {
    return STOPPED;
  }

  /**
   * Called from a field initializer, so an override runs before the subclass's own fields are
   * initialized.
   */
  protected SessionCluster createSessionCluster() {
    return new SessionCluster(this);
  }

  protected TimerQueue createTimerQueue() {
    return new TimerQueue() {
        public PrintWriter getErr() { return Communicator.this.err; }
      };
  }

  protected TopicWriter createTopicWriter() {
    return new TopicWriter();
  }

  protected IssueReader createIssueReader() {
    return new IssueReader(this);
  }

  protected IssueCarrier createIssueCarrier() {
    return new IssueCarrier();
  }

  protected Thread createCommunicatorThread(final int maxtrials,
                                            final int interval) {
    // The thread is named with the communicator name that doStart caches just before creating it.
    return new Thread(name) {
        public void run() {
          try {
            reader.start(true);

            // Each pass connects from STARTED or DEAD, then runs the I/O loop until it fails,
            // restarts or sees a stop. A failure moves to DEAD, and a failed connect gives up,
            // which clears runnable.
            for (; runnable; ) {
              if (connect(maxtrials, interval))
                try {
                  communicate();
                }
                catch (Exception e) {
                  LOGGER.error("Communicator disconnect.");
                  LOGGER.error("Commnicator Name [" + name + "]");
                  LOGGER.error("reader [" + reader.toString() + "]");
                  LOGGER.error("transport [" + transport.toString() + "]");
                  e.printStackTrace(err);
                  disconnected(e);
                }
              else
                giveup();
            }
          }
          finally {
            // Runs however the loop ends, including on an unexpected exception. It drops the
            // connection and queues, stops the reader and the timer queue, and clears runner so
            // that a later start is allowed.
            clear();
            reader.stop();
            timerq.stop();
            runnable = false;
            runner = null;
            name = null;
            informAllListeners(EXITING);
          }
        }
      };
  }

  protected void doStart(int maxtrials, int interval) {
    Thread runner = this.runner;
    // A second start is refused while a thread is recorded.
    if (runner != null)
      throw new IllegalThreadStateException(runner.getName() + " has already been running.");

    // substate values 0 to 3 mark how far startup got.
    substate  = 0;
    runnable  = true;
    name      = doGetCommunicatorName();

    substate  = 1;
    this.runner = createCommunicatorThread(maxtrials, interval);
    // A daemon thread does not keep the JVM alive.
    this.runner.setDaemon(true);

    substate  = 2;
    this.runner.start();

    substate  = 3;
  }

  protected void doStop() {
    runnable = false;
    try {
      join();
    }
    catch (InterruptedException e) {
      perror("Exception occurred during joining to communicator.");
      e.printStackTrace(err);
    }
    finally {
      cluster.removeAllSessions();
    }
  }

  protected void doRestart() {
    restarting = true;
  }

  protected boolean doConnect(int maxtrials, int interval) {
    substate = 0;

    // a negative maxtrials means unlimited trials
    for (int trial = 0; runnable; trial++) {
      // With maxtrials 3, trials 0, 1 and 2 run and the loop breaks at 3. With -1 it never breaks
      // here, and only a cleared runnable ends the loop.
      if (0 <= maxtrials && maxtrials <= trial)
        break;

      // Bit 0x40 is set only at the end of a failed trial, so the first trial runs at once and
      // each retry waits interval ms before dialing.
      if (runnable
        && ((substate & 0x40) == 0x40))
        sleepIf(true, interval);

      // The trial number goes into bits 8 and up, with the transport's result OR'd into the low
      // bits. A result with bit 0x10 clear counts as connected: trial 2 with result 0 gives 0x200,
      // and the method returns true.
      substate = ((trial << 8) & 0x7fffff00) | transport.connect(err, properties);
      if ((substate & 0x00000010) == 0)
        return true;

      // Bit 0x20 is set before the failed connection is cleared and 0x40 after; 0x40 also makes
      // the next trial wait.
      substate |= 0x00000020;
      clearConnection();
      substate |= 0x00000040;
    }
    // Reached when trials run out or runnable is cleared.
    substate |= 0x00000080;
    return false;
  }

  protected void doCommunicate() throws Exception {
    substate = 0;
    // Each cycle rethrows any subrogated exception, writes pending topics, carries pooled issues,
    // handles a restart request, then sleeps out the rest of the cycle.
    for (reader.resume(); runnable; ) {
      int cycle         = getIOLoopCycle();
      // The deadline is taken at the start of the cycle, so the sleep covers only the time the
      // work left over. With a 200 ms cycle and 50 ms of work the loop sleeps 150 ms; if the work
      // takes 250 ms, it does not sleep.
      long nextIoLoopTime   = System.currentTimeMillis() + cycle;

      substate = 1;
      if (subrogated != null)
        doSubrogateImpl();

      /* write pending requests */
      writer.writeRequests(err, transport);

      /* carry pooled issues */
      substate = 2;
      carrier.carryIssues(err);

      // Returning normally ends communicate(). The state is STARTED again, so the run loop's next
      // connect dials with the original trial count.
      if (restarting) {
        doRestartImpl();
        return;
      }
      long sleepInterval    = nextIoLoopTime - System.currentTimeMillis();

      substate = 3;
      /* ループ周期スリープ */
      sleepIf(sleepInterval > 0, (int)sleepInterval);
    }
    // Reached once runnable is cleared; sessions are hung before communicate returns and the run
    // loop exits.
    substate = 4;
    doHangAllSessions();
  }

  protected void doDisconnected(Exception cause) {
    substate = 0;
    perror("Exception occurred during communicating.");
    cause.printStackTrace(err);

    substate = 1;
    clearConnection();

    substate = 2;
    hangAllSessions();

    substate = 3;
    // Waits one trial interval before the run loop reconnects, unless the communicator is being
    // stopped.
    sleepIf(runnable, getTrialInterval());
  }

  protected void doSubrogate(Exception occasion) {
    perror("Exception subrogated during " + state.name + " state.");
    occasion.printStackTrace(err);
  }

  protected void doSubrogateInLive(Exception occasion) {
    subrogated = occasion;
  }

  protected void doGiveUp() {
    substate  = 1;
    // With runnable cleared, the run loop ends after giveup returns.
    runnable  = false;
  }

  protected void doOpenAllSessions() {
    cluster.openAllSessions();
  }

  protected void doCloseAllSessions() {
    cluster.closeAllSessions();
  }

  protected void doHangAllSessions() {
    cluster.hangAllSessions();
  }

  /**
   * Includes the session and opens it if it is openable.
   * A failure to open is reported; the session stays included.
   */
  protected void includeSession(String id, Session session) {
    cluster.includeSession(id, session);

    if (session.isOpenable())
      try {
        session.open();
      }
      catch (Exception e) {
        perror("Can't open", session);
        e.printStackTrace(err);
      }
  }

  protected void excludeSession(Session session) {
    cluster.excludeSession(session);
  }

  public void poolTopic(Topic topic) {
    writer.addElement(topic);
  }

  public void deleteTopic(Topic topic) {
    writer.removeElement(topic);
  }

  public void poolIssue(Issue issue) {
    carrier.addElement(issue);
  }

  protected void doRestartImpl() {
    // Listeners hear of the restart first. Sessions are hung while the state is still LIVE, where
    // that call is accepted, and pending topics and issues are dropped. Only then does the state
    // go back to STARTED, where hangAllSessions would throw.
    informAllListeners(RESTARTING);
    hangAllSessions();

    writer.clear();
    carrier.clear();
    restarting = false;

    setState(STARTED);
  }

  protected void doSubrogateImpl() throws Exception {
    try {
      // Rethrows the stored exception into the I/O loop and clears it even as it propagates, so
      // each subrogated exception is thrown once.
      throw subrogated;
    }
    finally {
      subrogated = null;
    }
  }

  protected String doGetCommunicatorName() {
    String name = properties.getProperty(COMMUNICATOR_NAME);
    return (name != null) ? name : Util.getClassName(this);
  }

  /**
   * An interrupt only cuts the sleep short; callers then recheck runnable.
   */
  protected void sleepIf(boolean test, int millis) {
    if (test)
      try {
        Thread.currentThread().yield();
        Thread.currentThread().sleep(millis);
      }
      catch (InterruptedException e) {}
  }

  protected void clearConnection() {
    clear();
  }

  protected void clear() {
    transport.disconnect();
    writer.clear();
    carrier.clear();
  }

  protected void informAllListeners(final ListenerInformer informer) {
    // A copy is iterated, so a listener may add or remove listeners while being informed. A
    // listener's exception is reported and the remaining listeners are still informed. With three
    // listeners, substate goes -3, -2, -1, 0.
    Vector   listeners = (Vector)this.listeners.clone();
    int      size      = listeners.size();
    // counts up from -size to 0 while informing
    substate = -size;
    for (int i = 0; i < size; i++) {
      final CommunicatorListener  listener = (CommunicatorListener)listeners.elementAt(i);
      try {
        informer.informListener(listener);
      }
      catch (Exception e) {
        perror("Exception occurred during informing listener", listener);
        e.printStackTrace(err);
      }
      substate++;
    }
  }

  protected void perror(String message) {
    Util.perror(err, this, message);
  }

  protected void perror(String message, Object object) {
    Util.perror(err, this, message, object);
  }
}
