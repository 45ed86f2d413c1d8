/*
 * Sends trend queries for a set of model links over client sessions and passes each reply to every
 * registered trend model. A caller registers models, sets the links through defineSession (which
 * creates, registers and flushes a session) or setLinks, and then asks for trend information,
 * real-time, historical or table data. Each request chains one data tag per link behind a query
 * header tag and subscribes a GNPTrendTopic on the session. Replies reach one of four subscriber
 * inner classes, which pick the enumerations out of the issue and hand them to the models through
 * informAllModels. The links and models vectors are the state that all of these paths read.
 */
package dortavan.net.client;

import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;
import jp.co.belvinor.wrc.net.gnp.GNPData;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPIssue;
import jp.co.belvinor.wrc.net.gnp.GNPTopic;
import jp.co.belvinor.wrc.net.gnp.GNPTopicSubscriber;

public class DTrendAgent extends DServiceAgent implements GNPFlushable {

	/**
	 * Registered DTrendModel instances; informAllModels and flush walk this vector in insertion
	 * order.
	 */
	protected Vector models = new Vector();
	private DSheet sheet;

	/**
	 * DModelLink entries whose order decides the order of the chained data tags in every query;
	 * null until setLinks or defineSession stores a value.
	 */
	protected Vector links;
	public Vector getLinks() {
		return links;
	}
	public void setLinks(Vector links) {
		this.links = links;
	}


	public Vector getModels() {
		return models;
	}

//-------------------------------------------------- c/d ctor

	public DTrendAgent(GNPCommunicator com) {
		super(com);
	}

	/**
	 * Each call builds a fresh model bound to this agent; this method itself does not touch
	 * models.
	 */
	public DTrendModel getTrendModel(){
		return new DTrendModel(this);
	}

	public void addTrendModel(DTrendModel model) {
		if (Debug.trend) {
			DMsg.info(true, "[DTrendAgent.addTrendModel] \u30e2\u30c7\u30eb\u3092\u8ffd\u52a0\u3057\u307e\u3059.");
		}
		models.addElement(model);
	}

	public void removeTrendModel(DTrendModel model){
		if (Debug.trend) {
			DMsg.info(true, "[DTrendAgent.removeTrendModel] \u30e2\u30c7\u30eb\u3092\u524a\u9664\u3057\u307e\u3059.");
		}
		models.removeElement(model);
	}


	/**
	 * Stores the links first, even when null, so later queries see the same value; with null no
	 * session is made. Otherwise the session is created with this agent as owner, added to the
	 * communicator and then flushed, in that order.
	 */
	public DClientSession defineSession(Vector links) {


		this.links = links;

		if (this.links == null) {
			return null;
		}

		final DClientSession cs = createSession(this, links, 0x0207);

		comm.addSession(cs);
		cs.flush();
		return cs;
	}

	public void setSheet(DSheet sheet) {
		this.sheet = sheet;
	}

	/**
	 * Spins, yielding the thread, until the sheet reports it is painted or 5000 ms have passed. A
	 * null sheet ends the wait at once with a log line, and a sheet that is already painted
	 * returns on the first pass.
	 */
	protected void waitForPainter(DClientSession cs) {
		// wait up to 5 seconds for the sheet to be painted
		long until = System.currentTimeMillis() + 5000L;

		for (;;) {
			if (sheet == null) {
				DMsg.info(Debug.session, "flush skipped for null sheet");
				return;
			} else if (sheet.isPainted()) {
				break;
			} else {
				DMsg.info(Debug.session, "yield because the sheet has not been painted");
				Thread.currentThread().yield();
			}
			if (System.currentTimeMillis() >= until) {
				break;
			}
		}
	}

	/**
	 * Does nothing while links is null. Each link is flushed before the models are told their data
	 * set changed, so the notification comes after the link updates. models.size() is read on each
	 * pass, unlike the fixed link count.
	 */
	public void flush() {
		if (links != null) {
			int size = links.size();

			for (int i = 0; i < size; i++) {
				DModelLink link = (DModelLink) links.elementAt(i);
				link.flush();
			}

			for(int i=0; i<models.size(); i++){
				DTrendModel model = (DTrendModel)models.elementAt(i);
				model.notifyDataSet();
			}
		}
	}

