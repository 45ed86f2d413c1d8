/*
 * Represents an 8-byte tag of three ids: a short type id, an int instance id and a short attribute
 * id. It is used both as its own data item (content type 64) and as the payload of a
 * reference-typed GNPDataValue. writeContentTo emits the bytes in the same field order that the
 * byte constructor reads. Equality compares all three ids.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;

import jp.co.belvinor.wrc.util.Util;

public class GNPDataTag extends GNPData implements java.io.Serializable {

	public static final int SIZE = 8;

	public short typeId;
	public int instId;
	public short attrId;

	public static String getTagString(short typeId, int instId, short attrId) {
		StringBuffer b = new StringBuffer();
		b.append('<');
		Util.appendHexStringTo(b, typeId).append(',');
		Util.appendHexStringTo(b, instId).append(',');
		Util.appendHexStringTo(b, attrId).append('>');
		return b.toString();
	}

	/**
	 * Casts narrow the arguments: only the low 16 bits of typeId and attrId and the low 32 bits of
	 * instId are kept.
	 */
	public GNPDataTag(int typeId, long instId, int attrId) {
		super();
		this.typeId = (short) typeId;
		this.instId = (int) instId;
		this.attrId = (short) attrId;
	}
	/**
	 * The wire order is typeId, attrId, instId, which differs from the order of the tag string and
	 * of the numeric constructor.
	 */
	public GNPDataTag(byte[] bytes, int offset) {
		super();
		int r = offset;
		typeId = Util.readShortFrom(bytes, r);
		r += 2;
		attrId = Util.readShortFrom(bytes, r);
		r += 2;
		instId = Util.readIntFrom(bytes, r);
	}
	public Object getValue() {
		return this;
	}
	public int getStatus() {
		return -32768;
	}

	public boolean equals(Object o) {
		if (o instanceof GNPDataTag) {
			GNPDataTag t = (GNPDataTag)o;
			return t.typeId == typeId &&
			t.instId == instId &&
			t.attrId == attrId;
		}
		return false;
	}
	public final String toTagString() {
		return getTagString(typeId, instId, attrId);
	}
	protected StringBuffer appendParamsTo(StringBuffer buf) {
		super.appendParamsTo(buf);
		Util.appendHexStringTo(buf.append("typeId="), typeId).append(',');
		Util.appendHexStringTo(buf.append("instId="), instId).append(',');
		Util.appendHexStringTo(buf.append("attrId="), attrId).append(',');
		return buf;
	}
	public byte getContentType() {
		return 64;
	}
	public int getContentSize() {
		return SIZE;
	}
	protected void writeContentTo(DataOutput out, int trailerOffset) throws IOException {
		out.writeShort(typeId);
		out.writeShort(attrId);
		out.writeInt(instId);
	}
}
