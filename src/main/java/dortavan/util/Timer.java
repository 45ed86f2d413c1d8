/*
 * Schedules timers that notify their ActionListeners after a delay, optionally repeating. All
 * timers share one static Queue, a linked list kept sorted by expiry time through each timer's
 * next field and served by a single daemon thread. When the head timer expires, the queue thread
 * calls post, which starts a new thread running a Poster to deliver the event, then removes the
 * timer and, if it repeats, adds it again at the current time plus delay. The queued flag keeps a
 * second notification thread from starting while one is pending, and cancel clears it so that a
 * pending notification is dropped.
 */
package dortavan.util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

/**
 * 指定の間隔でActionListenerに通知するタイマーです。
 */
public class Timer implements Serializable{

  /**
   * Multicaster chain built by AWTEventMulticaster, null while no listener is registered;
   * transient, so it is not serialized.
   */
  private transient ActionListener listeners;
  private int initialDelay;
  private int delay;
  /**
   * Link to the following timer in the shared queue, null at the tail or when this timer is not
   * queued.
   */
  private volatile Timer next;
  /**
   * Absolute expiry time in milliseconds while queued; set back to 0 on removal.
   */
  private volatile long ttl;
  private boolean repeats = true;
  /**
   * Written only by Queue under its lock; true exactly while this timer is linked into the queue,
   * which is what isRunning reports.
   */
  private volatile boolean running;
  private volatile boolean queued = false;
  private Runnable poster = new Poster();
  private static final Queue queue = new Queue();

  public Timer(int delay, ActionListener listener) {
    this.delay = delay;
    initialDelay = delay;

    addActionListener(listener);
  }//コンストラクタ

  public synchronized void addActionListener(ActionListener l) {
     listeners = AWTEventMulticaster.add(listeners, l); 
  }

  public synchronized void removeActionListener(ActionListener l) {
    listeners = AWTEventMulticaster.remove(listeners, l); 
  }

  protected void processActionEvent(ActionEvent e) {
    if(listeners != null)
      listeners.actionPerformed(e);
  }

  /**
   * A negative delay is rejected before any state changes.
   */
  public void setDelay(int delay) {
    if(delay < 0)
      throw new RuntimeException("Invalid initial delay: " + delay);

    this.delay = delay;

    // A running timer is rescheduled at the current time plus the new delay instead of keeping its
    // old expiry, and any pending notification is dropped.
    if(isRunning()) {
      queue.remove(this);
      cancel();
      queue.add(this, System.currentTimeMillis() + delay);
    }
  }

  public int getDelay() {
    return delay;
  }

  public void setInitialDelay(int initialDelay) {
    if(initialDelay < 0)
      throw new RuntimeException("Invalid initial delay: " + initialDelay);

    this.initialDelay = initialDelay;
    }

  public int getInitialDelay() {
    return initialDelay;
    }

  public void setRepeats(boolean repeats) {
    this.repeats = repeats;
  }

  public boolean isRepeats() {
    return repeats;
  }

  public void start() {
    queue.add(this, System.currentTimeMillis() + initialDelay);
    queue.start();
  }

  public boolean isRunning() {
    return queue.contains(this);
  }

  public boolean isQueued() {
    return queued;
  }

  /**
   * The queue thread itself stops only if no other timer remains queued.
   */
  public void stop() {
    queue.remove(this);
    cancel();
    queue.stop();
  }

  public void restart() {
    stop();
    start();
  }

  /**
   * Synchronized so that two expiries cannot both see queued as false and start two notification
   * threads.
   */
  protected synchronized void post() {
    if(queued == false) {
      queued = true;
      new Thread(poster).start();
    }
  }

  private synchronized void cancel() {
    queued = false;
  }

  private static class Queue implements Runnable {
    private Timer first;
    private volatile boolean running;
    private Thread thread;

    protected Queue() {
    }