	/**
	 * Expects links to be set. Asks for trend information for every linked tag, and the reply goes
	 * to TrendInfoSubscriber.
	 */
	public void pleaseSendQueryForTrendInformation(DClientSession cs,int usec100Unit,int usec10Unit){

		if (Debug.trend) {
			DMsg.warn(true, "<DTrendAgent.pleaseSendQueryForTrendInformation>");
		}

		// Packs the two sub-units into one int with usec10Unit in the low four bits: usec100Unit 3
		// and usec10Unit 5 give 0x35 (53). usec10Unit must stay within 0..15 or it spills into the
		// upper field.
		int aux2 = (usec100Unit<<4) | usec10Unit;

		GNPDataTag dtag = null;
		int len = links.size();
		for (int i = 0; i < len; i++) {
			DModelLink link = (DModelLink) links.elementAt(i);
			GNPDataTag dtag2 = new GNPDataTag(link.getTypeId(), link.getInstanceId(), link.getAttrId());
			// The first link's tag heads the chain and the others are chained onto it in link
			// order; with no links dtag stays null.
			if (dtag == null) {
				dtag = dtag2;
			} else {
				dtag.chain(dtag2);
			}
		}

		GNPDataTag htag = new GNPDataTag(HGBasic.QUERY_TREND_TYPE_ID, HGBasic.QUERY_TREND_INSTANCE_ID, HGBasic.QUERY_TREND_INFO);
		// The packed sub-units go out as the second part of the time, with a zero millisecond
		// value, while aux1 and aux2 are zero.
		GNPTopic topic = new GNPTrendTopic(htag, (byte) 0, dtag, 0, 0, new GNPDataTime(0L,aux2), -1, 0x1, new TrendInfoSubscriber(htag));
		cs.subscribeTopic(topic.createTopicKey(), topic);
	}

	/**
	 * Uses the same tag chaining as the other queries, but the topic carries no time and -1 for
	 * both limits; replies go to RealTimeTrendSubscriber.
	 */
	public void pleaseSendQueryForRealTimeTrend(DClientSession cs) {


		if (Debug.trend) {
			DMsg.warn(true, "<DTrendAgent.pleaseSendQueryForRealTimeTrend>");
		}

		GNPDataTag dtag = null;
		int len = links.size();
		for (int i = 0; i < len; i++) {
			DModelLink link = (DModelLink) links.elementAt(i);
			GNPDataTag dtag2 = new GNPDataTag(link.getTypeId(), link.getInstanceId(), link.getAttrId());
			if (dtag == null) {
				dtag = dtag2;
			} else {
				dtag.chain(dtag2);
			}
		}

		GNPDataTag htag = new GNPDataTag(HGBasic.QUERY_TREND_TYPE_ID, HGBasic.QUERY_TREND_INSTANCE_ID, HGBasic.QUERY_TREND_DATA_VALUE);
		GNPTopic topic = new GNPTrendTopic(htag, (byte) 0, dtag, 0, 0, null, -1, -1, new RealTimeTrendSubscriber(htag));
		cs.subscribeTopic(topic.createTopicKey(), topic);
	}


	/**
	 * Logs each link when session debugging is on, then returns without subscribing if there are
	 * no links. The start time is read as UTC wall-clock fields plus millisecond, and samplingNum
	 * travels as aux1.
	 */
	public void pleaseSendQueryForHistoricalTrend(
			DClientSession cs,
			int year,int month,int day,int hour,int minute,int second,int millisecond,
			int usec100Unit,int usec10Unit,int samplingNum) {
		if (Debug.trend) {
			DMsg.warn(true, "<DTrendAgent.pleaseSendQueryForTrend>");
		}

		if(Debug.session && links != null){
			for(int i = 0; i < links.size(); i++){
				DModelLink link = (DModelLink) links.elementAt(i);
				DMsg.info(true,"tag typeId:" + link.getTypeId() + ",instId:0x" + Long.toHexString(link.getInstanceId()) + ",attrId:" + link.getAttrId());
			}
		}

		if(links == null || links.isEmpty()){
			if (Debug.trend) {
				DMsg.warn(true, "<DTrendAgent.pleaseSendQueryForTrend> not any tag exist");
			}
			return;
		}

		// clear() zeroes every field, milliseconds included, so only the given parts and the added
		// millisecond make up the time. month is one-based here, so month 1 becomes Calendar value
		// 0.
		Calendar calend = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calend.clear();
        calend.set(year,month -1,day,hour,minute,second);

		long timeInMillis = calend.getTime().getTime();
		timeInMillis += millisecond;

		int usec100 = (usec100Unit<<4) | usec10Unit;

		GNPDataTag dtag = null;
		int len = links.size();
		for (int i = 0; i < len; i++) {
			DModelLink link = (DModelLink) links.elementAt(i);
			GNPDataTag dtag2 = new GNPDataTag(link.getTypeId(), link.getInstanceId(), link.getAttrId());
			if (dtag == null) {
				dtag = dtag2;
			} else {
				dtag.chain(dtag2);
			}
		}

		GNPDataTag htag = new GNPDataTag(HGBasic.QUERY_TREND_TYPE_ID, HGBasic.QUERY_TREND_INSTANCE_ID, HGBasic.QUERY_TREND_CONTIGUOUS_DATA);
		GNPTopic topic = new GNPTrendTopic(htag, (byte) 0, dtag, samplingNum, 0, new GNPDataTime(timeInMillis,usec100), -1, 0x1, new HistoricalTrendSubscriber(htag));
		cs.subscribeTopic(topic.createTopicKey(), topic);

	}

