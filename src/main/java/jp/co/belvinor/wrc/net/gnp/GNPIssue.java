/*
 * Parses one message from a DataInput into header fields and a byte body, then hands the body out
 * token by token. The constructor reads a fixed header, fills body_buf through readBodyFrom, and
 * derives the topic key from header and body. readBodyFrom may strip a 16-byte sub-header into
 * aux, time, sub_type and sub_flags. Each nextBodyToken call reads at body_pos and yields a single
 * time, a single value, or an inner enumeration. The inner enumerations share body_pos with it:
 * each one advances body_pos past its data when built, so the next call starts after it.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.util.Util;

public class GNPIssue
	extends Issue
	implements GNPConstants {

	/**
	 * Token codes that nextBodyToken stores in ttype and returns; besides these it returns 0 for a
	 * single data value and -1 once the body is used up.
	 */
	public static final int TT_TIME			= 1;
	public static final int TT_TAG			= 2;


	public static final int TT_TIME_ENUM		= 11;
	public static final int TT_TAG_ENUM		= 12;


	public static final int TT_ENUM_ENUM		= 25;
	public static final int TT_MIXED_ENUM	= 26;


	/**
	 * Second word of the sub-header; bits 16 to 30 give the row count for ValueEnumeration.
	 */
	public int aux = 0;

	/**
	 * Sub-header timestamp; stays null when no sub-header was read.
	 */
	public GNPDataTime time = null;

	protected String skey;	// session key
	protected String tkey;	// topic key

	protected byte type;
	protected byte flags;
	protected short attrId;
	protected short typeId;
	protected int instId;
	protected int context;
	protected int size;

	/**
	 * These stay zero unless readBodyFrom consumed a sub-header.
	 */
	protected byte sub_type  = 0;
	protected byte sub_flags = 0;
	protected int sub_size   = 0;
	protected int sub_aux    = 0;
	protected long sub_time  = 0;

	/**
	 * body_pos is the read cursor for nextBodyToken and starts at 16 when a sub-header was
	 * present.
	 */
	protected byte[] body_buf;
	protected int body_pos;

	public String getSessionKey () {
		return skey;
	}

	public String getTopicKey () {
		return tkey;
	}

	/**
	 * The branch is chosen by the header type first, then by sub_flags, so a type of 0x08 or 0x88
	 * always yields timestamps.
	 */
	public int nextBodyToken () {
		if (body_pos < size) {
			if (type == (byte) 0x08 || type == (byte) 0x88) {
				dvalue	= createGNPDataTime(body_buf, body_pos);
				body_pos	+= 8;
				dcount	= 1;
				ttype	= TT_TIME;
			} else if ((sub_flags & 0x08) == 0x08) {
				// Tags come out only as the first token after the sub-header; TagEnumeration moves
				// body_pos past them, so the next call falls into the value branch. Example:
				// sub_flags 0x48 with sub_size 3 gives tags at bytes 16 to 39, then values from
				// 40.
				if (size > 16 && body_pos == 16 && (sub_flags & 0x40) == 0x40) {

					denum	= new TagEnumeration();
					dcount	= sub_size;
					ttype	= TT_TAG_ENUM;
				} else {
					boolean compressed = (sub_flags & 0x10) == 0x10;
					denum	= new ValueEnumeration(compressed);
					dcount	= sub_size;
					ttype	= TT_ENUM_ENUM;
				}
			} else if ((sub_flags & 0x20) == 0x20
					|| (sub_flags & 0x40) == 0x40
					|| (sub_flags & ~0x7F) == (byte) 0x80) {
				// The enumeration reads from its own offset, so body_pos is pushed to the end and
				// the next call returns -1.
				denum	= new MixedEnumeration();
				body_pos	= size;
				dcount	= sub_size;
				ttype	= TT_MIXED_ENUM;
			} else {
				// Takes the rest of the body as the length, though body_pos moves by one fixed
				// SIZE.
				dvalue	= createGNPDataValue(body_buf, body_pos, size - body_pos);
				body_pos	+= GNPDataValue.SIZE;
				dcount	= 1;
				ttype	= 0;
			}
		} else {
			ttype = -1;
		}

		return ttype;
	}

	public String getHeaderTagString () {
		return GNPDataTag.getTagString(typeId, instId, attrId);
	}

	protected GNPIssue (DataInput input) throws IOException {
		super(input);

		type    = input.readByte();
		flags   = input.readByte();
		// The high bit is cleared here; appendParamsTo puts it back for display.
		attrId  = (short) (0x7FFF & input.readShort());	// cast to short
		if (attrId < 0) {
			throw new RuntimeException("access-code embedded messages are not supported yet.");
		}
		// Decimal text of the signed 16-bit field, e.g. 0xFFFF gives "-1".
		skey   = String.valueOf((int) input.readShort());
		typeId  = input.readShort();
		instId  = input.readInt();
		context = input.readInt();
		size    = input.readInt();
		if (size < 0) {
			throw new RuntimeException("negative or too large sized message: " + size);
		}

		body_buf = new byte[size];
		body_pos = 0;
		readBodyFrom(input);

		// Built only after the body is read, because the key also draws on body_buf.
		tkey = GNPTopic.createTopicKey(context, type, typeId, instId, attrId, body_buf, 0);
	}

	protected void readBodyFrom (DataInput input) throws IOException {
		int dp = 0;
		// A sub-header is possible only when flags bit 0x20 is clear and the body has at least 16
		// bytes.
		if ((flags & 0x20) != 0x20 && size >= 16) {
			input.readFully(body_buf, 0, 4);
			sub_size = (body_buf[2] << 8) | (body_buf[3] & 0xFF);

			// With && binding before ||, a sub-header is read when the body is longer than 16
			// bytes, or when it is exactly 16 and byte 1 is not 0xFF with sub_size 0. Its aux and
			// time go to separate fields, so body_buf bytes 4 to 15 stay zero.
			if (size > 16 || body_buf[1] != (byte) 0xFF && sub_size == 0) {

				aux = input.readInt();
				byte tbuf[] = new byte[8];
				input.readFully(tbuf, 0, tbuf.length);
				time	= createGNPDataTime(tbuf, 0);

				sub_type  = body_buf[0];
				sub_flags = body_buf[1];
				body_pos	= 16;
				dp = 16;
			} else {
				// Not a sub-header: the four bytes stay as body data and reading resumes at 4.
				sub_size = 0;
				dp = 4;
			}
		}
		input.readFully(body_buf, dp, size - dp);
	}

	protected GNPDataTime createGNPDataTime (byte[] buf, int pos) {
		return new GNPDataTime(buf, pos);
	}

	protected GNPDataTag createGNPDataTag (byte[] buf, int pos) {
		return new GNPDataTag(buf, pos);
	}

	protected GNPDataValue createGNPDataValue (byte[] buf, int pos) {
		return new GNPDataValue(buf, pos);
	}

	protected GNPDataValue createGNPDataValue (byte[] buf, int pos, int len) {
		return new GNPDataValue(buf, pos, len);
	}

	protected GNPDataValue createGNPDataValue (byte[] buf, int pos, byte data_type) {
		return new GNPDataValue(buf, pos, data_type);
	}

	protected StringBuffer appendParamsTo (final StringBuffer buf) {

		super.appendParamsTo(buf);

		Util.appendHexStringTo(buf.append("type="), type);
		Util.appendHexStringTo(buf.append(",flags="), flags);
		// Shows the raw header value with the bit masked off in the constructor restored.
		Util.appendHexStringTo(buf.append(",a_size="), (short) (attrId | 0x8000));
		Util.appendHexStringTo(buf.append(",typeId="), typeId);
		Util.appendHexStringTo(buf.append(",instId="), instId);
		return buf.append(",context=").append(context)
				  .append(",size=").append(size).append(',');
	}

	/**
	 * Walks interleaved records, each holding a time, a tag and a value as sub_flags selects, and
	 * counts every item toward length. Example: time and value flags with sub_size 5 give length
	 * 10.
	 */
	class MixedEnumeration implements Enumeration {

		private int length;

		MixedEnumeration () {
			int total = 0;

			if ((sub_flags&0x20) == 0x20) {	// time series
				body_pos	+= 8 * sub_size;
				total	+= sub_size;
			}

			if ((sub_flags&0x40) == 0x40) {	// tag series
				body_pos	+= 8 * sub_size;
				total	+= sub_size;
			}

			if ((sub_flags&~0x7F) == (byte) 0x80) {	// data_value series
				body_pos	+= GNPDataValue.SIZE * sub_size;
				total	+= sub_size;
			}

			length	= total;
		}

		private Object doNextElement () {
			return cache_pos > 0 ? cache_buf[--cache_pos] : null;
		}

		/**
		 * Fills the three slots from the top, so doNextElement hands them out as time, tag, value;
		 * unused lower slots are set to null so that popping one triggers the next record.
		 */
		private void cache () {
			cache_pos = cache_buf.length;

			if ((sub_flags&0x20) == 0x20) {	// time series
				cache_buf[--cache_pos] = createGNPDataTime(body_buf, offset);
				offset += 8;
			}

			if ((sub_flags&0x40) == 0x40) {	// tag series
				cache_buf[--cache_pos] = createGNPDataTag(body_buf, offset);
				offset += 8;
			}

			if ((sub_flags&~0x7F) == (byte) 0x80) {	// data_value series
				cache_buf[--cache_pos] = createGNPDataValue(body_buf, offset);
				offset += GNPDataValue.SIZE;
			}

			while (cache_pos > 0) {
				cache_buf[--cache_pos] = null;
			}

			cache_pos = cache_buf.length;
		}

		private Object[]	cache_buf = new Object[3];
		private int cache_pos = -1;

		public boolean hasMoreElements () {
			return count < length;
		}

		public Object nextElement () {
			if (hasMoreElements()) {
				Object obj = doNextElement();
				if (obj == null) {
					cache();
					obj = doNextElement();
				}
				if (obj != null) {
					++count;
					return obj;
				}
			}
			throw new NoSuchElementException(getClass().getName());
		}

		/**
		 * Field initializers run before the constructor body, so this captures body_pos before the
		 * constructor advances it.
		 */
		private int offset = body_pos;
		private int count = 0;
	}

	/**
	 * Treats the values as a row-major table of ncol columns and nrow rows, handing out one column
	 * enumeration per nextElement.
	 */
	class ValueEnumeration implements Enumeration {

		public boolean hasMoreElements () {
			return col < ncol;
		}

		public Object nextElement () {
			if (hasMoreElements()) {
				ValueSamplingEnumeration result = new ValueSamplingEnumeration();
				offset += unit;
				++col;
				return result;
			}
			throw new NoSuchElementException(getClass().getName());
		}

		ValueEnumeration (boolean compressed) {
			this.compressed = compressed;
			// bytes per value, by data-value type when compressed
			unit = !compressed ? GNPDataValue.SIZE
			: sub_type == 0x01 ? 3
			: sub_type == 0x02 ? 3
			: sub_type == 0x03 ? 4
			: sub_type == 0x04 ? 4
			: sub_type == 0x05 ? 6
			: sub_type == 0x06 ? 6
			: sub_type == 0x07 ? 6
			: sub_type == 0x09 ? 10
			: -1;
			if (unit < 0) {
				throw new IllegalArgumentException("Unknown data-value type: " + sub_type);
			}

			ncol = sub_size;
			nrow = (aux >> 16) & 0x7FFF;	// cast to short & mask with 0x7FFF
			// Row stride in bytes. Example: 3 columns of 4-byte values give period 12, and column
			// 1 of two rows reads at offset+4 and offset+16.
			period = ncol * unit;

			// An unknown type throws above, before body_pos moves.
			body_pos += unit * (ncol * nrow);
		}

		Object createGNPDataValue (int pos) {
			return compressed ? GNPIssue.this.createGNPDataValue(body_buf, pos, sub_type)
							  : GNPIssue.this.createGNPDataValue(body_buf, pos);
		}

		int ncol;
		int nrow;
		int period;
		int unit;
		boolean compressed;

		private int offset = body_pos;
		private int col = 0;

		/**
		 * Copies the column start when built, so it keeps its place after the outer offset moves
		 * on.
		 */
		class ValueSamplingEnumeration implements Enumeration {

			public boolean hasMoreElements () {
				return row < nrow;
			}

			public Object nextElement () {
				if (hasMoreElements()) {
					Object result = createGNPDataValue(pos);
					pos += period;
					++row;
					return result;
				}
				throw new NoSuchElementException(getClass().getName());
			}

			ValueSamplingEnumeration () {
				pos = offset;
			}

			private int pos;

			private int row = 0;
		}
	}

	/**
	 * Yields sub_size tags of 8 bytes each, read in order from offset.
	 */
	class TagEnumeration implements Enumeration {

		public boolean hasMoreElements () {
			return count < sub_size;
		}

		public Object nextElement () {
			if (hasMoreElements()) {
				GNPDataTag result = createGNPDataTag(body_buf, offset);
				offset += 8;
				++count;
				return result;
			}
			throw new NoSuchElementException(getClass().getName());
		}

		TagEnumeration () {
			body_pos += (8 * sub_size);
		}

		/**
		 * Taken before the constructor moves body_pos past the tags.
		 */
		private int offset = body_pos;
		private int count = 0;
	}

} // GNPIssue
