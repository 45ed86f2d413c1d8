/*
 * Keeps a list of DListeners with no duplicates and forwards every executed event to each of them.
 * It is itself a DListener, so one support object can be registered inside another.
 */
package dortavan.beans;

import java.util.Vector;

public class DListenerSupport implements DListener {
  private Vector listeners = new Vector(1);

  public synchronized void addDListener(DListener l) {
    if (!listeners.contains(l)) {
      listeners.addElement(l);
    }
  }

  public synchronized void removeDListener(DListener l) {
    listeners.removeElement(l);
  }

  public synchronized Vector getDListeners() {
    return listeners;
  }

  /**
   * notify methods
   */
  public void executed(DEvent event) {
    // EventをシンクロナイズドなVectorに登録して、
    // 発生型のEventを発行したbeanへ通知を行う
    Vector l;
    synchronized (this) {
      // Notification runs on a copy taken under the lock, so listeners added or removed meanwhile
      // don't disturb this pass.
      l = (Vector) listeners.clone();
    }
    // 登録の逆順に通知する
    int i = l.size();
    while (i-- > 0) {
      ((DListener) l.elementAt(i)).executed(event);
    }
  }
}
