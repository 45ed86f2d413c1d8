/*
 * Keeps a client-side buffer of trend samples, one series per trend slot, and keeps it in line
 * with the time range the server has stored. A shared ring of slot times (bufferedTime and
 * timeLag, bounded by head and tail) runs in step with each DTrendDataObject's own buffer, so the
 * value at offset k from head in every object belongs to ring slot head+k. Session callbacks drive
 * the flow: notifySelectTimeDataSet fixes the server range and then requests real-time data,
 * notifyRealTimeDataSet appends one sample per period, and isExistData requests missing history,
 * which notifyHistoricalTimeDataSet merges at either end of the ring. Listeners are told of range
 * and model changes, and the getVisible and cursor methods read slices back for drawing.
 * setMaxElementNumber, setTrendGraph and setSession must run before the callbacks, because the
 * array, the graph and the session are used without null checks.
 */
package dortavan.net.client;

import dortavan.beans.DModelLink;
import dortavan.beans.trend.DTrendGraph;
import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Topic;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;
import jp.co.belvinor.wrc.net.gnp.GNPSessionListener;

public class DTrendModel implements GNPSessionListener {
	/**
	 * Selects how notifySelectTimeDataSet picks the begin time when several start times arrive.
	 * OLDEST_IS_OLDEST keeps the smallest one and NEWEST_IS_OLDEST keeps the largest.
	 */
	public static final int NEWEST_IS_OLDEST = 1;
	public static final int OLDEST_IS_OLDEST = 2;

	// constant data(capacity)
	protected int BUFFER_SIZE = 600;
	/**
	 * Number of extra periods isExistData requests on each side of the visible window. Both this
	 * field and BUFFER_SIZE (the ring capacity) are instance fields, so a subclass initializer can
	 * change them.
	 */
	protected int CASH_SIZE = 150;

	/**
	 * Unit codes used when sending queries (only UNIT_SECOND is sent here) and when decoding the
	 * unit in checkPeriod. Because they are final and initialized with constants, they are valid
	 * switch labels.
	 */
	public final int UNIT_YEAR = 0;
	public final int UNIT_MONTH = 1;
	public final int UNIT_DAY = 2;
	public final int UNIT_HOUR = 3;
	public final int UNIT_MINUTE = 4;
	public final int UNIT_SECOND = 5;
	public final int UNIT_MILLISECOND = 6;

	/**
	 * Session that queries go through. setSession registers this model as its listener.
	 */
	protected DClientSession session;
	/**
	 * TrendListener objects. addTrendListener keeps them free of duplicates, and every fire method
	 * walks them in insertion order.
	 */
	protected Vector listeners = new Vector();

	/**
	 * Indexed by trend slot number, with length maxElementNumber once setMaxElementNumber has run.
	 * Null slots are skipped by every loop.
	 */
	protected DTrendDataObject[] trendDataObjects;

	protected final DTrendAgent agent;
	protected DTrendGraph trendGraph;

	/**
	 * Time of the newest sample handled, or -1 when none. getCurrentTime falls back to the ring
	 * when it is -1.
	 */
	protected long currentTime;
	/**
	 * Origin of the sampling grid. Every sample time is snapped to bufferingStartTimeOnServer plus
	 * a whole number of periods.
	 */
	protected long bufferingStartTimeOnServer;
	/**
	 * Ring of sample times. head indexes the oldest slot and tail the next free slot, and head ==
	 * tail == 0 marks the ring as empty. When a write makes tail meet head, head moves on one
	 * slot, so the ring holds at most BUFFER_SIZE - 1 samples and is never empty with both indices
	 * at 0.
	 */
	protected long[] bufferedTime;
	/**
	 * Per-slot offset of the real sample time from its grid time. getVisibleTime adds it back.
	 */
	protected long[] timeLag;
	protected int head;
	protected int tail;
	/**
	 * Capacity of the slot array. The array itself is created only by setMaxElementNumber.
	 */
	protected int maxElementNumber = 16;

	// real time tag buffering
	protected int[] converter;
	/**
	 * The converter field above maps each trend slot to its tag index in the last real-time tag
	 * list, or to -1. requestingHistorical is true from sending a historical query until its reply
	 * or a session close, and while it is set isExistData sends nothing.
	 */
	protected boolean requestingHistorical;

	/**
	 * True while the view follows the newest data. notifySelectTimeDataSet then jumps the view to
	 * the end.
	 */
	protected boolean updating = true;
	/**
	 * beginOnServer and endOnServer bound the range the server holds. visibleEnd is the right edge
	 * the view was last moved to.
	 */
	protected long beginOnServer;
	protected long endOnServer;
	protected long visibleEnd;
	protected int realTimeTagNumber;
	protected boolean showingGraph;
	/**
	 * Tolerance for real-time samples: a sample counts as on time when it lies at most minPeriod/2
	 * (2500 ms by default) from its grid boundary.
	 */
	protected long minPeriod = 5000;
	/**
	 * prevTime is the raw arrival time of the last real-time sample, or -1 before the first one.
	 * prevValueList holds that sample's values.
	 */
	protected long prevTime = -1;
	protected Enumeration prevValueList = null;
	protected int oldestTimeType = OLDEST_IS_OLDEST;
	/**
	 * Number of periods the server keeps. Once the stored span grows past it,
	 * notifyRealTimeDataSet slides beginOnServer forward.
	 */
	protected int bufferSize = 172800;

	/**
	 * Allocates only the time ring. trendDataObjects stays null until setMaxElementNumber runs.
	 */
	public DTrendModel(DTrendAgent agent) {
		this.agent = agent;
		// buffer allocation
		bufferedTime = new long[BUFFER_SIZE];
		timeLag = new long[BUFFER_SIZE];
		head = 0;
		tail = 0;
		currentTime = -1;
	}

	public DTrendAgent getDTrendAgent() {
		return agent;
	}

	/**
	 * Duplicates are detected with Vector.contains, which uses equals.
	 */
	public void addTrendListener(TrendListener l) {
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}
	
	public void removeTrendListener(TrendListener l) {
		listeners.removeElement(l);
	}

	 /**
	  * DTrendDataObjectの配列の最大要素数を設定する
	  * @param	number	要素数
	  */
	public void setMaxElementNumber(int number) {
		// Replaces the whole array, which drops every existing data object. converter is sized
		// from maxElementNumber when the next tag list arrives.
		maxElementNumber = number;
		trendDataObjects = new DTrendDataObject[maxElementNumber];
	}

    /**
     * number must lie below maxElementNumber, or the array store throws. A null link stores null
     * in that slot and returns null.
     */
    public DTrendDataObject generateDTrendDataObject(int number, DModelLink dModelLink) {
		this.showingGraph = true;

		trendDataObjects[number] = doGenerateDTrendDataObject(dModelLink);
		if (trendDataObjects[number] != null) {
			// Matches the object's buffer capacity to the time ring, so indexes taken relative to
			// head fit both.
			trendDataObjects[number].setBufferSize(BUFFER_SIZE);
		}
		return trendDataObjects[number];
	}

	/**
	 * DModelLinkのTypeID, InstanceID, AttrIDからDTrendDataObjectの生成
	 * @param dModelLink
	 * @return DTrendDataObject
	 */
	protected DTrendDataObject doGenerateDTrendDataObject(DModelLink dModelLink) {
		if (dModelLink == null) {
			return null;
		}
		return new DTrendDataObject(dModelLink.getTypeId(), dModelLink.getInstanceId(), dModelLink.getAttrId());
	}

