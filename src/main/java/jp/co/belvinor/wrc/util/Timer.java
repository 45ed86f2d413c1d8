/*
 * Once started on a TimerQueue, calls its listener after delay milliseconds, and again every delay
 * milliseconds if repeats is set. start records the queue and schedules the fire time as now plus
 * delay, stop cancels through the last queue used, and the queue calls fire on its own thread.
 */
package jp.co.belvinor.wrc.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * TimerQueue の上で動くタイマー (setRepeats(true) でなければ一度だけ).
 */
public class Timer {
  final ActionListener listener;
  volatile int         delay;
  volatile boolean     repeats;
  volatile TimerQueue  queue;
  long                 when;    // TimerQueue のロック下で使う

  public Timer(ActionListener listener) {
    this(0, listener);
  }

  public Timer(int delay, ActionListener listener) {
    this.delay    = delay;
    this.listener = listener;
  }

  public void setRepeats(boolean repeats) {
    this.repeats = repeats;
  }

  public int getDelay() {
    return delay;
  }

  public void start(TimerQueue queue, int delay) {
    this.delay = delay;
    start(queue);
  }

  /** 動いていれば止めてから delay 後に予定し直す. */
  public void start(TimerQueue queue) {
    // Stopping first removes the timer from the earlier queue, which may differ from the new one.
    stop();
    this.queue = queue;
    queue.schedule(this, System.currentTimeMillis() + delay);
  }

  public void stop() {
    TimerQueue queue = this.queue;
    if (queue != null)
      queue.cancel(this);
  }

  void fire() {
    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
  }
}
