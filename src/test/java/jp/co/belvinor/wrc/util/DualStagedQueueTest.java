/*
 * Tests DualStagedQueue through Recorder, whose flushElement logs each element and may run a hook
 * or throw on chosen ones. The tests pin down flush order, additions and removals made mid-flush,
 * how an exception ends a flush, and adds made from other threads.
 */
package jp.co.belvinor.wrc.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DualStagedQueueTest {

  /** Records flushed elements; "hook" runs inside flushElement. */
  static class Recorder extends DualStagedQueue {
    final List<Object> flushed = new ArrayList<>();
    Runnable hook;
    Exception toThrow;

    protected void flushElement(Object element) throws Exception {
      flushed.add(element);
      if (hook != null && "a".equals(element))
        hook.run();
      if (toThrow != null && "b".equals(element))
        throw toThrow;
    }

    /**
     * Clears the log first, so each call returns only what that one flushAllElements passed on.
     */
    List<Object> flush() throws Exception {
      flushed.clear();
      flushAllElements();
      return new ArrayList<>(flushed);
    }
  }

  @Test
  public void flushesInOrderKeepingDuplicates() throws Exception {
    Recorder q = new Recorder();
    q.addElement("b");
    q.addElement("a");
    q.addElement("b");
    assertEquals(List.of("b", "a", "b"), q.flush());
    // A flush empties the queue, so a second flush passes on nothing.
    assertEquals(List.of(), q.flush());
  }

  @Test
  public void reentrantAddGoesToNextFlushAndReentrantRemoveDropsWorkingElement() throws Exception {
    Recorder q = new Recorder();
    // The hook fires while "a" is flushed. "c", added but not yet flushed, is removed from the
    // running flush, and "x" waits for the next one.
    q.hook = () -> { q.addElement("x"); q.removeElement("c"); };
    q.addElement("a");
    q.addElement("c");
    q.addElement("d");
    assertEquals(List.of("a", "d"), q.flush());
    q.hook = null;
    assertEquals(List.of("x"), q.flush());
  }

  @Test
  public void firstExceptionPropagatesAndStopsTheFlush() throws Exception {
    Recorder q = new Recorder();
    q.toThrow = new java.io.IOException("socket closed");
    q.addElement("b");
    q.addElement("b");
    q.addElement("c");
    try {
      q.flush();
      fail("exception expected");
    }
    catch (java.io.IOException e) {
      assertSame(q.toThrow, e);
    }
    // The log is read directly because flush() threw before copying it; only the first "b" got
    // through.
    assertEquals(List.of("b"), q.flushed);
  }

  @Test
  public void otherThreadsCanAddWhileAnElementIsFlushed() throws Exception {
    Recorder q = new Recorder();
    Thread adder = new Thread(() -> q.addElement("y"));
    q.hook = () -> {
      adder.start();
      try { adder.join(2000); } catch (InterruptedException e) {}
      assertFalse("addElement blocked by flush", adder.isAlive());
    };
    q.addElement("a");
    assertEquals(List.of("a"), q.flush());
    assertEquals(List.of("y"), q.flush());
  }
}