	/**
	 * Same as the historical query, except that the reply goes to TrendTableSubscriber and the
	 * time fields are read in the JVM's default time zone instead of UTC. The same arguments can
	 * therefore give a different instant.
	 */
	public void pleaseSendQueryForTrendTable(
			DClientSession cs,
			int year,int month,int day,int hour,int minute,int second,int millisecond,
			int usec100Unit,int usec10Unit,int samplingNum) {
		if (Debug.trend) {
			DMsg.warn(true, "<DTrendAgent.pleaseSendQueryForTrendTable>");
		}
		if(links == null || links.isEmpty()){
			if (Debug.trend) {
				DMsg.warn(true, "<DTrendAgent.pleaseSendQueryForTrendTable> not any tag exist");
			}
			return;
		}

		Calendar calend = Calendar.getInstance();
        calend.clear();
        calend.set(year,month -1,day,hour,minute,second);

		long timeInMillis = calend.getTime().getTime();
		timeInMillis += millisecond;

		int usec100 = (usec100Unit<<4) | usec10Unit;

		GNPDataTag dtag = null;
		int len = links.size();
		for (int i = 0; i < len; i++) {
			DModelLink link = (DModelLink) links.elementAt(i);
			GNPDataTag dtag2 = new GNPDataTag(link.getTypeId(), link.getInstanceId(), link.getAttrId());
			if (dtag == null) {
				dtag = dtag2;
			} else {
				dtag.chain(dtag2);
			}
		}

		GNPDataTag htag = new GNPDataTag(HGBasic.QUERY_TREND_TYPE_ID, HGBasic.QUERY_TREND_INSTANCE_ID, HGBasic.QUERY_TREND_TABLE_DATA);
		GNPTopic topic = new GNPTrendTopic(htag, (byte) 0, dtag, samplingNum, 0, new GNPDataTime(timeInMillis,usec100), -1, 0x1, new TrendTableSubscriber(htag));
		cs.subscribeTopic(topic.createTopicKey(), topic);

	}

	/**
	 * Topic type for all four queries: the header tag, data tag chain, limits and subscriber go to
	 * GNPTopic, and aux1, aux2 and time are then set on its sub_ fields.
	 */
	public class GNPTrendTopic extends GNPTopic {
		public GNPTrendTopic(GNPDataTag htag, byte perm, GNPData dtag, int aux1, int aux2, GNPDataTime time, int highlimit, int lowlimit, GNPTopicSubscriber sbscber){
			super(1,64,htag, perm,dtag,highlimit,lowlimit,sbscber);
			// Narrowing to short wraps values outside -32768..32767; a samplingNum of 40000 is
			// stored as -25536.
			this.sub_aux1 = (short)aux1;
			this.sub_aux2 = (short)aux2;
			this.sub_time = time;

		}
		/**
		 * Cancellation is handled by calling accepted with null.
		 */
		protected void doCancel() {
			accepted(null);
		}
	}

	public class TrendInfoSubscriber implements GNPTopicSubscriber {

		protected final GNPDataTag htag;

		public TrendInfoSubscriber(GNPDataTag htag) {
			this.htag = htag;
		}

		public GNPDataTag getHeaderTag() {
			return htag;
		}

		public void setTopic(GNPTopic topic) {
		}

