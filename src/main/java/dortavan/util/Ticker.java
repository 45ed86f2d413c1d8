/*
 * Sends periodic ticks from one static timer to the registered Tickable objects. It also keeps a
 * tick counter that wraps at twice the combined cycle of the configured counts. start has to come
 * before stop, since stop calls timer.stop, and calling start again stops the running instance
 * first. Changes to the listener list and the counter happen under LOCK, and isDown turns the
 * shared counter into alternating states.
 */
package dortavan.util;

import dortavan.beans.Dortavan;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * <pre>
 * 登録されたTickableに一定間隔でティックを配信します。
 * 各カウントの最小公倍数の2倍を1サイクルとして、ティック数を数えます。
 * </pre>
 */
public class Ticker {

  private static volatile Ticker ticker;
  private static volatile Timer timer;
  private static final Tickables tickables=new Tickables();

  /**
   * A shared lock taken from an anonymous AWT component's tree lock.
   */
  private static final Object LOCK=new Component(){}.getTreeLock(); 

  private static volatile int unit;
  private static volatile int[] counts;
  private static volatile int cycle;
  private static volatile int tick;
  private static volatile boolean ticking;

  static public void start(int unit,int[] ticks) {
    synchronized(Ticker.LOCK) {
      if(ticker!=null) {
        // Stopping also removes every registered tickable, so a restart begins with none.
        stop();
        ticker =null;
        timer=null;
      }
      ticker = new Ticker(unit,ticks);
    }
  }

  static public void stop() {
    synchronized(Ticker.LOCK) {
      tickables.removeAllElements();
      timer.stop();
    }
  }

  static public void addTickable(Tickable tickable) {
    synchronized(Ticker.LOCK) {
      if(!tickables.contains(tickable))
        tickables.addElement(tickable);
    }
  }
  static public void removeTickable(Tickable tickable) {
    synchronized(Ticker.LOCK) {
      tickables.removeElement(tickable);
    }
  }

  /*
   * 指定カウントの間隔で交互に切り替わる状態を返す。カウントが無い場合はtrue。
   */
  static public boolean isDown(int countNo) {
    // For counts[0]=5, ticks 0 to 4 give false and ticks 5 to 9 give true.
    return (counts != null && counts.length > countNo
      && counts[countNo] > 0)
      ? ((tick / counts[countNo]) & 1) != 0
      : true;
  }

  static public boolean isTicking() {
    return ticking;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(super.toString());

    buf.append("[unit=").append(unit).append(',');
    if(counts != null)
      for(int i=0;i<counts.length;) {
        buf.append(i).append('=').append(counts[i]).append(',');
        i++;
      }
    buf.append("cycle=").append(cycle)
       .append(",tick=").append(tick).append(']');
    return buf.toString();
  }

  private static int LCM(int[] counts) {
    int cycle = 0;
    
    if(counts != null) {
      if(counts.length != 0) {
        cycle = counts[0];
        // Combines counts[0] with each of the other counts using Dortavan.LCM.
        for (int i=counts.length-1;i> 0;) {
          cycle = Dortavan.LCM(cycle,counts[i--]);
        }
      }
    }
    return cycle;
  }

  // Singleton pattern
  private Ticker(int unit,int[] counts) {
    Ticker.unit = unit;
    Ticker.counts = counts;
    // Doubling makes the cycle a whole even number of periods for each count, so for {2,3} the
    // cycle of 12 is 6 and 4 periods and isDown does not skip a phase at wraparound.
    Ticker.cycle = LCM(counts) * 2;
    Ticker.timer = new Timer(unit,
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          tickables.tick();
        }
      }
    );
    Ticker.timer.start();
  }

  private static class Tickables extends Vector {
    Tickables(){}
    void tick() {
      synchronized (Ticker.LOCK) {
        // With no counts the cycle is 0, so tick stays at 0.
        if(cycle>0) tick =(tick+1)%cycle;
        ticking = true;
        // A tickable that throws is logged and the rest still receive the tick; ticking stays true
        // for the whole delivery.
        for(int i=0;i<elementCount;) {
          try {
            ((Tickable)elementData[i]).tick();
          } catch (Exception ex) {
            System.err.println("Exception occurred during distributing tick.");
            ex.printStackTrace();
          }
          i++;
        }
        ticking = false;
      }
    }
  }
}// Ticker
