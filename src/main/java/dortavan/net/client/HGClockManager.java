package dortavan.net.client;

import dortavan.net.client.debug.HGDebug;
import dortavan.util.DTime;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.belvinor.wrc.net.gnp.GNPDataTime;

/**
 * It keeps the difference to the clock of the application server.
 * The main feature of this class is adjusting the time. 
 */
public class HGClockManager {

  private static HGClockManager instance = null;

  DTime timeDifference = DTime.instance();
  /**
   * Calendar in a zero offset time zone, used for GNPDataTime conversions.
   */
  private static Calendar calendar;
  private int  interval = 1000;
  /**
   * Singleton pattern
   */
  private HGClockManager() {
    String[] ids = TimeZone.getAvailableIDs(0);
    if (ids.length == 0) {
      System.err.println("fatal error at HGTime.getCurrentTime() by TimeZone.getAvailableIDs(0) == 0");
    }
    String id = ids[0];

    TimeZone zone = new SimpleTimeZone(0, id);
    calendar = new GregorianCalendar(zone);
  }

  /**
   * Singleton pattern
   * @return HGClockManager  return the HGClockManager instance
   */
  public static HGClockManager instance() {
    if (instance == null) {
      instance = new HGClockManager();
    }
    return instance;
  }

  /**
   * This method calculates the difference of the two specified times.
   * @param fTime The Before time.
   * @param lTime The After time.
   * @return lTime minus fTime in milliseconds
   */
  public long subtract(GNPDataTime fTime, GNPDataTime lTime) {
    if (HGDebug.isLogicLog) {
      HGDebug.logicLog("(HGClockManager.subtract) Start!");
    }
    calendar.set(
        (fTime.sec   >> 26) + 1990,
        (fTime.sec   >> 22) & 0x0000000f,
        ((fTime.sec  >> 17) & 0x0000001f) + 1,
        (fTime.sec   >> 12) & 0x0000001f,
        (fTime.sec   >> 6)  & 0x0000003f,
        (fTime.sec  ) & 0x0000003f);
    calendar.set(Calendar.MILLISECOND, fTime.aux & 0x000003ff);
    long f = calendar.getTime().getTime();

    calendar.set(
        (lTime.sec   >> 26) + 1990,
        (lTime.sec   >> 22)       & 0x0000000f,
        ((lTime.sec  >> 17) & 0x0000001f) + 1,
        (lTime.sec   >> 12) & 0x0000001f, // hour
        (lTime.sec   >> 6)  & 0x0000003f, // minute
        (lTime.sec   ) & 0x0000003f);   // seconds
    calendar.set(Calendar.MILLISECOND, lTime.aux & 0x000003ff);
    long l = calendar.getTime().getTime();

    if (HGDebug.isLogicLog) {
      HGDebug.logicLog("(HGClockManager.subtract) End!");
    }
    return l - f;
  }

  /**
   * Registers the clock difference calculated from an echo exchange.<BR>
   * 
   * @param sendedTime for echo data
   * @param receivedTime for echo data
   */
  public void regist(GNPDataTime sendedTime,
                     GNPDataTime receivedTime) {
    if (HGDebug.isLogicLog) {
      HGDebug.logicLog("(HGClockManager.regist)差分計算開始");
    }
    
    // PingReplyの経過時間＝delay/2
    // (往復の速度が対称であると仮定する)

    GNPDataTime types_net_dataTime_Current = new GNPDataTime();

    // PingReplyの経過時間を求める
    long delay = (subtract(sendedTime, types_net_dataTime_Current)) / 2;

    if ((HGDebug.debugLevel != 0)  &&  (HGDebug.debugLevel >= 3)) {
      HGDebug.println(3, "差分ミリ秒／２：" + delay);
    }
    // 差分実行
    if (delay >= 0  &&  delay < interval) {
      GNPDataTime addedTime =
          getTimeIsAddedMilliseconds(sendedTime, delay);
      if (addedTime == null) {
        System.err.println("(HGClockManager.regist)差分追加失敗");
        if (HGDebug.isWarnning) {
          HGDebug.warnning("(HGClockManager.regist)差分追加失敗");
        }
        return;
      }

      // 差分実行
      long tmp = subtract(addedTime, receivedTime);

      long seconds = tmp / 1000;
      long milliseconds = tmp % 1000;
      if (timeDifference.differentSeconds != seconds ||
          timeDifference.differentMilliseconds != milliseconds) {
        timeDifference.differentSeconds = (int)seconds;
        timeDifference.differentMilliseconds = (int)milliseconds;
        dump();
      } else {
        if (HGDebug.isLogicLog) {
          HGDebug.logicLog("(HGClockManager.regist)" +
                           "差分："+ timeDifference.differentSeconds +
                           "." + timeDifference.differentMilliseconds +
                           "のため格納しません");
        }
      }
    } else {
      if (HGDebug.isWarnning) {
        HGDebug.warnning("(HGClockManager.regist)" +
            "send echo and recv its reply take too much time (" +
            delay + " msec).");
      }
    }

    if (HGDebug.isLogicLog) {
      HGDebug.logicLog("(HGClockManager.regist)差分計算完了");
    }
  }

  /**
   * 指定したGNPDataTime型の時間に任意のミリ秒を加えます。
   * @param fDataTime 加算対象のGNPデータタイム
   * @param milliseconds 加えるミリ秒数
   */
  private GNPDataTime getTimeIsAddedMilliseconds(GNPDataTime fDataTime,
      long milliseconds) {
    calendar.set((fDataTime.sec  >> 26) + 1990,
        (fDataTime.sec  >> 22)       & 0x0000000f,
        ((fDataTime.sec >> 17) & 0x0000001f) + 1,
        (fDataTime.sec  >> 12) & 0x0000001f, // hour
        (fDataTime.sec  >> 6)  & 0x0000003f, // minute
        (fDataTime.sec  ) & 0x0000003f); // sec

    calendar.set(Calendar.MILLISECOND,
        fDataTime.aux & 0x000003ff);
    calendar.add(Calendar.MILLISECOND, (int) milliseconds);

    return new GNPDataTime(calendar.getTime().getTime());
  }

  /**
   * To put data on log of debug here.
   */
  public void dump() {
    if (HGDebug.isDataLog) {
      HGDebug.dataLog("\t(HGTime.dump)<sec:" + DTime.differentSeconds + 
                      ",msec:" + DTime.differentMilliseconds + ">");
    }
  }
}