	/**
	 * Empties the slots and resets all time bookkeeping, including prevTime, so the next real-time
	 * sample starts over from endOnServer. The session, listeners, converter and
	 * requestingHistorical stay as they are.
	 */
	public void deleteDTrendDataObject() {
		if (Debug.trend){DMsg.info(true, "[DTrendModel.deleteDTrendDataObject] "
								+ "バッファリング用オブジェクトを削除します.");}
		if (trendDataObjects != null) {
			for (int i = 0; i < trendDataObjects.length; ++i) {
				trendDataObjects[i] = null;
			}
		}
		head = tail = 0;
		currentTime = -1;
		bufferingStartTimeOnServer = 0;
		beginOnServer = 0;
		endOnServer = 0;
		visibleEnd = 0;
		updating = true;
		showingGraph = false;
		prevTime = -1;
	}

    public DTrendDataObject getDTrendDataObject(int no) {
    	// Any index outside the array, negative or too large, yields null instead of an exception.
    	try {
			return trendDataObjects[no];
    	} catch (ArrayIndexOutOfBoundsException e) {
			return null;
    	}
    }

	/**
	 * Detaches from the previous session first, so the model listens to one session at a time.
	 * session must not be null.
	 */
	public void setSession(DClientSession session) {
		clearSession();
		this.session = session;
		this.session.addSessionListener(this);
	}

	public void clearSession() {

		if (session != null) {
			session.removeSessionListener(this);
			session = null;
		}
	}

	/**
	 * サーババッファサイズを設定する
	 *
	 * @param	msize	サーババッファサイズ
	 */
	public void setServerBufferSize(int msize) {
		// Counted in periods, not milliseconds, because notifyRealTimeDataSet compares it with
		// (currentTime - beginOnServer) / period + 1.
		bufferSize = msize;
	}

	public int getServerBufferSize() {
		return bufferSize;
	}

	public void resetBuffer() {
		// Old times stay in bufferedTime, but head == tail == 0 makes them unreachable. Each data
		// object is emptied too, so both sides restart at offset 0.
		head = tail = 0;
		for (int i = 0; i < maxElementNumber; i++) {
			if (trendDataObjects[i] != null) {
				trendDataObjects[i].resetBuffer();
			}
		}
	}

	public void setOldestTimeType(int type) {
		oldestTimeType = type;
	}

	public int getOldestTimeType() {
		return oldestTimeType;
	}

	/**
	 * True until currentTime passes the visible right edge. Example: visibleBegin 1000000 and
	 * visible period 60000 give an edge of 1060000, so 1060000 returns true and 1065000 returns
	 * false.
	 */
	public boolean isUpdating() {
		long visibleBegin = trendGraph.getVisibleBegin();
		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

		if (currentTime > (visibleBegin + visiblePeriod))
			return false;
		else
			return true;
	}

	public void resetVisibleEnd() {
		visibleEnd = endOnServer;
	}

	public long getVisibleEnd() {
		return visibleEnd;
	}

