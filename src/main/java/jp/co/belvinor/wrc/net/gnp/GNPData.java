/*
 * Base for GNP data items that link into a circular doubly linked chain. Every instance starts as
 * a one-element ring, and all chain changes, walks and writes synchronize on one static LOCK
 * shared by every instance. Subclasses supply the value, status, content type and size, and the
 * content writer. Chain-wide queries sum sizes or OR content types around the ring, and writeTo
 * serializes the whole ring, all contents first and then all trailers.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;

import jp.co.belvinor.wrc.util.Util;

/**
 * Base class of pure GNP data.
 */
public abstract class GNPData implements GNPConstants {

	public static final Object LOCK = new Object();
	
	/**
	 * prev and next pointing at this means the item is not chained; isChained tests exactly that.
	 */
	private GNPData prev = this;
	private GNPData next = this;

	/**
	 * Returns value of this GNP data. 
	 */
	public abstract Object getValue();
	
	/**
	 * Returns status of this GNP data.
	 */
	public abstract int getStatus();
	
	/**
	 * Returns true, if this data is valid.
	 */
	public boolean isValid() {
		return (getStatus() & STAT_VALID_MASK) == STAT_VALID_MASK;
	}

	/**
	 * Returns true, if this data is undefined.
	 */
	public boolean isUndef() {
		// Compares by reference with DATA_UNDEF, not with equals.
		return (getValue() == DATA_UNDEF);
	}
	
    public final String toString() {
    	synchronized (LOCK) {
    		return String.valueOf(appendChainTo(new StringBuffer(), this));
    	}
    }
    
    /**
     * Recurses once per ring member until terminal comes round, so the text nests:
     * Name@h1[...next=Name@h2[...next=-]].
     */
    protected final StringBuffer appendChainTo(StringBuffer blank,
    											GNPData terminal) {
    	blank.append(Util.getClassName(this))
			 .append('@')
			 .append(this.hashCode())
    		 .append('[');
    	appendParamsTo(blank)
    		.append("next=");
		if (next != terminal) {
			next.appendChainTo(blank, terminal);
		}
		else {
			blank.append('-');
		}
    	return blank.append(']');
    }
    
    protected StringBuffer appendParamsTo(StringBuffer blank) {
		return blank;
	}

	/**
	 * Splices the whole ring of tail in just before this, so it follows this ring's last item:
	 * chaining [a] with [t1,t2] gives a, t1, t2. Returns this so calls can be chained.
	 */
	public GNPData chain(GNPData tail) {
		GNPData data;
		
		synchronized (LOCK) {
			// refuse a tail that already belongs to this chain
			data = this;
			do {
				if (data == tail) {
					throw new IllegalArgumentException("chain recursion: " + tail);
				}
				data = data.next;
			}
			while (data != this);

			data = tail.prev;
			prev.next = tail;
			tail.prev = prev;
			prev = data;
			data.next = this;
		}
		
		return this;
	}
	
	/**
	 * Removes this from its ring and returns the following item, or this itself when it was alone.
	 * Either way, this ends as a one-element ring.
	 */
	public GNPData unchain() {
		synchronized (LOCK) {
			try {
				prev.next = next;
				next.prev = prev;
				return next;
			}
			finally {
				next = this;
				prev = this;
			}
		}
	}
	
	public boolean isChained() {
		return next != this;
	}
	
	public int getChainLength() {
		synchronized (LOCK) {
			GNPData  data = this;
			int count = 0;
			
			do {
				++count;
				data = data.next;
			}
			while (data != this);
			
			return  count;
		}
	}
	
	public int getByteSize() {
		synchronized (LOCK) {
			GNPData  data = this;
			int size = 0;
			
			do {
				size += data.getContentSize();
				size += data.getTrailerSize();
				data = data.next;
			}
			while (data != this);
			
			return  size;
		}
	}
	
	/**
	 * Returns the byte corresponding to the value-packet type. 
	 */
	public byte getPacketMask() {
		synchronized (LOCK) {
			GNPData  data = this;
			byte packetType = 0;
			
			do {
				packetType |= data.getContentType();
				data = data.next;
			}
			while (data != this);
			
			return  packetType;
		}
	}
	
	public abstract byte getContentType();
	
	public abstract int getContentSize();

	/**
	 * Writes forward the packet content to <code>to</code>. 
	 */
	protected abstract void writeContentTo(DataOutput to, int sizeOfPrevData)
							throws IOException;

	public int getTrailerSize() {
		return 0;
	}
	
	/**
	 * Writes the packet trailer to <code>to</code>.
	 */
	protected void writeTrailerTo(DataOutput to) throws IOException {
		;
	}
	
	/**
	 * Passes each item the byte offset of its own trailer, counted from the start of the data
	 * header. Example with header H, item a (content 4, trailer 2) and item b (content 6, trailer
	 * 3): both contents are written first, a gets H+10 and b gets H+12, then the trailers follow
	 * in ring order.
	 */
	public void writeTo(DataOutput out) throws IOException {
		synchronized (LOCK) {
	    	int sizeOfPrevData;
			GNPData    data = this;
			
			sizeOfPrevData = SIZE_DATA_HDR;
			
			do {
				sizeOfPrevData += data.getContentSize();
				data = data.next;
			}
			while (data != this);

			do {
				data.writeContentTo(out, sizeOfPrevData);
				sizeOfPrevData += data.getTrailerSize();
				data = data.next;
			}
			while (data != this);

			do {
				data.writeTrailerTo(out);
				data = data.next;
			}
			while (data != this);
		}
    }
    
}
