/*
 * Holds one typed value as a 16-byte record with content type -128: an 8-byte header (type, flags,
 * status, aux1, aux2) and an 8-byte value slot. A value can be built from a full record, from
 * shorter compact encodings, from a status and value at a given offset, or from a Java object
 * whose class picks the type. readValueFrom and doNormalWriteContentTo map each type code to the
 * slot bytes. Strings do not fit in the slot, so the slot stores an offset and the text goes in a
 * trailer, sized by getTrailerSize and written by writeTrailerTo.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.belvinor.wrc.util.Util;

public class GNPDataValue
	extends GNPData {

	public static final int SIZE_DV_HDR = 8;
	public static final int SIZE_DV_VAL;
	static {
		// The slot is 8 bytes, which fits the widest payloads: a double, a time or a tag.
		SIZE_DV_VAL = Math.max(8, 8);
	}
	public static final int SIZE = SIZE_DV_HDR + SIZE_DV_VAL;

	public byte type;
	protected byte flags;
	protected short aux1;
	protected short aux2;
	private short status;
	private Object value;

	public GNPDataValue(byte[] bytes, int offset) {
		this(bytes, offset, SIZE);
	}
	/**
	 * A size of exactly SIZE reads the full record. Any other size picks a compact layout below,
	 * and sizes other than 1, 2, 3, 4, 5, 7 and 11 throw. Sizes above 16 are clamped to 16 and so
	 * reach the default case.
	 */
	public GNPDataValue(byte[] bytes, int offset, int size) {
		super();

		if (size == SIZE) {
			type = bytes[offset];
			offset++;
			flags = bytes[offset];
			offset++;
			status = Util.readShortFrom(bytes, offset);
			offset += 2;
			aux1 = Util.readShortFrom(bytes, offset);
			offset += 2;
			aux2 = Util.readShortFrom(bytes, offset);
			offset += 2;
			readValueFrom(bytes, offset);
		} else {
			int sz = Math.min(size, SIZE);
			switch (sz) {
			// Compact forms leave flags, aux1 and aux2 at zero. Sizes 1, 2 and 4 carry no status,
			// so status gets -32768, the same value doSetValue uses.
			case 1:
				type = TYPE_BYTE;
				status = -32768;
				value = new Byte(bytes[offset]);
				break;
			case 2:
				type = TYPE_SHORT;
				status = -32768;
				value = new Short(Util.readShortFrom(bytes, offset));
				break;
			// Size 3 holds a two-byte status first, then one byte read as unsigned (0 to 255).
			case 3:
				type = TYPE_UBYTE;
				status = Util.readShortFrom(bytes, offset);
				offset += 2;
				value = new Short((short)(bytes[offset] & 0xFF));
				offset++;
				break;
			case 4:
				type = TYPE_INT;
				status = -32768;
				value = new Integer(Util.readIntFrom(bytes, offset));
				break;
			// Sizes 5, 7 and 11 hold a type byte and a status, leaving 2, 4 or 8 bytes; the value
			// is decoded by its type code, not by the size.
			case 5:
			case 7:
			case 11:
				type = bytes[offset];
				offset++;
				status = Util.readShortFrom(bytes, offset);
				offset += 2;
				readValueFrom(bytes, offset);
				break;
			default:
				throw new IllegalArgumentException("unexpected data-value size: " + size);
			}
		}
	}

	/**
	 * Reads a status and then the value at trailerOffset, using the caller's type instead of
	 * reading one from the bytes.
	 */
	public GNPDataValue(byte[] value, int trailerOffset, byte type) {
		super();
		this.type = type;
		status = Util.readShortFrom(value, trailerOffset);
		trailerOffset += 2;
		readValueFrom(value, trailerOffset);
	}
	public GNPDataValue(Object value) {
		super();
		this.type = value2type(value);
		doSetValue(value);
	}

	public Object getValue() {
		return value;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * The type never changes here, so the object must match it: Integer for TYPE_USHORT, Long for
	 * TYPE_UINT, and so on. Types without a case, including TYPE_EVENT and TYPE_BIT, always
	 * reject. A successful set also resets flags, status, aux1 and aux2.
	 */
	public void setValue(Object v) {
		boolean valid;
		switch (type) {
		case TYPE_VOID:
			valid = v == null || v == DATA_VOID;
			break;
		case TYPE_BYTE:
			valid = v instanceof Byte;
			break;
		case TYPE_SHORT:
		case TYPE_UBYTE:
			valid = v instanceof Short;
			break;
		case TYPE_INT:
		case TYPE_USHORT:
			valid = v instanceof Integer;
			break;
		case TYPE_UINT:
			valid = v instanceof Long;
			break;
		case TYPE_FLOAT:
			valid = v instanceof Float;
			break;
		case TYPE_DOUBLE:
			valid = v instanceof Double;
			break;
		case TYPE_STRING:
			valid = v instanceof String;
			break;
		case TYPE_TIME:
			valid = v instanceof GNPDataTime;
			break;
		case TYPE_REFERENCE:
			valid = v instanceof GNPDataTag;
			break;
		default:
			valid = false;
			break;
		}
		if (!valid)
			throw new IllegalArgumentException("Unsupported type: " + v);

		doSetValue(v);
	}

	public boolean equals(Object o) {
		if (o instanceof GNPDataValue) {
			GNPDataValue v = (GNPDataValue)o;
			return v.type == type &&
			v.flags == flags &&
			v.aux1 == aux1 &&
			v.aux2 == aux2 &&
			v.status == status &&
			v.value.equals(value);
		}
		return false;
	}
	protected StringBuffer appendParamsTo(StringBuffer buf) {
		super.appendParamsTo(buf);
		buf.append("type=");
		switch (type) {
		case TYPE_VOID:
			buf.append("TYPE_VOID");
			break;
		case TYPE_BYTE:
			buf.append("TYPE_BYTE");
			break;
		case TYPE_UBYTE:
			buf.append("TYPE_UBYTE");
			break;
		case TYPE_SHORT:
			buf.append("TYPE_SHORT");
			break;
		case TYPE_USHORT:
			buf.append("TYPE_USHORT");
			break;
		case TYPE_INT:
			buf.append("TYPE_INT");
			break;
		case TYPE_UINT:
			buf.append("TYPE_UINT");
			break;
		case TYPE_FLOAT:
			buf.append("TYPE_FLOAT");
			break;
		case TYPE_EVENT:
			buf.append("TYPE_EVENT");
			break;
		case TYPE_DOUBLE:
			buf.append("TYPE_DOUBLE");
			break;
		case TYPE_STRING:
			buf.append("TYPE_STRING");
			break;
		case TYPE_BIT:
			buf.append("TYPE_BIT");
			break;
		case TYPE_TIME:
			buf.append("TYPE_TIME");
			break;
		case TYPE_REFERENCE:
			buf.append("TYPE_REFERENCE");
			break;
		default:
			buf.append(getUnknownTypeString());
			break;
		}
		buf.append(',');
		Util.appendHexStringTo(buf.append("flags="), flags).append(',');
		buf.append("value=");
		if (value == DATA_VOID)
			buf.append("DATA_VOID");
		else if (value instanceof String)
			buf.append('"').append(value).append('"');
		else
			buf.append(value);
		buf.append(',');
		Util.appendHexStringTo(buf.append("status="), status).append(',');
		buf.append("aux1=").append(aux1).append(',');
		buf.append("aux2=").append(aux2).append(',');
		return buf;
	}
	protected String getUnknownTypeString () {
		return "unknown-type";
	}
	public byte getContentType() {
		return -128;
	}
	public int getContentSize() {
		return SIZE;
	}
	protected void writeContentTo(DataOutput out, int trailerOffset) throws IOException {
		doNormalWriteContentTo(out, trailerOffset);
	}

	/**
	 * The 6 counts '@', 'u', '|', the two-byte length that writeUTF puts before the text, and the
	 * closing zero; a nonzero aux2 adds ':' plus its two bytes.
	 */
	public int getTrailerSize() {
		return type == TYPE_STRING ?
				Util.getUTFByteSize((String)value) + 6 + (aux2 != 0 ? 3 : 0) :
				0;
	}
	protected void writeTrailerTo(DataOutput out) throws IOException {
		if (type != TYPE_STRING)
			return;

		out.writeByte('@');
		out.writeByte('u');	// UTF-8
		if (aux2 != 0) {
			out.writeByte(':');
			out.writeShort(aux2);
		}
		out.writeByte('|');
		out.writeUTF((String)value);
		out.writeByte(0);
	}

	/**
	 * Each class maps to one type, so Short gives TYPE_SHORT and Long gives TYPE_UINT; null and
	 * DATA_VOID both give TYPE_VOID.
	 */
	private byte value2type(Object value) {
		if (value == null || value == DATA_VOID)
			return TYPE_VOID;
		if (value instanceof Byte)
			return TYPE_BYTE;
		if (value instanceof Short)
			return TYPE_SHORT;
		if (value instanceof Integer)
			return TYPE_INT;
		if (value instanceof Long)
			return TYPE_UINT;
		if (value instanceof Float)
			return TYPE_FLOAT;
		if (value instanceof Double)
			return TYPE_DOUBLE;
		if (value instanceof String)
			return TYPE_STRING;
		if (value instanceof GNPDataTime)
			return TYPE_TIME;
		if (value instanceof GNPDataTag)
			return TYPE_REFERENCE;
		throw new IllegalArgumentException("Unsupported type: " + value);
	}
	private void doSetValue(Object v) {
		flags = 0;
		status = -32768;
		aux1 = 0;
		aux2 = 0;
		// Void values are stored as DATA_VOID, so a null argument is never kept as the value.
		value = type == TYPE_VOID ? DATA_VOID : v;
	}
	/**
	 * Unsigned types are widened to a larger Java type so they stay non-negative: TYPE_UBYTE,
	 * TYPE_EVENT and TYPE_BIT become Short, TYPE_USHORT becomes Integer, and TYPE_UINT becomes
	 * Long. Strings read an int offset from the slot and are parsed at that position in the same
	 * array.
	 */
	private void readValueFrom(byte[] p, int offset) {
		switch (type) {
		case TYPE_VOID:
			value = GNPData.DATA_VOID;
			break;
		case TYPE_BYTE:
			value = new Byte(p[offset]);
			break;
		case TYPE_UBYTE:
			value = new Short((short)(p[offset] & 0xFF));
			break;
		case TYPE_SHORT:
			value = new Short(Util.readShortFrom(p, offset));
			break;
		case TYPE_USHORT:
			value = new Integer(Util.readShortFrom(p, offset) & 0x0000FFFF);
			break;
		case TYPE_INT:
			value = new Integer(Util.readIntFrom(p, offset));
			break;
		case TYPE_UINT:
			value = new Long(Util.readIntFrom(p, offset) & 0x00000000FFFFFFFFL);
			break;
		case TYPE_FLOAT:
			value = new Float(Util.readFloatFrom(p, offset));
			break;
		case TYPE_EVENT:
			value = new Short((short)(p[offset] & 0xFF));
			break;
		case TYPE_DOUBLE:
			value = new Double(Util.readDoubleFrom(p, offset));
			break;
		case TYPE_STRING:
			int soffset = Util.readIntFrom(p, offset);
			readStringFrom(p, soffset);
			break;
		case TYPE_BIT:
			value = new Short((short)(p[offset] & 0xFF));
			break;
		case TYPE_TIME:
			value = new GNPDataTime(p, offset);
			break;
		case TYPE_REFERENCE:
			value = new GNPDataTag(p, offset);
			break;
		default:
			value = getUnknownTypeValue(p, offset);
			break;
		}
	}
	/**
	 * Unknown type codes throw here; subclasses can override this method to decode them.
	 */
	protected Object getUnknownTypeValue(byte[] bytes, int offset) {
		throw new IllegalArgumentException("unknown data-value type: " + type);
	}
	private void readStringFrom(byte[] p, int offset) {
		String encoding = null;
		byte b = p[offset];
		if (b == '@') {
			offset++;
			byte x = p[offset];
			switch (x) {
			case 's':
				encoding = "SJIS";
				break;
			case 'u':
				encoding = "UTF8";
				break;
			case 'e':
				encoding = "EUCJIS";
				break;
			default:
				throw new IllegalArgumentException("unknown string encoding: '" + x + "'");
			}
			offset++;
			b = p[offset];
		}
		aux2 = 0;
		if (b == ':') {		// decimal number terminated by '|'
			offset++;
			b = p[offset];
			while (b != '|') {
				aux2 *= 10;
				aux2 += b - '0';
				offset++;
				b = p[offset];
			}
		}
		if (b == '|') {
			offset++;
			b = p[offset];
		}
		int offset2 = offset;
		for (; p[offset2] != 0; offset2++) {
			// pass
		}
		int length = offset2 - offset;
		String valString = null;
		if (encoding != null)
			try {
				valString = new String(p, offset, length, encoding);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(String.valueOf(e));
			}
		if (valString == null)
			valString = new String(p, offset, length);

		value = valString;
	}

	/**
	 * Counts the bytes written so the record can be zero-padded to getContentSize(). For example,
	 * TYPE_INT writes 8 header bytes plus 4, then 4 zeros, giving 16. For strings the slot holds
	 * trailerOffset, the pointer that readValueFrom later follows.
	 */
	private void doNormalWriteContentTo(DataOutput out, int trailerOffset) throws IOException {
		int offset = 0;
		out.writeByte(type);
		offset++;
		out.writeByte(flags);
		offset++;
		out.writeShort(status);
		offset += 2;
		out.writeShort(aux1);
		offset += 2;
		out.writeShort(aux2);
		offset += 2;
		switch (type) {
		case TYPE_VOID:
			break;
		case TYPE_BYTE:
			out.writeByte(((Number)value).byteValue());
			offset++;
			break;
		case TYPE_UBYTE:
			out.writeByte((byte)((Number)value).shortValue());
			offset++;
			break;
		case TYPE_SHORT:
			out.writeShort(((Number)value).shortValue());
			offset += 2;
			break;
		case TYPE_USHORT:
			out.writeShort((short)((Number)value).intValue());
			offset += 2;
			break;
		case TYPE_INT:
			out.writeInt(((Number)value).intValue());
			offset += 4;
			break;
		case TYPE_UINT:
			// Only the low 32 bits of the Long are written; readValueFrom masks them back to an
			// unsigned value.
			out.writeInt(((Number)value).intValue());
			offset += 4;
			break;
		case TYPE_FLOAT:
			out.writeFloat(((Number)value).floatValue());
			offset += 4;
			break;
		case TYPE_EVENT:
			out.writeByte((byte)((Number)value).shortValue());
			offset++;
			break;
		case TYPE_DOUBLE:
			out.writeDouble(((Number)value).doubleValue());
			offset += 8;
			break;
		case TYPE_STRING:
			out.writeInt(trailerOffset);
			offset += 4;
			break;
		case TYPE_BIT:
			out.writeByte((byte)((Number)value).shortValue());
			offset++;
			break;
		case TYPE_TIME:
			GNPDataTime.writeTo(out, (GNPDataTime)value);
			offset += 8;
			break;
		case TYPE_REFERENCE:
			((GNPDataTag)value).writeContentTo(out, trailerOffset);
			offset += 8;
			break;
		default:
			throw new IllegalArgumentException("unknown data-value type: " + type);
		}
		offset = getContentSize() - offset;
		while (offset-- > 0)
			out.writeByte(0);
	}
}