    /**
     * Starts at most one thread; a SecurityException from setDaemon is ignored, so the thread
     * still starts.
     */
    protected synchronized void start() {
      if(running == false) {
        Thread thread = new Thread(this, "TimerQueue");

        try {
          thread.setDaemon(true);
        } catch (SecurityException e) {}

        this.thread = thread;
        thread.start();
        running = true;
      }
    }

    /**
     * With timers still queued this does nothing; otherwise notify wakes the waiting run loop so
     * it sees running as false and exits.
     */
    protected synchronized void stop() {
      if(first != null)
        return;
      running = false;
      notify();
    }

    /**
     * Adding a timer that is already queued does nothing. The scan stops at the first timer with a
     * later expiry, so equal expiries keep insertion order: adding at 200 to 100, 200, 300 places
     * it after the existing 200.
     */
    protected synchronized void add(Timer timer, long time) {
      if(timer.running == true)
        return;

      Timer prev = null;
      Timer next = first;

      while(true) {
        if( next == null || next.ttl > time )
          break;

        prev = next;
        next = next.next;
      }

      if(prev == null)
        first = timer;
      else
        prev.next = timer;

      timer.ttl = time;
      timer.next = next;
      timer.running = true;
      notify();
    }

    protected synchronized void remove(Timer timer) {
      if(timer.running == false)
        return;

      Timer prev = null;
      Timer next = first;

      while(true) {
        if(next == null)
          break;

        if(next == timer) {
          if(prev == null)
            first = timer.next;
          else
            prev.next = timer.next;

          timer.ttl = 0;
          timer.next = null;
          timer.running = false;
          break;
        }

        prev = next;
        next = next.next;
      }
    }

    protected synchronized boolean contains(Timer timer) {
      return timer.running;
    }

    /*
     * 期限切れのタイマーを通知し、次の期限まで待機する。
     * スレッドが強制終了された場合は全タイマーの通知待ちを解除する。
     */
     public synchronized void run() {
       try {
         // The thread check lets an older queue thread exit if start has replaced it.
         while(running==true && thread == Thread.currentThread()) {
           long timeToSleep=postExpiredTimers();
           try {
             this.wait(timeToSleep);
           } catch (InterruptedException e) {}
         }
       } catch (ThreadDeath td) {
         running = false;
         for(Timer timer = first; timer != null; timer = timer.next)
           timer.queued = false;
         throw td;
       }
     }

      /**
       * Returns 0 when the queue is empty, so the wait(0) in run blocks until add or stop
       * notifies.
       */
      protected synchronized long postExpiredTimers() {
        do {
          if( first == null )
            return 0;
    
          Timer timer = first;
    
          long currentTime = System.currentTimeMillis();
          long timeToSleep = timer.ttl - currentTime;
          if(timeToSleep<=0){
            try {
              timer.post();
            } catch ( SecurityException e ) {}
    
            remove(timer);
    
            // A one-shot timer is not added again and so stops counting as running.
            if(timer.isRepeats())
              add(timer, currentTime + timer.getDelay());
          }
          // The 1 ms wait releases the lock between expired timers, letting add and remove run.
          try {
            this.wait(1);
          } catch (InterruptedException e) {}
          if(timeToSleep>0)
            return timeToSleep;
          } while (true);
        }

        public synchronized String toString() {
          StringBuffer buf = new StringBuffer();
          buf.append("TimerQueue (");

          Timer timer = first;

          while(true) {
            if(timer == null)
              break;

            buf.append(timer.toString());
  
            timer = timer.next;
  
            if(timer != null)
              buf.append(", ");
          }

          buf.append(")");
          return buf.toString();
        }
      }// queue

  private class Poster implements Runnable, Serializable {
    public void run() {
      // If cancel ran after post but before this thread started, no event is sent.
      if(queued == true) {
        processActionEvent(new ActionEvent(Timer.this, 0, null));
        cancel();
      }
    }

    Timer getTimer() {
      return Timer.this;
    }
  }// poster

}// class timer
