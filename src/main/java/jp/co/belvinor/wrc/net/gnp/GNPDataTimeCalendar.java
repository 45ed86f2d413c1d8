package jp.co.belvinor.wrc.net.gnp;

import java.util.GregorianCalendar;
import java.util.TimeZone;

class GNPDataTimeCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;
	public GNPDataTimeCalendar() {
		// use the first time zone whose raw offset is zero
		setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));
	}
	public long getTimeInMillis() {
		return super.getTimeInMillis();
	}
	public void setTimeInMillis(long time) {
		super.setTimeInMillis(time);
	}
}
