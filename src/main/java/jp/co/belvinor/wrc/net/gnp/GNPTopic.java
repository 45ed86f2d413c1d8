package jp.co.belvinor.wrc.net.gnp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Topic;

/**
 * <p>Title: T-GNP Topic</p>
 * <p>Description: T-GNP Topic class implementation.</p>
 */
public class GNPTopic extends Topic
implements GNPConstants
{
	/**
	 * Type*/
	public byte type;

	/**
	 * Flags*/
	public byte flags;

	/**
	 * Attribute-ID*/
	public short attrId;

	/**
	 * Type-ID*/
	public short typeId;

	/**
	 * Instance-Id*/
	public int instId;

	/**
	 * Sub-Packet: Type*/
	public byte sub_type;

	/**
	 * Sub-Packet: Mask*/
	public byte sub_flags;

	/**
	 * Sub-Packet: Value-Chain-Size*/
	public int sub_size;

	/**
	 * Sub-Packet: Aux-1*/
	public short sub_aux1;

	/**
	 * Sub-Packet: Aux-2*/
	public short sub_aux2;

	/**
	 * Sub-Packet: Time*/
	public GNPDataTime sub_time;

	/**
	 * ヘルパーKEY*/
	protected static final String KEY_DUMMY = "KEY_DUMMY";
	protected static final String KEY_MSG_HELLO = String.valueOf(65537);

	/**
	 * Packet mask for all of hetero data/value-items*/
	protected static byte PCKT_MASK_UNION = -32;

	/**
	 * Data*/
	protected GNPData data;

	/**
	 * Topic Subscriber*/
	protected GNPTopicSubscriber subs;

	/**
	 *  Size(includes sub-packet in total)*/
	protected int size;


	/**
	 * Creates the key of a topic: the client handle if it is given,
	 * otherwise a key derived from the packet type and the tag.
	 */
	public static String createTopicKey(
		int clienthandle,
		byte type,
		int typeId, int instId, int attrId,
		byte[] buf, int offset)
	{
		// A nonzero client handle always wins, and 0 means no handle.
		if(0!=clienthandle) return String.valueOf(clienthandle);

		switch(type)
		{
		// -120 and -88 are types 8 and 40 with the high bit set, as in doApplyResponded.
		case -120:
			return GNPDataTime.getTimeString(buf, offset);

		case -88:
			return KEY_MSG_HELLO;

		case 8:
		case 40:
			return KEY_DUMMY;

		default:
			return GNPDataTag.getTagString((short) typeId,instId,(short) attrId);
		}
	}

	/**
	 * 中断型 Constructor of Topic.
	 * @param type
	 * @param flags
	 */
	public GNPTopic(int type, int flags)
	{
		this(type,flags,-1);
	}

	/**
	 * 中断型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param timeoutResponse
	 */
	public GNPTopic(int type, int flags, int timeoutResponse)
	{
		this(type,flags,-1,timeoutResponse);
	}

	/**
	 * 中断型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param timeoutCancel
	 * @param timeoutResponse
	 */
	public GNPTopic(int type, int flags,
		int timeoutCancel, int timeoutResponse)
	{
		this(type,flags,0,0,0,timeoutCancel,timeoutResponse);
	}

	/**
	 * 中断型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param typeId
	 * @param instId
	 * @param attrId
	 */
	public GNPTopic(int type, int flags,
		int typeId, int instId, int attrId)
	{
		this(type,flags,typeId,instId,attrId,-1);
	}

	/**
	 * 中断型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param typeId
	 * @param instId
	 * @param attrId
	 * @param timeoutResponse
	 */
	public GNPTopic(int type, int flags,
		int typeId, int instId, int attrId,
		int timeoutResponse)
	{
		this(type,flags,typeId,instId,attrId,-1,timeoutResponse);
	}

	/**
	 * 中断型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param typeId
	 * @param instId
	 * @param attrId
	 * @param timeoutCancel
	 * @param timeoutResponse
	 */
	public GNPTopic(int type, int flags,
		int typeId, int instId, int attrId,
		int timeoutCancel, int timeoutResponse)
	{
		this(type, flags,
			typeId, instId, attrId,
			(byte) 0, null, timeoutCancel, timeoutResponse, null );
	}

	/**
	 * 非同期型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param sub_type
	 * @param subs Topic-Subscriber
	 */
	public GNPTopic(int type, int flags, byte sub_type,
		GNPTopicSubscriber subs)
	{
		this(type, flags, sub_type, null, subs);
	}

	/**
	 * 非同期型 Constructor of Topic.
	 * @param type
	 * @param flags
	 * @param sub_type
	 * @param data Chained Value
	 * @param subs
	 */
	public GNPTopic(int type, int flags, byte sub_type, GNPData data,
		GNPTopicSubscriber subs)
	{
		this(type, flags, sub_type, data, -1, subs);
	}

	/**
	 * <p>非同期型 Constructor of Topic.</p>
	 * <p>型、フラグ、サブ型、タイムアウトを指定するコンストラクタ</p>
	 *
	 * @param type Packet type
	 * @param flags Packet flags
	 * @param sub_type Sub-Packet Type
	 * @param timeoutResponse Response timeout
	 * @param subs Topic-Subscriber
	 */
	public GNPTopic(int type, int flags, byte sub_type,
		int timeoutResponse, GNPTopicSubscriber subs)
	{
		this(type, flags, sub_type, null, timeoutResponse, subs);
	}

	/**
	 * <p>非同期型 Constructor of Topic.</p>
	 * <p>型、フラグ、サブ型、データ、タイムアウトを指定するコンストラクタ</p>
	 *
	 * @param type Packet type
	 * @param flags Packet flags
	 * @param sub_type Sub-Packet Type
	 * @param data Chained Value
	 * @param timeoutResponse Response timeout
	 * @param subs Topic-Subscriber
	 */
	public GNPTopic(int type, int flags, byte sub_type, GNPData data,
		int timeoutResponse, GNPTopicSubscriber subs)
	{
		this(type, flags, sub_type, data, -1, timeoutResponse, subs);
	}

	/**
	 * <p>非同期型 Constructor of Topic.</p>
	 * <p>型、フラグ、サブ型、データ、タイムアウトを指定するコンストラクタ</p>
	 *
	 * @param type Packet type
	 * @param flags Packet flags
	 * @param sub_type Sub-Packet Type
	 * @param data Chained Value
	 * @param timeoutCancel Cancel timeout
	 * @param timeoutResponse Response timeout
	 * @param subs Topic-Subscriber
	 */
	public GNPTopic(int type, int flags, byte sub_type, GNPData data,
		int timeoutCancel, int timeoutResponse,
		GNPTopicSubscriber subs)
	{
		// subs must not be null here, because the tag is taken from it.
		this(type, flags,
			subs.getHeaderTag(),
			sub_type, data, timeoutCancel, timeoutResponse, subs );
	}

	/**
	 * 循環キューの便乗発行のためのコンストラクタ。
	 * @param type
	 * @param flags
	 * @param cir
	 */
	public GNPTopic(int type, int flags,
									GNPDataCirculator cir)
	{
		this(type,flags,-1,cir);
	}

	/**
	 * 循環キューの便乗発行のためのコンストラクタ。
	 * @param type
	 * @param flags
	 * @param timeoutResponse
	 * @param cir
	 */
	public GNPTopic(int type, int flags, int timeoutResponse,
									GNPDataCirculator cir)
	{
		this(type,flags,-1,timeoutResponse,cir);
	}

	/**
	 * 循環キューの便乗発行のためのコンストラクタ。
	 * @param type
	 * @param flags
	 * @param timeoutCancel
	 * @param timeoutResponse
	 * @param cir
	 */
	public GNPTopic(int type, int flags,
									int timeoutCancel, int timeoutResponse,
									GNPDataCirculator cir)
	{
		this(type,flags,cir.getDataTag(),timeoutCancel,timeoutResponse,cir);
	}

	/**
	 * <p>循環キューの便乗発行のためのコンストラクタ。</p>
	 * <p>型、フラグ、タグ、タイムアウトを指定するコンストラクタ</p>
	 *
	 * @param type Packet type
	 * @param flags Packet flags
	 * @param tag Tag of Value
	 * @param timeoutCancel Cancel timeout
	 * @param timeoutResponse Response timeout
	 * @param cir Data circulator
	 */
	protected GNPTopic(int type, int flags,
									GNPDataTag tag,
									int timeoutCancel, int timeoutResponse,
									GNPDataCirculator cir)
	{
		// A circulator that is already a subscriber is used as is. Any other circulator is wrapped
		// so that received values are pushed into it.
		this(type, flags,
			tag.typeId, tag.instId, tag.attrId,
			(byte) 0, null, timeoutCancel, timeoutResponse,
			(cir instanceof GNPTopicSubscriber) ?
				(GNPTopicSubscriber) cir : new Subscriber( tag,cir ) );
	}

	protected GNPTopic(int type, int flags,
									GNPDataTag tag,
									byte sub_type, GNPData data,
									int timeoutCancel, int timeoutResponse,
									GNPTopicSubscriber subs)
	{
		this(type, flags,
			tag.typeId, tag.instId, tag.attrId,
			sub_type, data, timeoutCancel, timeoutResponse,
			subs );
	}

	/**
	 * 内部コンストラクタ。
	 * @param type
	 * @param flags
	 * @param typeId
	 * @param instId
	 * @param attrId
	 * @param sub_type
	 * @param data
	 * @param timeoutCancel
	 * @param timeoutResponse
	 * @param subs
	 */
	protected GNPTopic(int type, int flags,
									int typeId, int instId, int attrId,
									byte sub_type, GNPData data,
									int timeoutCancel, int timeoutResponse,
									GNPTopicSubscriber subs)
	{
		super(timeoutCancel, timeoutResponse);

		this.type = (byte) type;

		this.typeId = (short) typeId;
		this.instId = instId;
		this.attrId = (short) attrId;

		if(null!=data)
		{
			// The 0x40 flag marks a packet that carries a sub-packet and value chain.
			this.flags = (byte) (flags | 0x40);
			this.sub_type = sub_type;
			this.sub_flags = data.getPacketMask();
			// Each chained item carries one element per mask bit, so the item count is chain
			// length divided by arity. Example: mask PCKT_MASK_UNION (0xE0) gives arity 3, so a
			// chain of 6 gives sub_size 2. sub_flags must be set before this line, and a mask with
			// none of 0x20, 0x40 or 0x80 set gives arity 0 and an ArithmeticException.
			this.sub_size = data.getChainLength()/getArity();
			// The 16 covers the sub-packet header that doRequestApply writes only when sub_size >
			// 0.
			this.size = data.getByteSize() + (this.sub_size > 0 ? 16 : 0);
		}
		else
		{
			this.flags = (byte) flags;
			this.sub_type = sub_type = 0;
			this.sub_flags = 0;
			this.sub_size = this.size = 0;
		}

		this.data = data;
		this.subs = subs;

		// The back-reference must be set before issues arrive, because Subscriber reports errors
		// through its topic.
		if(null!=this.subs)
			this.subs.setTopic(this);
	}

	/**
	 * Creates the key of this topic from its packet type and tag.
	 */
	public String createTopicKey()
	{
		// Passing handle 0 forces the key to be derived from the type and tag.
		return createTopicKey(0, type, typeId,instId,attrId, null, -1);
	}

	protected void doRequestApply(DataOutput output) throws IOException
	{
		// The packet is built in memory first, so it can go out in a single write while output is
		// locked. This keeps packets from topics sharing one stream from interleaving.
		ByteArrayOutputStream bouts = new ByteArrayOutputStream();
		DataOutput out = new DataOutputStream(bouts);

		/* インスタンスヘッダ */
		out.writeByte(type);
		out.writeByte(flags);
		// The high bit of the attribute id is always set on the wire. Example: attrId 5 is written
		// as 0x8005, and a negative attrId already has it.
		out.writeShort( (attrId < 0 ? attrId : attrId | 0x8000) );
		// The session key must be a decimal number, or parseInt throws NumberFormatException. Only
		// its low 16 bits are written.
		out.writeShort(Integer.parseInt(session.getSessionKey()));

		/* Message Header */
		out.writeShort(typeId);
		out.writeInt(instId);
		out.writeInt(0); // reserved
		out.writeInt(size);

		if (0 < sub_size)
		{
			/* HETERO ID header */
			out.writeByte(sub_type);
			out.writeByte(sub_flags);
			out.writeShort(sub_size);
			out.writeShort(sub_aux1);
			out.writeShort(sub_aux2);
			GNPDataTime.writeTo( out, sub_time );
		}

		if (null != data)
		{
			/* Value chain */
			data.writeTo(out);
		}

		byte[] bouta = bouts.toByteArray();

		if(null!=bouta && bouta.length>0)
		{
			synchronized (output)
			{
				output.write(bouta);
			}
		}
	}

	protected int getArity()
	{
		// Counts the elements in each chained item: time (0x20), tag (0x40) and value (high bit).
		// The range is 0 to 3, and the order matches how receiveIssue rebuilds mixed items.
		return (((sub_flags & 0x20) == 0x20) ? 1 : 0) +
			(((sub_flags & 0x40) == 0x40) ? 1 : 0) +
			(((sub_flags & ~0x7f) != 0) ? 1 : 0);
	}

	protected void doRequestCancel(DataOutput out)
		throws IOException
	{
		// Cancelling sends nothing. The topic shuts down and completes locally with a null issue,
		// so no cancel response, rejection or timeout is ever expected.
		doShut();

		accepted(null);
	}

	protected void doApplyResponded(Issue issue)
	{
		byte pckt_type = ((GNPIssue) issue).type;

		// The response type is the request type with its high bit set, read as a signed byte: type
		// 8 expects -120 (0x88), type 40 expects -88 (0xA8). Type 1 also accepts 127 as its
		// response.
		if ((pckt_type != (this.type | 0xffffff80)) &&
			!(this.type == 1 && pckt_type == 127))
			throw createRuntimeException(
				"Illegal method invokation",
				"doApplyResponded(Issue)"
				);

		accepted(issue);
	}

	protected void doCancelResponded(Issue issue)
	{
		throw createRuntimeException(
			"Illegal method invokation",
			"doCancelResponded(Issue)"
			);
	}

	protected void doApplyAccepted(Issue issue)
	{
		super.doApplyAccepted(issue);

		carryIssue(issue);
	}

	protected void doApplyRejected(Issue issue)
	{
		((GNPSession) session).topicApplyRejected(this, issue);
	}

	protected void doCancelRejected(Issue issue)
	{
		throw createRuntimeException("Illegal method invokation", "doCancelRejected(Issue)");
	}

	protected void doApplyTimeout()
	{
		((GNPSession) session).topicApplyTimeout(this);
	}

	protected void doCancelTimeout()
	{
		throw createRuntimeException("Illegal method invokation", "doCancelTimeout()");
	}

	protected void doCarryIssueImpl(Issue issue)
	{
		if(null!=this.subs)
			this.subs.receiveIssue((GNPIssue) issue);
	}

	protected void doSuspended()
	{
	}

	protected static class Subscriber
	implements GNPTopicSubscriber
	{
		final GNPDataCirculator ring;
		final GNPDataTag dtag;
		volatile GNPTopic topic;

		Subscriber(GNPDataTag dt,GNPDataCirculator cir)
		{
			dtag = dt;
			ring = cir;
		}

		public GNPDataTag getHeaderTag()
		{
			return dtag;
		}

		public void receiveIssue( GNPIssue is )
		{
			// A failure while circulating one item is logged and the loop goes on with the next.
			// An unknown token type throws and ends the whole issue.
			while (-1 != is.nextBodyToken())
			{
				switch( is.ttype )
				{
				case 0:
					try
					{
						ring.circulate( (GNPData) is.dvalue );
					}
					catch( Exception e )
					{
						PrintWriter pw = topic.getErr();

						topic.perror( pw,
							"Exception occurred during circulating data-value",
							is );
						e.printStackTrace( pw );
					}
					break;

				case GNPIssue.TT_ENUM_ENUM:
					try
					{
						ring.circulate( (Enumeration) is.denum.nextElement() );
					}
					catch( Exception e )
					{
						PrintWriter pw = topic.getErr();

						topic.perror( pw,
							"Exception occurred during circulating data-value-array",
							is );
						e.printStackTrace( pw );
					}
					break;

				case GNPIssue.TT_MIXED_ENUM:
					GNPData data = null;

					// Elements are chained in the order time, tag, value, the same order getArity
					// counts them.
					if (0x20==(is.sub_flags&0x20))
						data = chain( data, (GNPDataTime) is.denum.nextElement() );

					if (0x40==(is.sub_flags&0x40))
						data = chain( data, (GNPDataTag) is.denum.nextElement() );

					// sub_flags is a byte, so it is sign-extended before the mask: when its high
					// bit is set, sub_flags & ~0x7f gives -128 (0xFFFFFF80), not 0x80.
					if (-128==(is.sub_flags&~0x7f))
						data = chain( data, (GNPDataValue) is.denum.nextElement() );

					try
					{
						ring.circulate( data );
					}
					catch( Exception e )
					{
						PrintWriter pw = topic.getErr();

						topic.perror( pw,
							"Exception occurred during circulating mixed-data-value",
							is );
						e.printStackTrace( pw );
					}
					break;

				default:
					throw topic.createRuntimeException(
						"Unexpected token-type",
						String.valueOf( is.ttype ) );
				}
			}
		}

		private GNPData chain( GNPData lhs, GNPData rhs )
		{
			if (null!=lhs)
				return lhs.chain( rhs );
			else
				return rhs;
		}

		public void setTopic(GNPTopic tpc)
		{
			topic = tpc;
		}
	}
}
