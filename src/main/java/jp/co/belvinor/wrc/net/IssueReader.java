/*
 * Runs a daemon thread that reads issues from the Communicator one after another, stamps the time
 * of each read, and hands each issue to the session named by its key. A failed read suspends the
 * loop and passes the exception to the Communicator. Reading restarts only after resume(), and
 * stop() ends the thread and waits for it. The volatile flags runnable and suspended are shared
 * between callers and the reader thread.
 */
package jp.co.belvinor.wrc.net;

import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.Util;

import org.apache.log4j.Logger;

public class IssueReader {
    private static final Logger LOGGER = Logger.getLogger(IssueReader.class);

  /**
   * Suffix counter that makes each reader thread's name distinct.
   */
  protected static volatile          int count = 0;

      protected final        Communicator comm;
          /**
           * Progress bits are 1 started, 2 thread running, 4 exception passed on, 8 waiting to
           * resume, 16 issue read, 32 time stamped, 64 session found and 128 session missing. Bits
           * 8 and up hold the count for the current pass, and -1 means the loop ended normally.
           */
          protected volatile int          substate;
          protected volatile Thread       runner;
          protected volatile boolean      runnable;
          protected volatile boolean      suspended;

          protected volatile long         timestamp;

  public IssueReader(Communicator comm) {
    this.comm = comm;
  }

  /**
   * Only one runner is allowed at a time. The thread's finally block clears runner, so start()
   * works again once the previous thread has ended. With newSuspended true, the thread's first
   * readIssues() returns at once and the thread then waits in awaitResumed().
   */
  public synchronized void start(boolean newSuspended) {
      Thread myrunner = this.runner;
      if (myrunner != null) {
    	  throw new IllegalThreadStateException(myrunner.getName() + " has already been running.");
      }
      String name = Util.getClassName(this) + '#' + (count++);
      runnable = true;
      suspended = newSuspended;
      myrunner = this.runner = createReaderThread(name);
      myrunner.setDaemon(true);
      myrunner.start();
      substate |= (1 << 0);
  }
  public synchronized void resume() {
    suspended = false;
    notify();
  }
  /**
   * Joining from the reader thread would wait on itself forever, hence the check. Clearing
   * runnable before resume() makes the woken thread leave both loops, and join returns once any
   * read in progress has returned.
   */
  public void stop() {
      Thread myrunner = runner;
      if (myrunner == Thread.currentThread()) {
    	  throw new IllegalThreadStateException("Illegal method invokation by issue-reader: stop()");
      }
      runnable = false;
      if (myrunner != null) {
	  resume();
	  try {
	      myrunner.join();
	  } catch (InterruptedException e) {
	      perror(comm.err, "Exception occurred during joining to issue-reader.");
	      e.printStackTrace(comm.err);
	  }
      }
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Util.getClassName(this));
    sb.append('@');
    sb.append(hashCode());
    sb.append("[substate=");
    sb.append(substate);
    sb.append(",runnable=");
    sb.append(runnable);
    sb.append(",suspended=");
    sb.append(suspended);
    sb.append(",runner=");
    sb.append(runner);
    sb.append(",timestamp=");
    sb.append(timestamp);
    sb.append(']');
    return String.valueOf(sb);
  }

  protected Thread createReaderThread(String name) {
    return
        new Thread(name) {

          public void run() {
	    long counter = 0;
	    try {
	        substate |= (1 << 1);
	        while (runnable) {
	            try {
	                readIssues();
	            } catch (Exception e) {
	                extraditeException(e);
	            }
	            awaitResumed();
	        }
	        // The finally block below clears runner even if an Error escapes the loop.
	        substate = -1;
            } finally {
              runnable = false;
              runner = null;
	    }
          }

        };
  }
  protected void readIssues() throws IOException {
    int counter = 0;
    while (runnable && ! suspended) {
      // Keeps bits 0-3, clears the per-issue bits 4-7 and puts the pass count above them; for
      // example, counter 2 with substate 3 gives 0x203.
      substate = (counter << 8) | (substate & 0xf);
      Issue issue = comm.doReadIssue();
      substate |= (1 << 4);
      timestamp = System.currentTimeMillis();
      substate |= (1 << 5);
      arrangeIssue(issue);
      counter++;
    }
  }
  /**
   * Suspending first makes run() wait after this returns instead of retrying the read at once. If
   * subrogate itself throws, the original exception is logged as info.
   */
  protected void extraditeException(Exception e) {
      try {
	  substate |= (1 << 2);
	  suspended = true;
	  comm.subrogate(e);
      } catch (Exception ex) {
	  perror(comm.err, "Exception occurred during extraditing an exception", e);
	  ex.printStackTrace(comm.err);
      }
  }
  /**
   * Waits on the same monitor that resume() notifies, rechecks both flags after each wakeup and
   * ignores interrupts.
   */
  protected synchronized void awaitResumed() {
    while (runnable && suspended) {
      try {
        substate |= (1 << 3);
        wait();
      } catch (InterruptedException ignored) {
      }
    }
  }

  /**
   * Issues with an unknown session key are logged and dropped. Any exception here is logged, so
   * the read loop keeps going.
   */
  protected void arrangeIssue(Issue issue) {
      try {
	  Session session = comm.getSession(issue.getSessionKey());
	  if (session != null) {
	      substate |= (1 << 6);
	      issue.destinate(session.getTopic(issue.getTopicKey()));
	      session.arrangeIssue(issue);
	  } else {
	      substate |= (1 << 7);
	      perror(comm.err, "Can't find session for issue", issue);
	  }
      } catch (Exception e) {
	  perror(comm.err, "Exception occurred during arranging issue", issue);
	  e.printStackTrace(comm.err);
      }
  }

  protected void perror(PrintWriter err, String message) {
    Util.perror(err, this, message);
  }
  protected void perror(PrintWriter err, String message, Object info) {
    Util.perror(err, this, message, info);
  }

}