		/**
		 * Only a mixed-enumeration body is passed on, with its data enumeration and the issue
		 * time; any other body is ignored.
		 */
		public void receiveIssue(final GNPIssue issue) {
			if(issue.nextBodyToken() == GNPIssue.TT_MIXED_ENUM){
				informAllModels(new ModelInformer() {
					public void inform(DTrendModel model) {
						model.notifySelectTimeDataSet(issue.denum,issue.time);
					}
				});
			}
		}
	}

	public class TrendTableSubscriber implements GNPTopicSubscriber {

		protected final GNPDataTag htag;

		public TrendTableSubscriber(GNPDataTag htag) {
			this.htag = htag;
		}

		public GNPDataTag getHeaderTag() {
			return htag;
		}

		public void setTopic(GNPTopic topic) {
		}

		/**
		 * Like TrendInfoSubscriber, but only the data enumeration goes to the models' table
		 * handler.
		 */
		public void receiveIssue(final GNPIssue issue) {
			if(issue.nextBodyToken() == GNPIssue.TT_MIXED_ENUM){
				informAllModels(new ModelInformer() {
					public void inform(DTrendModel model) {
						model.notifyTableDataSet(issue.denum);
					}
				});
			}
		}
	}


	public class HistoricalTrendSubscriber implements GNPTopicSubscriber {

		protected final GNPDataTag htag;

		public HistoricalTrendSubscriber(GNPDataTag htag) {
			this.htag = htag;
		}

		public GNPDataTag getHeaderTag() {
			return htag;
		}

		public void setTopic(GNPTopic topic) {
		}


		public void receiveIssue(final GNPIssue issue) {
			// Expects the tag enumeration first and the data enumeration second. tenum is saved
			// before the second nextBodyToken call, after which issue.denum is read as the data.
			// If either token is missing, the models are not told.
			if (issue.nextBodyToken() == GNPIssue.TT_TAG_ENUM){
				Enumeration tenum = issue.denum;
				if(issue.nextBodyToken() == GNPIssue.TT_ENUM_ENUM){
					informAllModels(new ModelInformer() {
						public void inform(DTrendModel model) {
							// (issue.aux>>16)&0x8000 keeps only bit 31 of aux, moved to bit 15: it
							// yields 0x8000 when that bit is set and 0 otherwise.
							model.notifyHistoricalTimeDataSet(issue.time,(issue.aux>>16)&0x8000,tenum, issue.denum);
						}
					});
				}
			}
		}
	}

	public class RealTimeTrendSubscriber implements GNPTopicSubscriber {

		protected final GNPDataTag htag;

		public RealTimeTrendSubscriber(GNPDataTag htag) {
			this.htag = htag;
		}

		public GNPDataTag getHeaderTag() {
			return htag;
		}

		public void setTopic(GNPTopic topic) {
		}

		/**
		 * Unlike the other subscribers, this one informs the models for every body; for an
		 * unrecognised body both enumerations are null.
		 */
		public void receiveIssue(final GNPIssue issue) {

			Enumeration tenum;
			Enumeration denum;
			switch(issue.nextBodyToken()){
			// A tag enumeration may be followed by a data enumeration; if the next token is
			// anything else, the data part is null.
			case GNPIssue.TT_TAG_ENUM:{
				tenum = issue.denum;
				if(issue.nextBodyToken() == GNPIssue.TT_ENUM_ENUM){
					denum = issue.denum;
				}else{
					denum = null;
				}
				break;
			}
			case GNPIssue.TT_ENUM_ENUM:
			case GNPIssue.TT_MIXED_ENUM:{
				tenum = null;
				denum = issue.denum;
				break;
			}
			default:{
				tenum = null;
				denum = null;
				break;
			}
			}

			informAllModels(new ModelInformer() {
				public void inform(DTrendModel model) {
					model.notifyRealTimeDataSet(issue.time,tenum,denum);
				}
			});
		}
	}

	/**
	 * Reads the size once, so models added during the loop are not visited in this pass.
	 */
	public void informAllModels(ModelInformer informer) {
		for (int i = 0, c = models.size(); i < c; i++) {
			informer.inform((DTrendModel) models.elementAt(i));
		}
	}

	/**
	 * Callback that lets each subscriber share the single loop over models in informAllModels.
	 */
	interface ModelInformer {
		void inform(DTrendModel model);
	}

}