	/**
	 * Returns true when the ring already covers the visible window or nothing is left to fetch. It
	 * returns false when a request is pending, when the period is invalid, or when this call has
	 * just sent a historical query whose reply comes to notifyHistoricalTimeDataSet.
	 */
	public boolean isExistData() {

		if (requestingHistorical == true) return false;

		long period = trendGraph.getPeriod();
		long visibleBegin = trendGraph.getVisibleBegin();
		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

		// Widens the window by one period on each side where the server holds at least that much
		// beyond it. Example: period 10000, visibleBegin 500000 and beginOnServer 480000 give a
		// gap of 20000, so the window starts at 490000.
		if (visibleBegin - beginOnServer >= period) {
			visibleBegin -= period;
			visiblePeriod += period;
		}
		if (endOnServer - (visibleBegin + visiblePeriod) >= period) {
			visiblePeriod += period;
		}

		long	begin;

		int	count = 0;
		int	forwardCash = 0, backCash = 0;
		int	requestBeginStep = 0;
		int requestEndStep = 0;

		// Checked before any division by period below.
		if (period <= 0) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.isExistData] "
									+ "収集周期が未設定,もしくは負です.");}
			return false;
		}

		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] head : " + head);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] tail : " + tail);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] bufferedTime[head] : " + bufferedTime[head]);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] bufferedTime[tail] : "
								+ bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] visibleBegin : " + visibleBegin);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] visiblePeriod : " + visiblePeriod);}

		// Chooses one of four cases. If the ring is empty or does not touch the window, the ring
		// is reset and the whole window is requested with a margin on both sides. If the window
		// starts before the oldest slot, only that older part is requested. If the window is fully
		// covered, nothing is requested. Otherwise the part after the newest slot is requested.
		if (	((head == 0) && (tail == 0))
			||	(bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < visibleBegin)
			||	((visibleBegin + visiblePeriod) < bufferedTime[head]))
		{	// バッファリングしたデータと不連続
			if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] request all data.");}
			begin = visibleBegin;
			count = (int)(visiblePeriod / period);
			forwardCash = CASH_SIZE;
			backCash = CASH_SIZE;
			resetBuffer();
		}
		else if (visibleBegin < bufferedTime[head]) 
		{	// 過去のデータを要求
			if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] request old data.");}
			begin = visibleBegin;
			// Example: oldest slot 600000, visibleBegin 540000 and period 10000 give count 6,
			// covering 540000 to 590000.
			count = (int)((bufferedTime[head] - visibleBegin) / period);
			forwardCash = CASH_SIZE;
			backCash = 0;
		}
		else if ((visibleBegin + visiblePeriod) <= bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) {	// データはすべて存在する
			if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] no request.");}
			return true;
		}
		else {	// 新しいデータを要求
			if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] request new data.");}
			// Starts one period after the newest slot. Example: newest 700000, right edge 750000
			// and period 10000 give begin 710000 and count 5.
			begin = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] + period;
			count = (int)((visibleBegin + visiblePeriod
								- bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) / period);
			forwardCash = 0;
			backCash = CASH_SIZE;
		}

		// Clips the start to the server range. When begin falls before beginOnServer, the leading
		// steps are dropped and no forward margin is kept. Otherwise the forward margin is capped
		// at the periods available. Example: beginOnServer 100000, begin 130000 and period 10000
		// give endStep 3, so forwardCash drops from 150 to 3.
		if (begin < beginOnServer) {
			count -= (int)((beginOnServer - begin) / period);
			begin = beginOnServer;
			forwardCash = 0;
		} else {
			int endStep = (int)((begin - beginOnServer) / period);
			if (!(forwardCash <= endStep))
				forwardCash = endStep;
		}

		// The last requested time is begin + (count - 1) * period. If it reaches endOnServer, the
		// excess steps and both margins are dropped. Example: begin 710000, count 5, period 10000
		// and endOnServer 730000 give count 3. Otherwise the back margin is capped at the periods
		// left after the last time.
		if (endOnServer <= (begin + (count - 1) * period)) {
			count -= (int)((begin + (count - 1) * period - endOnServer) / period);
			forwardCash = 0;
			backCash = 0;
		} else {
			int endStep = (int)((endOnServer - begin - (count - 1) * period) / period);
			if (!(backCash <= endStep))
				backCash = endStep;
		}	

		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] currentTime : " + currentTime + " ("
								+ new Date(currentTime) + ")");}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] endOnServer : " + endOnServer);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] begin : " + begin);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] count : " + count);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] forwardCash : " + forwardCash);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] backCash : " + backCash);}

		// Clipping can leave nothing to request, for example when the window lies wholly outside
		// the server range.
		if (count < 1)
		{
			if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] request data number is 0.");}
			return true;
		}

		// The query starts forwardCash periods before begin. Setting the zone after the time keeps
		// the same instant and reads its fields in UTC, and the month gets + 1 because Calendar
		// months start at 0. The period is sent in whole seconds, so 1500 ms becomes 1.
		Calendar calendar = Calendar.getInstance();
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] requestBeginTime : "
								+ (begin - forwardCash * period)
								+ " ("
								+ new Date(begin - forwardCash * period)
								+ ")");}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.isExistData] requestEndTime : "
								+ (begin - forwardCash * period + (forwardCash + count + backCash - 1) * period)
								+ " ("
								+ new Date(begin - forwardCash * period + (forwardCash + count + backCash - 1) * period)
								+ ")");}
		calendar.setTime(new Date(begin - forwardCash * period));
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		pleaseSendQueryForHistoricalTrend(
			calendar.get(Calendar.YEAR)
			,calendar.get(Calendar.MONTH) + 1
			,calendar.get(Calendar.DAY_OF_MONTH)
			,calendar.get(Calendar.HOUR_OF_DAY)
			,calendar.get(Calendar.MINUTE)
			,calendar.get(Calendar.SECOND)
			,calendar.get(Calendar.MILLISECOND)
			,(int)(period / 1000)
			,UNIT_SECOND
			,forwardCash + count + backCash);
		// The data arrives later, so callers must not yet read the window.
		return false;
	}

	public void pleaseSendQueryForHistoricalTrend(
			int year, int month, int day, int hour, int minute, int second, int millisecond
			,int period, int unit, int number) {
		if (Debug.trend){DMsg.info(true, "[DTrendModel.pleaseSendQueryForHistoricalTrend] "
								+ "ヒストリカルデータを要求.");}
		agent.pleaseSendQueryForHistoricalTrend(session,
								year, month, day, hour, minute, second, millisecond,
								period, unit, number);
		// Set after the agent call. It is cleared again by notifyHistoricalTimeDataSet or
		// notifyClosedSession.
		requestingHistorical = true;
	}

	public void pleaseSendQueryForRealTimeTrend() {
		if (Debug.trend){DMsg.info(true, "[DTrendModel.pleaseSendQueryForRealTimeTrend] "
								+ "リアルタイムデータを要求.");}
		agent.pleaseSendQueryForRealTimeTrend(session);
	}

	public void pleaseSendQueryForTrendInformation() {
		if (Debug.trend){DMsg.info(true, "[DTrendModel.pleaseSendQueryForTrendInformation] "
								+ "収集時刻情報を要求.");}
		// Sends the graph period in whole seconds, with any milliseconds dropped, using
		// UNIT_SECOND.
		agent.pleaseSendQueryForTrendInformation(session,
											(int)(trendGraph.getPeriod() / 1000),
											UNIT_SECOND);
	}

	public void pleaseSendQueryForTrendTable(int year, int month, int day, int hour, int min,
						int second, int millisecond, int period, int span, int cyc) {
		if (Debug.trend){DMsg.info(true, "[DTrendModel.pleaseSendQueryForTrendTrend] "
								+ "データ一覧を要求.");}
		agent.pleaseSendQueryForTrendTable(session,
								year, month, day, hour, min, second, millisecond, period, span, cyc);
	}

	/**
	 * 収集データ選択完了メッセージ受信時に起動される
	 * @param info	収集開始時刻と終了時刻の組
	 * @param datatime	時刻
	 */
	public void notifySelectTimeDataSet(Enumeration info, GNPDataTime datatime) {
		if (Debug.session) DMsg.info(true, "<DTrendModel.notifySelectTimeDataSet>");
		if (Debug.trend){DMsg.info(true, "[DTrendModel.notifySelectTimeDataSet] "
								+ "収集時刻情報処理開始.");}

		// info is read in pairs of start time and end time, each checked by checkValueAndStatus.
		// The second nextElement of each pass has no hasMoreElements check, so info must hold an
		// even number of elements.
		long period = trendGraph.getPeriod();
		long beginTime = -1, endTime = -1;

		Object obj;

		if (info == null) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] "
									+ "収集時刻情報が含まれていません.");}
			return; 
		}

		boolean isBeginTime = false;
		boolean isEndTime = false;

		GNPDataValue value = null;
		
		for (int i = 0; info.hasMoreElements(); ++i) {

			value = (GNPDataValue)info.nextElement();
			if ((obj = checkValueAndStatus(value.getValue()
							, value.getStatus())) != null) {
				long time = ((GNPDataTime)obj).longValue();
				if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet]" + " " + i + ": start time : " + time + "(" + new Date(time) + ")");}
				// The first valid start time is taken, then replaced according to oldestTimeType.
				// The end keeps the latest valid value. Example: pairs (100, 500) and (50, 400)
				// give begin 50 with OLDEST_IS_OLDEST or 100 with NEWEST_IS_OLDEST, and end 500 in
				// both cases.
				if (!isBeginTime || (oldestTimeType == OLDEST_IS_OLDEST && time < beginTime)
									|| (oldestTimeType == NEWEST_IS_OLDEST && (time > beginTime))) {
					beginTime = time;
					isBeginTime = true;
				}
			}
			else {
				if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet]" + " " + i + ": 不正な時刻です.");}
			}
			
			value = (GNPDataValue)info.nextElement();
			if ((obj = checkValueAndStatus(value.getValue()
							, value.getStatus())) != null)
			{
				long time = ((GNPDataTime)obj).longValue();
				if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet]" + " " + i + ": end time : " + time + "(" + new Date(time) + ")");}
				if (!isEndTime || endTime < time) {
					endTime = time;
					isEndTime = true;
				}
			}	
			else {
				if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet]" + " " + i + ": 不正な時刻です.");}
			}
		}
		// A missing or reversed range returns early and leaves the previous server range
		// untouched.
		if (!isBeginTime || !isEndTime) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] "
									+ "正常な収集時刻情報が含まれていません.");}
			return;
		}
		if (beginTime >= endTime) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] "
									+ "正常な収集時刻情報が設定できません.");}
			return;
		}

		// 終了時刻を収集周期の境界に揃える
		endTime -= (endTime - beginTime) % period;
		// endTime has just been snapped down to the grid. Example: begin 1000, end 37500 and
		// period 10000 give a remainder of 6500, so end becomes 31000. The begin also becomes the
		// grid origin for later samples.
		bufferingStartTimeOnServer = beginTime;
		beginOnServer = beginTime;
		endOnServer = endTime;
		visibleEnd = endTime;
		if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] "
								+ "beginOnServer : " + beginOnServer
								+ ", endOnServer : " + endOnServer);}

		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

		// When following, or when the graph has no view yet, the view is placed so that it ends at
		// the server end. Otherwise only the new range is reported and the listeners keep their
		// position.
		if (updating || trendGraph.getVisibleBegin() < 0) {
			currentTime = endOnServer;
			fireSelectDataChanged(visibleEnd - visiblePeriod
								,beginOnServer
								,visibleEnd - visiblePeriod);
		} else
			fireSelectDataChanged(beginOnServer, visibleEnd - visiblePeriod);	
		for (int i = 0; i < listeners.size(); ++i) {
			((TrendListener)listeners.elementAt(i)).setComponentsLock(false);
		}

		// Requested only after the range is known, because the first real-time sample uses
		// endOnServer as its previous time.
		pleaseSendQueryForRealTimeTrend();
		if (Debug.trend){DMsg.info(true, "[DTrendModel.notifySelectTimeDataSet] "
								+ "収集時刻情報処理終了.");}
	}

	public void notifyRealTimeDataSet(GNPDataTime datatime, Enumeration values, Enumeration value) {
		if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
								+ "リアルタイムデータ処理開始");}
		if (Debug.session) DMsg.info(true, "<DTrendModel.notifyRealTimeDataSet>");
		// values is the tag list, and a null list reuses the last mapping. For each slot, the
		// mapping takes the first tag with matching type, instance and attribute ids, and uses -1
		// for empty or unmatched slots. Example: tags [A, B, C] with slot 0 watching C give
		// converter[0] = 2.
		if (values != null){
			Vector tmpvalues = new Vector();

			while(values.hasMoreElements()) {
				Object obj = values.nextElement();
				tmpvalues.addElement(obj);
			}

			realTimeTagNumber = tmpvalues.size();

			GNPDataTag[] tmpvalreal = new GNPDataTag[realTimeTagNumber];
			tmpvalues.copyInto(tmpvalreal);
			converter = new int[maxElementNumber];

			for (int i = 0; i < maxElementNumber; ++i) {
				converter[i] = -1;
				if (trendDataObjects[i] == null)
					continue;
				for (int j = 0; j < realTimeTagNumber; ++j) {
					if (	tmpvalreal[j].typeId == trendDataObjects[i].getTypeId()
						&&	tmpvalreal[j].instId == trendDataObjects[i].getInstanceId()
						&&	tmpvalreal[j].attrId == trendDataObjects[i].getAttrId())
					{
						converter[i] = j;
						break;
					}
				}
			}
		} else if (converter == null) {
			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
									+ "タグ付きのリアルタイムデータを受信していません.");}
			return;
		}

		long period = trendGraph.getPeriod();
		long visibleBegin = trendGraph.getVisibleBegin();
		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

		// The previous time is kept so it can be restored when this sample is not used, and so it
		// can be compared with the old visible edge.
		long tmpCurrentTime = currentTime;
		currentTime = datatime.longValue();
		// Offset past the last grid boundary. Example: origin 0, period 10000 and time 123400 give
		// 3400.
		long timeLag = (currentTime - bufferingStartTimeOnServer) % period;
		boolean missing = true;

		// For the first sample after a reset, the server end stands in as both the previous
		// arrival and the previous current time.
		if (prevTime == -1) {
			prevTime = endOnServer;
			tmpCurrentTime = endOnServer;
		}

		// Runs only when the boundary at or before this time is newer than the previous arrival.
		// prevTime becomes the gap from the previous arrival to that boundary. If the gap is no
		// larger than this sample's lag and at most minPeriod/2, the previous values are stamped
		// at the boundary with a negative lag. If not, this sample is used when its own lag is at
		// most minPeriod/2. Otherwise the slot counts as missing. Example: boundary 120000,
		// previous arrival 119000 and this arrival 123400 give a gap of 1000, so the previous
		// values are used with lag -1000.
		if (prevTime < currentTime - timeLag) {
			long tmpprev = currentTime;
			Enumeration tmpval = value;
			prevTime = currentTime-timeLag-prevTime;
			if(prevTime <= timeLag){
				if( prevTime <= minPeriod / 2 ) {
					currentTime -= timeLag;
					missing = false;
					timeLag = -prevTime;
					value = this.prevValueList;
				}
			}else{
				if( timeLag <= minPeriod / 2 ){
					currentTime -= timeLag;
					missing = false;
				}
			}
			// A missing sample is still snapped to the boundary, so endOnServer keeps moving along
			// the grid.
			if (missing) {
				currentTime -= timeLag;
			}
			// The raw arrival and its values are always kept as the candidate for the next
			// boundary.
			prevTime = tmpprev;
			prevValueList = tmpval;
			boolean renewStartTime;

			// Example: beginOnServer 0 and period 1000 with currentTime 172800000 give 172801
			// periods, which is more than 172800, so the start slides forward by as far as the end
			// moves.
			if (bufferSize < (int)((currentTime - beginOnServer) / period + 1)) {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "サーバの保存範囲を更新します.");}
				renewStartTime = true;
			} else {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "サーバのバッファが一杯でないため保存開始時刻を変更しません");}
				renewStartTime = false;
			}

			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
									+ "時刻 : " + new Date(currentTime));}

			if (!missing) {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "正常なリアルタイムデータを受信しました.");}
				int number;

				if (head == 0 && tail == 0)
					number = 0;
				else
					number = (int)((currentTime - bufferedTime[head]) / period);

				// Each element of value is either an Enumeration whose first item is the data
				// value, or the data value itself, and anything else counts as missing. value must
				// hold at least realTimeTagNumber elements.
				Object[] tagValues = new Object[realTimeTagNumber];
				Object obj = null;
				for (int i = 0; i < realTimeTagNumber; ++i) {
					obj = value.nextElement();
					if( obj instanceof Enumeration ){
						GNPDataValue v = (GNPDataValue)((Enumeration)obj).nextElement();
						Object dataV = checkValueAndStatus(v.getValue()
							, v.getStatus());
						obj = dataV;
					}else if( obj instanceof GNPDataValue ){
							Object dataV = checkValueAndStatus(((GNPDataValue)obj).getValue()
							, ((GNPDataValue)obj).getStatus());
							obj = dataV;
					}else{
						obj = null;
					}
					tagValues[i] = obj;
				}

				// Slots without a tag get a null current value, so they read as missing.
				for (int i = 0; i < maxElementNumber; ++i) {
					if (converter[i] == -1 || missing) {
						if (trendDataObjects[i] != null) {
							trendDataObjects[i].setCurrentValue(null);
						}
						continue;
					}

					trendDataObjects[i].setCurrentValue(tagValues[converter[i]]);
				}

				// The sample enters the ring only if the view was following and the sample lies
				// exactly one period after the newest slot. Every slot gets one value, null where
				// unmapped, so objects and ring stay aligned. Any gap is left for isExistData to
				// fetch.
				if (tmpCurrentTime <= (visibleBegin + visiblePeriod)) {
					if (currentTime - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] == period) {
						for (int i = 0; i < maxElementNumber; ++i) {
							if (converter[i] == -1) {

								if (trendDataObjects[i] != null) {
									if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
																+ "該当するデータがないので欠測として扱います. no:"
																+ (i + 1));}
									trendDataObjects[i].addBufferEnd(1, new Object[] { null });
								}

								continue;
							}

							trendDataObjects[i].addBufferEnd(1, new Object[] { tagValues[converter[i]] });
						}
						bufferedTime[tail] = currentTime;
						this.timeLag[tail] = timeLag;
	
						if (++tail == BUFFER_SIZE)
							tail = 0;
	
						// The ring is full, so the oldest slot is dropped.
						if (head == tail) { 
							if (++head == BUFFER_SIZE)
								head = 0;
						}
					} else {
						if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "保存データと連続ではありません");}
					}
				}
			} else {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "期待する時刻のデータがなかったので欠測として扱います.");}
			}

			if (renewStartTime) {
				beginOnServer += currentTime - endOnServer;
			}

			endOnServer = currentTime;

			// When following and the old edge was exactly the old time, the view scrolls.
			// visibleEnd moves updateType * visiblePeriod / verticalLineNumber past the new time,
			// for example 1 * 600000 / 10 = 60000. With renewStartTime, the overall begin shifts
			// by how far the time advanced.
			if (tmpCurrentTime <= (visibleBegin + visiblePeriod)) {
				updating = true;
		
				if (visibleBegin + visiblePeriod == tmpCurrentTime) {
					long allBegin = trendGraph.getAllBegin();
					long allEnd =trendGraph.getAllEnd();

					long revisibleLeave = trendGraph.getUpdateType() * visiblePeriod / trendGraph.getVerticalLineNumber();
					visibleEnd = currentTime + revisibleLeave;

					if (renewStartTime) {
						fireSelectDataChanged(visibleEnd - visiblePeriod
											, allBegin + (currentTime - tmpCurrentTime)
											, visibleEnd - visiblePeriod);
					}
					else
						fireSelectDataChanged(visibleEnd - visiblePeriod, allBegin, visibleEnd - visiblePeriod);
				}
				else if (visibleBegin + visiblePeriod < currentTime) {
					long allBegin = trendGraph.getAllBegin();

					if (visibleEnd < currentTime)
						visibleEnd = currentTime;

					if (renewStartTime) {
						fireSelectDataChanged(visibleEnd - visiblePeriod
											, allBegin + (currentTime - tmpCurrentTime)
											, visibleEnd - visiblePeriod);
					}
					else
						fireSelectDataChanged(visibleEnd - visiblePeriod, allBegin, visibleEnd - visiblePeriod);
				}
				else {
					long allBegin = trendGraph.getAllBegin();

					if (visibleEnd < currentTime)
						visibleEnd = currentTime;

					if (renewStartTime) {
						fireSelectDataChanged(allBegin + (currentTime - tmpCurrentTime)
											, visibleEnd - visiblePeriod);
					}
					else
						fireSelectDataChanged(allBegin, visibleEnd - visiblePeriod);
				}
			} else {
				// Not following: the graph keeps its full range and the view does not move, though
				// visibleEnd still tracks the newest time.
				updating = false;
				long allBegin = trendGraph.getAllBegin();
				long allEnd =trendGraph.getAllEnd();

				if (visibleEnd < currentTime)
					visibleEnd = currentTime;

				fireSelectDataChanged(allBegin, allEnd);
			}

			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
									+ "リアルタイムデータ処理終了");}

		} else {
			// The next boundary has not been reached. A later arrival replaces the previous
			// candidate, and an earlier or equal one is ignored. Either way currentTime is
			// restored.
			if (prevTime < currentTime) {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "期待する時刻を超えていないので前値として保存します.");}
				prevTime = currentTime;
				prevValueList = value;
				currentTime = tmpCurrentTime;
			} else {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] "
										+ "この時刻のデータはすでに存在します.");}
				currentTime = tmpCurrentTime;
			}
		}
	}

	/**
	 * Merges a historical reply into the ring and the data objects. When endOrStart is 0, datatime
	 * is the first sample and values run oldest first. Otherwise datatime is the last sample and
	 * values run newest first.
	 */
	public void notifyHistoricalTimeDataSet(GNPDataTime datatime
											,int endOrStart
											,Enumeration tags
											,Enumeration data) {
		// Cleared before any checks, so a rejected reply still lets isExistData request again.
		requestingHistorical = false;

		long period = trendGraph.getPeriod();

		if (Debug.session) DMsg.info(true, "<DTrendModel.notifyHistoricalTimeDataSet>");
		if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
								+ "ヒストリカルデータ処理開始");}

		// The reply's period must equal the graph period exactly, otherwise the data is discarded.
		if (!checkPeriod(datatime)) {
			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
									+ "収集周期が不正です");}
			return;
		}

		Vector tmpTags = new Vector();
		while (tags.hasMoreElements()) {
			Object obj = tags.nextElement();
			tmpTags.addElement(obj);
		}

		int tagNum = tmpTags.size();
		int valueNum = 0;
		Object[][] values = null;

		// data must hold one Enumeration per tag. The matrix is sized from the first tag's count,
		// so every tag is expected to carry that many values.
		for (int i = 0; i < tagNum; ++i) {
			Enumeration tmpValues = (Enumeration)data.nextElement();

			Vector v = new Vector();
			while (tmpValues.hasMoreElements()) {
				Object obj = tmpValues.nextElement();
				v.addElement(obj);
			}

			if (i == 0) {
				valueNum = v.size();
				values = new Object[tagNum][valueNum];
			}

			for (int j = 0; j < v.size(); ++j) {
				GNPDataValue dv = (GNPDataValue)v.elementAt(j);
				values[i][j] = checkValueAndStatus(dv.getValue()
								, dv.getStatus());
			}
		}

		Object[] value = new Object[valueNum];
		if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
								+ "タグ数:" + tagNum + ", データ数:" + valueNum);}

		// Rounds datetime to the nearest grid point, with remainders above half a period rounding
		// up. Example: origin 0, period 10000 and 123400 give 120000, while 127000 gives a
		// remainder of 7000, which becomes -3000, giving 130000. tmp is stored as the lag of every
		// slot written.
		long datetime = datatime.longValue();
		long tmp = (datetime - bufferingStartTimeOnServer) % period;

		if (tmp > period / 2)
			tmp -= period;
		datetime -= tmp;

		// 取得したデータの時刻表示(endOrStart == 0 : 開始時刻, true : 終了時刻)
		if (endOrStart != 0) {
			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
									+ "終了時刻:" + datetime);}
		}
		else {
			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
									+ "開始時刻:" + datetime);}
		}

		int number;
		if ((head == 0) && (tail == 0))
			number = 0;
		else
			number = (int)((datetime - bufferedTime[head]) / period);

		// max is how many values will be stored, and offset is how many overlapping values are
		// skipped.
		int max = valueNum;
		int offset = 0;

		// データバッファリングの設定
		// true：保存バッファの終端へ追加、false：保存バッファの先頭へ追加
		boolean backGroundStatus = false;

		// Appends at the end when the ring is empty or when datetime equals the anchor slot: the
		// oldest slot for start replies, the newest for end replies.
		if (((head == 0) && (tail == 0)) || !(	((endOrStart == 0) && (datetime < (bufferedTime[head])))
										|| 	((endOrStart != 0) && (datetime < (bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE])))
										|| ((endOrStart == 0) && (datetime > bufferedTime[head]))
										|| ((endOrStart != 0) && (datetime > bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]))))
		{	// 保存バッファの終端へ追加する
			backGroundStatus = true;	//後方に追加
		} else {
			// The reply lies before the anchor. For an end reply, count 1 means adjacent, 0 or
			// less means overlap (offset = 1 - count skips the newest values), and more than 1
			// means a gap, which resets the ring. For a start reply, fewer than max periods keeps
			// only count values, and more is a gap. Example: oldest slot 600000, start 540000 and
			// ten values give max 6.
			if ((endOrStart == 0) && ((datetime) < (bufferedTime[head]))
						|| (endOrStart != 0) && (datetime < (bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]))) 
			{
				if (endOrStart != 0) {
					int count = (int)((bufferedTime[head] - datetime) / period);

					if (count < 1) {
						if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
												+ "すでにバッファリングされたデータを含んでいます. ");}
						offset = 1 - count;
						max -= offset;
					}
					else if (count > 1) {
						if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
												+ "バッファリングされたデータと連続ではありません.  time : "
												+ new Date(datetime));}
						resetBuffer();
						return;
					}
				} else {
					int count = (int)((bufferedTime[head] - datetime) / period);

					if (count < max) {
						if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
												+ "すでにバッファリングされたデータを含んでいます. ");}
						max -= max - count;
					}
					else if (count > max) {
						if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
												+ "バッファリングされたデータと連続ではありません.  time : "
												+ new Date(datetime));}
						resetBuffer();
						return;
					}
				}

				backGroundStatus = false;	//前方に追加

			} else {
				// The reply lies after the anchor. For an end reply, more than max periods after
				// the newest slot is a gap, and fewer skips the overlapping oldest values.
				// Example: newest 700000, end 750000 and ten values give count 5, which stores
				// 710000 to 750000. A start reply must begin at most one period after the newest
				// slot.
				if (((endOrStart == 0) && ((datetime) > (bufferedTime[head])))
								|| (endOrStart != 0) && (datetime > (bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE])))
				{
					if (endOrStart != 0) {

						int count = (int)((datetime - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) / period);

						if (max < count) {
							if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
													+ "バッファリングされたデータと連続ではありません.  time : "
													+ new Date(datetime));}
							resetBuffer();
							return;
						}

						if (count < max) {
							if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
													+ "すでにバッファリングされたデータを含んでいます. ");}
							offset = max - count;
							max -= offset;
						}

					} else {
	
						int count = (int)((datetime - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) / period);

						if (count > 1) {
							if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
													+ "バッファリングされたデータと連続ではありません.  time : "
													+ new Date(datetime));}
							resetBuffer();
							return;
						}

						if (count < 1) {
							if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] "
													+ "すでにバッファリングされたデータを含んでいます. ");}
							offset = 1 - count;
							max -= offset;
						}
					}
				}
				backGroundStatus = true;
			}
		}

		// Each slot copies its first matching tag's values into the shared scratch array. A slot
		// with no matching tag gets max nulls, so every object grows by the same count as the
		// ring.
		for (int i = 0; i < maxElementNumber; ++i) {
			if (trendDataObjects[i] == null)
				continue;

			boolean isExist = false;

			for (int j = 0; j < tagNum; ++j) {
				GNPDataTag tmpTag = (GNPDataTag)tmpTags.elementAt(j);
				if ((tmpTag.typeId != trendDataObjects[i].getTypeId()) || (tmpTag.instId != trendDataObjects[i].getInstanceId())
								|| (tmpTag.attrId != trendDataObjects[i].getAttrId()))
					continue;

				isExist = true;
				if (Debug.trend)
				{
					DMsg.info(true
						, "[DTrendModel.notifyHistoricalTimeDataSet] "
						+ "tag : " + j
						+ " , trendDataObjects : " + i);
				}
				// Chooses the copy order. End replies are reversed so values are in time order.
				// For prepends, offset skips the overlapping values nearest the existing data.
				if (backGroundStatus) {
					if (endOrStart != 0) {
						for (int k = 0; k < max; ++k)
							value[k] = values[j][max - k - 1];

						trendDataObjects[i].addBufferEnd(max, value);
					} else {
						for (int k = 0; k < max; ++k)
							value[k] = values[j][k+offset];

						trendDataObjects[i].addBufferEnd(max, value);
					}
				} else {
					if (endOrStart != 0) {
						for (int k = 0; k < max; ++k)
							value[k] = values[j][max - k - 1 + offset];

						trendDataObjects[i].addBufferBegin(max, value);

					} else {
						for (int k = 0; k < max; ++k)
							value[k] = values[j][k+offset];

						trendDataObjects[i].addBufferBegin(max, value);
					}
				}
				break;
			}

			if (!isExist && (trendDataObjects[i] != null)) {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] "
									+ "該当するデータがないので欠測として扱います. no:"
									+ (i + 1));}
				for (int m = 0; m < max; ++m)
					value[m] = null;

				if (backGroundStatus)
					trendDataObjects[i].addBufferEnd(max, value);
				else
					trendDataObjects[i].addBufferBegin(max, value);
			}
		}

		if (backGroundStatus) {
			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] "
									+ "add begin of buffer.");}
			// Appending writes ascending times at tail. An end reply gives datetime - (max - 1) *
			// period up to datetime, and a start reply gives datetime + offset * period upward.
			if (endOrStart != 0) {
				for (int i = 0; i < max; ++i) {
					bufferedTime[tail] = datetime - (long)(max - i - 1) * (long)period;
					this.timeLag[tail] = tmp;

					if (++tail == BUFFER_SIZE)
						tail = 0;
	
					if (head == tail) { 
						if (++head == BUFFER_SIZE)
							head = 0;
					}
				}
			} else {
				if (Debug.trend)
					DMsg.info(true
						, "[DTrendModel.notifyHistoricalDataSet] "
						+ "add normal sequence.");

				for (int i = 0; i < max; ++i) {
					bufferedTime[tail] = datetime + (long)(i + offset) * (long)period;
					this.timeLag[tail] = tmp;
	
					if (++tail == BUFFER_SIZE)
						tail = 0;
	
					if (head == tail) { 
						if (++head == BUFFER_SIZE)
							head = 0;
					}
				}
			}
		}
		else {
			if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] "
									+ "add begin of buffer.");}
			if (endOrStart != 0) {
				for (int i = 0; i < max; ++i) {
					// Prepending steps head back before each write, wrapping from -1 to the last
					// index. If head meets tail, the newest slot is dropped to keep the capacity.
					if (--head == -1)
						head = BUFFER_SIZE - 1;

					bufferedTime[head] = datetime - (long)(i + offset) * (long)period;
					this.timeLag[head] = tmp;

					if (head == tail) { 
						if (--tail == -1)
							tail = BUFFER_SIZE - 1;
					}
				}
			} else {
				if (Debug.trend){DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] "
									+ "add normal sequence.");}
				for (int i = 0; i < max; ++i) {
					if (--head == -1)
						head = BUFFER_SIZE - 1;

					bufferedTime[head] = datetime + (long)(max - i - 1) * (long)period;
					this.timeLag[head] = tmp;

					if (head == tail) { 
						if (--tail == -1)
							tail = BUFFER_SIZE - 1;
					}
				}
			}
		}

		// Nothing was stored, for example when max is 0 on an empty ring.
		if ((head == 0) && (tail == 0)) return;

		// リアルタイムデータより新しいデータを含む場合は終端と現在値を更新する
		if (	((endOrStart != 0) && (endOnServer <= datetime))
			||	((endOrStart == 0) && (endOnServer <= (datetime + (max - 1) * period)))) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifyHistoricalDataSet] "
									+ "リアルタイムデータより新しいデータを含んでいます.");}
			endOnServer = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];
			currentTime = endOnServer;

			for (int i = 0; i < maxElementNumber; ++i) {
				if (trendDataObjects[i] == null)
					continue;

				for (int j = 0; j < tagNum; ++j) {
					GNPDataTag tmpTag = (GNPDataTag)tmpTags.elementAt(j);
					if ((tmpTag.typeId != trendDataObjects[i].getTypeId()) || (tmpTag.instId != trendDataObjects[i].getInstanceId())
										|| (tmpTag.attrId != trendDataObjects[i].getAttrId()))
						continue;

					Float f = new Float(trendDataObjects[i].getValues((tail - 1 - head + BUFFER_SIZE) % BUFFER_SIZE, 1)[0]);
					trendDataObjects[i].setCurrentValue(f);
				}
			}
		}
	}

	/**
	 * 登録されたリスナーにモデルの更新を通知する
	 */
	public void notifyDataSet() {
		if (Debug.trend) DMsg.info(true, "[DTrendModel.notifyDataSet]");
		if (Debug.session) DMsg.info(true, "<DTrendModel.notifyDataSet>");
		fireModelChanged();
	}

	/**
	 * enumd must not be null. Each element must be a GNPDataValue, and its value string is sent to
	 * every listener.
	 */
	public void notifyTableDataSet(Enumeration enumd) {
		if (Debug.session) DMsg.info(true, "<DTrendModel.notifyTableDataSet>");
		if (Debug.trend){DMsg.warn(true, "[DTrendModel.notifyTableDataSet] "
								+ "データ一覧要取得.");}

		while(enumd.hasMoreElements()) {
			Object obj = enumd.nextElement();
			fireModelChanged(obj);
		}
	}

	private void fireModelChanged(Object obj)
	{
		if (Debug.trend) DMsg.info(true, "fireModelChanged:"
							+ ((GNPDataValue)obj).getValue().toString());

		for (int i = 0; i < listeners.size(); ++i) 
			((TrendListener)listeners.elementAt(i)).notifyModelChanged(((GNPDataValue)obj).getValue().toString());
	}

	/**
	 * Returns null for missing data: an HGUndefData value, the void value, or a status that
	 * DortavanEnv.checkStatus rejects. Any other value is returned as it is. The log masks the top
	 * bit of the status.
	 */
	protected Object checkValueAndStatus(Object value, long status) {
		if(value instanceof HGUndefData) {
			if (Debug.session) DMsg.info(true, "DTrendAgent setValue "
						+ "with undef value");
			return null;
		} else if(value == GNPDataValue.DATA_VOID) {
			if (Debug.session) DMsg.info(true, "DTrendAgent setValue "
						+ "with HGVoid value");
			return null;
		}

		if(DortavanEnv.checkStatus(status)) {
			if (Debug.session) DMsg.info(true, "DTrendAgent setValue "
						+ "with normal status[" + (status & 0x7fffffffL)
						+ "] value [" + value + "]");
			return value;
		} else {
			if (Debug.session) DMsg.info(true, "DTrendAgent setValue "
						+ "with abnormal status[" + (status & 0x7fffffffL)
						+ "]");
			return null;
		}
	}

	/**
	 * Reads an 18-bit count from bit 14 upward and a 4-bit unit from bits 10 to 13 of aux,
	 * converts them to milliseconds, and requires an exact match with the graph period. Example:
	 * UNIT_SECOND with count 10 gives 10000. Month, year and unknown units fail. The int
	 * arithmetic keeps day products exact only up to 24 days.
	 */
	protected boolean checkPeriod(GNPDataTime datatime) {
		int tmp;
		int unit;
		int time;

		tmp = datatime.aux;
		time = (tmp >> 14) & 0x0003FFFF;
		unit = (tmp >> 10) & 0x0000000F;

		long period = trendGraph.getPeriod();
		int next;

		switch (unit) {
		case UNIT_MILLISECOND:
			next = time;
			break;

		case UNIT_SECOND:
			next = time * 1000;
			break;

		case UNIT_MINUTE:
			next = time * 1000 * 60;
			break;

		case UNIT_HOUR:
			next = time * 1000 * 60 * 60;
			break;

		case UNIT_DAY:
			next = time * 1000 * 60 * 60 * 24;
			break;

		case UNIT_MONTH:
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.checkPeriod] "
									+ "未実装な周期単位です (unit:" + unit + ")");}
			return false;

		case UNIT_YEAR:
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.checkPeriod] "
									+ "未実装な周期単位です (unit:" + unit + ")");}
			return false;

		default:
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.checkPeriod] "
									+ "不正な周期単位です (unit:" + unit + ")");}
			return false;
		}

		if (period == next)
			return true;
		else {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.checkPeriod] "
									+ "周期が不正です 周期単位 : " + unit
									+ ", 設定周期 : " + period
									+ ", 受信周期 : " + next);}
			return false;
		}
	}

  /**
   * Reads the listener count once, then notifies each listener in order.
   */
  private void fireModelChanged() {
		int s = listeners.size();

	    if (Debug.trend) {
			for (int i = 0 ;i < maxElementNumber; ++i) {
			}
    	}

		for (int i = 0; i < s; ++i) 
			((TrendListener)listeners.elementAt(i)).notifyModelChanged();
	}
  /**
   * Reports only the overall range, so listeners keep their scroll position.
   */
  protected void fireSelectDataChanged(long begin, long end) {

		int s = listeners.size();
	
		if (Debug.trend) {
			for (int i = 0 ;i < maxElementNumber;++i) {
			}
		}
	
		for (int i = 0; i < s; ++i) 
			((TrendListener)listeners.elementAt(i)).notifySelectDataChanged(begin, end);
	}
	/**
	 * Reports the range together with the view start position to move to.
	 */
	private void fireSelectDataChanged(long begin, long end, long position) {
		int s = listeners.size();

		for (int i = 0; i < s; ++i) 
			((TrendListener)listeners.elementAt(i)).notifySelectDataChanged(begin, end, position);
	}

	/**
	 * Dropping converter means real-time data without a tag list is ignored until a new list
	 * arrives. Listeners lock their components until notifySelectTimeDataSet unlocks them.
	 */
	public void notifyClosedSession() {
		requestingHistorical = false;
		converter = null;
		int s = listeners.size();

		for (int i = 0; i < s; ++i){
			((TrendListener)listeners.elementAt(i)).setComponentsLock(true);
		}
	}

	public void notifyStartedSession() {
	}

	/**
	 * Must be set before isExistData, any callback, or the getVisible and cursor methods run,
	 * since they all read it.
	 */
	public void setTrendGraph(DTrendGraph trendGraph) {
		this.trendGraph = trendGraph;
	}

	/**
	 * Unlike getDTrendDataObject, an index out of range throws here.
	 */
	public boolean isExistDataObject(int no) {
		if (trendDataObjects[no] == null)
			return false;
		else
			return true;
	}

	public float getCurrentValue(int no) {
		return trendDataObjects[no].getCurrentValue();
	}

	public boolean getCurrentMissing(int no) {
		return trendDataObjects[no].getCurrentMissing();
	}

	/**
	 * Returns NaN when the ring is empty or the cursor lies outside it or after the current time.
	 * The index is truncated. Example: oldest slot 500000, cursor 537000 and period 10000 give
	 * index 3.
	 */
	public float getCursorValue(int no) {
		long period = trendGraph.getPeriod();

		long cursorPosition = trendGraph.getCursorTime();

		if (Debug.trend){DMsg.info(true, "[DTrendModel.getCursorValue] "
								+ "cursorTime : " + new Date(cursorPosition));}
		int number;
		if (    ((head == 0) && (tail == 0))
			||	(cursorPosition < bufferedTime[head])
			||	(bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < cursorPosition)
			||	(getCurrentTime() < cursorPosition))
		{
			return Float.NaN;
		}
		else
			number = (int)((cursorPosition - bufferedTime[head]) / period);

		return trendDataObjects[no].getValues(number, 1)[0];
	}

	/**
	 * Same bounds as getCursorValue apart from the current-time test, and any cursor out of range
	 * counts as missing.
	 */
	public boolean getCursorMissing(int no) {
		long period = trendGraph.getPeriod();

		long cursorPosition = trendGraph.getCursorTime();

		if (Debug.trend){DMsg.info(true, "[DTrendModel.getCursorMissing] "
								+ "cursorTime : " + new Date(cursorPosition));}
		int number;
		if (    ((head == 0) && (tail == 0))
			||	(cursorPosition < bufferedTime[head])
			||	(bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < cursorPosition))
		{
			return true;
		}
		else
			number = (int)((cursorPosition - bufferedTime[head]) / period);

		return trendDataObjects[no].getMissings(number, 1)[0];
	}

	/**
	 * Prefers currentTime, then the newest buffered slot, and returns -1 when there is neither.
	 */
	public long getCurrentTime() {
		if (currentTime != -1)
			return currentTime; // current time
		else if (head != tail)
			return bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]; // in BUFFER
		else
			return -1; // no data
	}

	public long getSelectBeginTimeOnServer() {
		return beginOnServer;
	}

	public long getSelectEndTimeOnServer() {
		return endOnServer;
	}

	/**
	 * Widens the window by one period on each side and clips it to the oldest slot. If the newest
	 * slot lies inside the window, the count stops there; otherwise the whole window is counted.
	 * Example: oldest 500000, graph begin 530000 and period 10000 give a begin of 520000 at index
	 * 2.
	 */
	public long[] getVisibleTime() {
		long period = trendGraph.getPeriod();

		long visibleBegin = trendGraph.getVisibleBegin() - period;
		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod() + 2 * period;

		if (visibleBegin < bufferedTime[head])
			visibleBegin = bufferedTime[head];

		if (Debug.trend){DMsg.info(true, "[DTrendModel.getVisibleTime] "
								+ "currentTime : " + new Date(currentTime));}
		long endTime = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];
		int begin;
		int count;

		if ((head == 0) && (tail == 0)) {
			begin = 0;
			count = 0;
		}
		else if ((visibleBegin <= endTime) && (endTime <= visibleBegin + visiblePeriod)) {
			begin = (int)((visibleBegin - bufferedTime[head]) / period);
			count = (int)((endTime - visibleBegin) / period) + 1;
		} else {
			begin = (int)((visibleBegin - bufferedTime[head]) / period);
			count = (int)(visiblePeriod / period) + 1;
		}

		if (begin < 0 || count < 0)
			return new long[0];

		long[] time = new long[count];

		for (int i = 0; i < count; ++i) {
			// Each time is the grid time plus that slot's stored lag, read through the ring with
			// wraparound.
			time[i] = visibleBegin + i * period + timeLag[(head + begin + i) % BUFFER_SIZE];
		}

		if (Debug.trend){DMsg.info(true, String.valueOf(count));}
		return time;
	}

	/**
	 * Uses the same begin and count rules as getVisibleTime, so its array lines up with those
	 * times. Returns null for a bad index or an empty slot.
	 */
	public float[] getVisibleValue(int no) {
		DTrendDataObject obj;

		try {
			obj = trendDataObjects[no];
		} catch (ArrayIndexOutOfBoundsException e) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.getVisibleValue] "
									+ "不正なインデックスの値を要求しました. no:" + no);}
			return null;
		}
		if (obj == null)
			return null;

		long period = trendGraph.getPeriod();
		long visibleBegin = trendGraph.getVisibleBegin() - period;
		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod() + 2 * period;
		int begin;
		int count;

		long endTime = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];

		if (visibleBegin < bufferedTime[head])
			visibleBegin = bufferedTime[head];

		if ((head == 0) && (tail == 0)) {
			begin = 0;
			count = 0;
		}
		else if ((visibleBegin <= endTime) && (endTime <= visibleBegin + visiblePeriod)) {
			begin = (int)((visibleBegin - bufferedTime[head]) / period);
			count = (int)((endTime - visibleBegin) / period) + 1;
		} else {
			begin = (int)((visibleBegin - bufferedTime[head]) / period);
			count = (int)(visiblePeriod / period) + 1;
		}

		if (Debug.trend){DMsg.info(true, "[DTrendModel.getVisibleValue] "
								+ "begin : " + begin);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.getVisibleValue] "
								+ "count : " + count);}
		return obj.getValues(begin, count);
	}

	/**
	 * Same window rules as getVisibleValue, returning missing flags in place of values.
	 */
	public boolean[] getVisibleMissing(int no) {
		DTrendDataObject obj;

		try {
			obj = trendDataObjects[no];
		} catch (ArrayIndexOutOfBoundsException e) {
			if (Debug.trend){DMsg.warn(true, "[DTrendModel.getVisibleValue] "
									+ "不正なインデックスの欠測状態を要求しました.");}
			return null;
		}
		if (obj == null)
			return null;

		long period = trendGraph.getPeriod();
		long visibleBegin = trendGraph.getVisibleBegin() - period;
		long visiblePeriod = trendGraph.getCorrespondVisiblePeriod() + 2 * period;
		int begin;
		int count;

		long endTime = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];

		if (visibleBegin < bufferedTime[head])
			visibleBegin = bufferedTime[head];

		if ((head == 0) && (tail == 0)) {
			begin = 0;
			count = 0;
		}
		else if ((visibleBegin <= endTime) && (endTime <= visibleBegin + visiblePeriod)) {
			begin = (int)((visibleBegin - bufferedTime[head]) / period);
			count = (int)((endTime - visibleBegin) / period) + 1;
		} else {
			begin = (int)((visibleBegin - bufferedTime[head]) / period);
			count = (int)(visiblePeriod / period) + 1;
		}

		if (Debug.trend){DMsg.info(true, "[DTrendModel.getVisibleMissing] "
								+ "begin : " + begin);}
		if (Debug.trend){DMsg.info(true, "[DTrendModel.getVisibleMissing] "
								+ "count : " + count);}
		return obj.getMissings(begin, count);
	}

	/**
	 * Among the session callbacks, sessionClosed and sessionHung lock the listeners through
	 * notifyClosedSession and sessionOpened calls the empty notifyStartedSession. The rest do
	 * nothing.
	 */
	@Override
	public void sessionExcluded() {
	}

	@Override
	public void sessionIncluded() {
	}

	@Override
	public void sessionOpening() {
	}

	@Override
	public void sessionOpened() {
		notifyStartedSession();
	}

	@Override
	public void sessionOpenRejected() {
	}

	@Override
	public void sessionOpenTimeout() {
	}

	@Override
	public void sessionClosing() {
	}

	@Override
	public void sessionClosed() {
		notifyClosedSession();
	}

	@Override
	public void sessionCloseRejected() {
	}

	@Override
	public void sessionCloseTimeout() {
	}

	@Override
	public void sessionHung() {
		notifyClosedSession();
	}

	/**
	 * Topic rejections and timeouts are ignored.
	 */
	@Override
	public void topicApplyRejected(Topic topic, Issue issue) {
	}

	@Override
	public void topicApplyTimeout(Topic topic) {
	}

}
