/*
 * Packs a calendar date and time into two ints. sec holds the year offset from 1990, month, day,
 * hour, minute and second as bit fields, and aux holds milliseconds in its low 10 bits with a
 * caller-supplied value above them. Encoding goes through the shared CALENDAR under its lock, and
 * longValue reverses the packing into epoch milliseconds. The two ints form the 8 content bytes of
 * content type 32, and the static writeTo writes zeros for a null time.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;

import jp.co.belvinor.wrc.util.Util;

public class GNPDataTime extends GNPData {

	public static final int SIZE = 8;

	public int sec;
	public int aux;

	private static final GNPDataTimeCalendar CALENDAR = new GNPDataTimeCalendar();

	public static String getTimeString(byte[] values, int offset) {
		return getTimeString(Util.readIntFrom(values, offset),
				Util.readIntFrom(values, offset + 4));
	}
	public static String getTimeString(int sec, int aux) {
		synchronized (CALENDAR) {
			return String.valueOf(Util.getTimeFormat(longValue(sec, aux)));
		}
	}
	public static long longValue(int sec, int aux) {
		GNPDataTimeCalendar c = new GNPDataTimeCalendar();
		// Year is 6 bits from bit 26, month 4 bits from bit 22 (zero-based like Calendar.MONTH),
		// day minus one 5 bits from bit 17, hour 5 bits from bit 12, and minute and second 6 bits
		// each, so only years 1990 to 2053 fit.
		c.set(((sec >> 26) & 0x3F) + 1990,
			  (sec >> 22) & 0x0F,
			  ((sec >> 17) & 0x1F) + 1,
			  (sec >> 12) & 0x1F,
			  (sec >> 6) & 0x3F,
			   sec & 0x3F);
		// Only the low 10 bits of aux are read as milliseconds; anything the constructor stored
		// above bit 10 is dropped.
		c.set(Calendar.MILLISECOND, aux & 0x3FF);
		return c.getTimeInMillis();
	}
	public static void writeTo(DataOutput out, GNPDataTime time) throws IOException {
		int s = 0;
		int ax = 0;
		if (time != null) {
			s = time.sec;
			ax = time.aux;
		}
		out.writeInt(s);
		out.writeInt(ax);
	}

	public GNPDataTime() {
		this(System.currentTimeMillis());
	}
	public GNPDataTime(long timeInMillis) {
		this(timeInMillis, 0);
	}
	public GNPDataTime(long timeInMillis, int milliSecInTenthAndHundredth) {
		super();
		synchronized (CALENDAR) {
			CALENDAR.setTimeInMillis(timeInMillis);
			// Example: 2000-03-15 10:20:30 gives a year offset of 10, month 2 and day field 14, so
			// sec = 10<<26 | 2<<22 | 14<<17 | 10<<12 | 20<<6 | 30 = 681354526.
			sec = ((CALENDAR.get(Calendar.YEAR) - 1990) << 26) |
				(CALENDAR.get(Calendar.MONTH) << 22) |
				((CALENDAR.get(Calendar.DAY_OF_MONTH) - 1) << 17) |
				(CALENDAR.get(Calendar.HOUR_OF_DAY) << 12) |
				(CALENDAR.get(Calendar.MINUTE) << 6) |
				CALENDAR.get(Calendar.SECOND);
			aux = (CALENDAR.get(Calendar.MILLISECOND) & 0x3FF) | (milliSecInTenthAndHundredth << 10);
		}
	}
	public GNPDataTime(byte[] bytes, int offset) {
		super();
		sec = Util.readIntFrom(bytes, offset);
		aux = Util.readIntFrom(bytes, offset + 4);
	}
	public Object getValue() {
		return this;
	}
	public int getStatus() {
		return -32768;
	}

	public long longValue() {
		return longValue(sec, aux);
	}

	public boolean equals(Object o) {
		if (o instanceof GNPDataTime) {
			GNPDataTime t = (GNPDataTime)o;
			return t.sec == sec && t.aux == aux;
		}
		return false;
	}
	public final String toTimeString() {
		return getTimeString(sec, aux);
	}
	protected StringBuffer appendParamsTo(StringBuffer buf) {
		super.appendParamsTo(buf);
		buf.append("sec=");
		// Masking into a long prints the fields as unsigned, so a year offset of 32 or more, which
		// sets bit 31, shows as a large positive number.
		buf.append(sec & 0x00000000ffffffffL);
		buf.append(',');
		buf.append("aux=");
		buf.append(aux & 0x00000000ffffffffL);
		buf.append(',');
		return buf;
	}
	public byte getContentType() {
		return 32;
	}
	public int getContentSize() {
		return SIZE;
	}
	protected void writeContentTo(DataOutput out, int trailerOffset) throws IOException {
		out.writeInt(sec);
		out.writeInt(aux);
	}
}
