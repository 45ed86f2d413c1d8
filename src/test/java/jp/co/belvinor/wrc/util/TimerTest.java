/*
 * Exercises Timer on a private TimerQueue whose error stream is captured. The tests cover one-shot
 * restarts, stopping a repeating timer from its own listener, surviving a failing listener, and
 * restarting the queue after stop; the queue is stopped after each test.
 */
package jp.co.belvinor.wrc.util;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class TimerTest {
  final StringWriter errs = new StringWriter();
  /**
   * Overriding getErr sends listener failures into errs, where the exception test looks for its
   * message.
   */
  final TimerQueue queue = new TimerQueue() {
      public PrintWriter getErr() { return new PrintWriter(errs, true); }
    };

  @After
  public void stopQueue() {
    queue.stop();
  }

  @Test
  public void oneShotFiresOnceAfterTheLastStart() throws Exception {
    AtomicInteger count = new AtomicInteger();
    long[] firedAt = new long[1];
    Timer timer = new Timer(1000, e -> { firedAt[0] = System.currentTimeMillis(); count.incrementAndGet(); });
    long start = System.currentTimeMillis();
    timer.start(queue);
    timer.start(queue, 50);                  // reschedules, not a second timer
    Thread.sleep(400);
    assertEquals(1, count.get());
    // A firing earlier than 1000 ms shows that the later 50 ms start set the time.
    assertTrue(firedAt[0] - start < 1000);
  }

  @Test
  public void repeatingTimerStopsFromInsideItsCallback() throws Exception {
    AtomicInteger count = new AtomicInteger();
    Timer[] timer = new Timer[1];
    timer[0] = new Timer(e -> { if (count.incrementAndGet() == 3) timer[0].stop(); });
    timer[0].setRepeats(true);
    timer[0].start(queue, 10);
    Thread.sleep(300);
    // A count of exactly 3 after 300 ms at a 10 ms delay shows that the stop inside the third call
    // prevented any later firing.
    assertEquals(3, count.get());
  }

  @Test
  public void listenerExceptionIsPrintedAndTheQueueKeepsRunning() throws Exception {
    CountDownLatch later = new CountDownLatch(1);
    new Timer(10, e -> { throw new IllegalStateException("boom"); }).start(queue);
    new Timer(50, e -> later.countDown()).start(queue);
    assertTrue(later.await(2, TimeUnit.SECONDS));
    assertTrue(errs.toString(), errs.toString().contains("boom"));
  }

  @Test
  public void queueRunsAgainAfterStop() throws Exception {
    CountDownLatch[] fired = { new CountDownLatch(1) };
    Timer timer = new Timer(10, e -> fired[0].countDown());
    timer.start(queue);
    assertTrue(fired[0].await(2, TimeUnit.SECONDS));
    queue.stop();
    // A second stop in a row must do no harm, and a start after it must bring the queue back.
    queue.stop();
    fired[0] = new CountDownLatch(1);
    timer.start(queue);
    assertTrue(fired[0].await(2, TimeUnit.SECONDS));
  }
}
