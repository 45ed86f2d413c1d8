/*
 * Keeps pending timers sorted by fire time and runs them on one daemon thread. The thread sleeps
 * until the earliest timer is due, reschedules it if it repeats, and fires it outside the lock.
 */
package jp.co.belvinor.wrc.util;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Timer を発火させるデーモンスレッド (最初の Timer.start で起動, stop() 後も次の start で再起動).
 */
public class TimerQueue {
  private final Vector timers = new Vector();   // when の昇順
  private Thread       runner;

  public PrintWriter getErr() {
    return Util.SYSTEM_ERR;
  }

  public synchronized void stop() {
    // The waiting thread no longer matches runner and leaves its loop; the next schedule starts a
    // new thread.
    runner = null;
    timers.removeAllElements();
    notifyAll();
  }

  synchronized void schedule(Timer timer, long when) {
    timers.removeElement(timer);
    timer.when = when;
    int i = 0;
    // Stepping past equal times keeps timers due at the same moment in the order they were
    // scheduled.
    while (i < timers.size() && ((Timer) timers.elementAt(i)).when <= when)
      i++;
    timers.insertElementAt(timer, i);
    if (runner == null) {
      runner = new Thread(Util.getClassName(this)) {
          public void run() { runTimers(this); }
        };
      runner.setDaemon(true);
      runner.start();
    }
    notifyAll();
  }

  synchronized void cancel(Timer timer) {
    timers.removeElement(timer);
  }

  private void runTimers(Thread self) {
    for (;;) {
      Timer timer = nextTimer(self);
      if (timer == null)
        return;
      try {
        timer.fire();
      }
      catch (Exception e) {
        PrintWriter err = getErr();
        Util.perror(err, this, "Exception occurred in timer", timer);
        e.printStackTrace(err);
      }
    }
  }

  /** 次に発火する Timer を待つ (stop() されたら null). */
  private synchronized Timer nextTimer(Thread self) {
    while (runner == self) {
      // A rest of 0 makes wait block with no timeout until notified.
      long rest = timers.isEmpty() ? 0 : ((Timer) timers.firstElement()).when - System.currentTimeMillis();
      if (! timers.isEmpty() && rest <= 0) {
        Timer timer = (Timer) timers.remove(0);
        if (timer.repeats)
          schedule(timer, System.currentTimeMillis() + timer.delay);
        return timer;
      }
      try {
        wait(rest);
      }
      catch (InterruptedException ignored) {}
    }
    return null;
  }
}
