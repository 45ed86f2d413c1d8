/*
 * Elements added during a flush wait in pending for the next flush. removeElement drops every copy
 * from both stages, so an element removed mid-flush is not handed to flushElement later.
 * flushElement runs without the lock and may call back into the queue.
 */
package jp.co.belvinor.wrc.util;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * 二段のキュー: 追加は待ち段へ, フラッシュ時に待ち段を作業段へ移し,
 * ロックを持たずに一つずつ flushElement する (flushElement 中の再入可).
 */
public abstract class DualStagedQueue {
  private final Vector pending = new Vector();
  private final Vector working = new Vector();

  public synchronized void addElement(Object element) {
    pending.addElement(element);
  }

  /**
   * Each loop runs until no copy is left, since the same element may have been added more than
   * once.
   */
  public synchronized void removeElement(Object element) {
    while (pending.removeElement(element));
    while (working.removeElement(element));
  }

  public synchronized void clear() {
    pending.removeAllElements();
    working.removeAllElements();
  }

  protected void flushAllElements() throws Exception {
    synchronized (this) {
      working.addAll(pending);
      pending.removeAllElements();
    }
    // Taking one element per lock lets removeElement and clear act mid-flush; an exception from
    // flushElement ends the loop and leaves the rest in working for the next flush.
    for (;;) {
      Object element;
      synchronized (this) {
        if (working.isEmpty())
          return;
        element = working.remove(0);
      }
      flushElement(element);
    }
  }

  protected abstract void flushElement(Object element) throws Exception;

  protected void perror(PrintWriter err, String message) {
    Util.perror(err, this, message);
  }

  protected void perror(PrintWriter err, String message, Object info) {
    Util.perror(err, this, message, info);
  }
}
