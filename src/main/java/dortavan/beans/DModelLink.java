/*
 * Holds a value tagged by type, instance and attribute ids, and joins other links into a circular
 * doubly linked ring so that one incoming data item reaches every member. A new link is a ring of
 * one. chain splices another ring in, unchain takes this link out, and circulate walks the ring to
 * set value and status on each link. Every change to a ring and most walks over it hold the static
 * LOCK. parse reads the ids from integer tokens up to ")" and builds the tag from them.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.event.DortavanEnv;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPData;
import jp.co.belvinor.wrc.net.gnp.GNPDataCirculator;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;

public class DModelLink extends DLink implements GNPDataCirculator {
        
    protected GNPDataTag tag;
    protected long status;
    private static final String DESCRIBER = "dortavan.factory.DModelLinkInfo";
    /**
     * A single static monitor shared by every instance, so ring operations on unrelated rings also
     * wait for each other.
     */
    public static final Object LOCK = new Object();
    /**
     * Pointing at itself makes a lone link a ring of one, which isChained, getChainLength and the
     * walks rely on.
     */
    private DModelLink prev = this;
    private DModelLink next = this;
    
    /**
     * Starts as notfound, so the link reads as undefined until data has been circulated to it.
     */
    public DModelLink() { value = DUndefLink.notfound; }
    public DModelLink(int typeId, long instId, int attrId) {
        this();
        setDataTag(typeId, instId, attrId);
    }
    public DModelLink(int typeId, long instId, int attrId, Object beanObj,
                      String methodName, Class componentClass) {
        this(typeId, instId, attrId);
        setContext(beanObj, methodName, componentClass);
    }

    /**
     * Adds this link to the Vector.
     * @param vector the Vector that add ModelLinks to
     */
    public void collectModelLinks(Vector vector) {
        vector.addElement(this);
    }

    public long getStatus(){
    	return status;
    }
    
    public void setStatus(long status){
    	this.status = status;
    }

    /**
     * Retrieve determination if this link is output or not.
     */
    public boolean isOutput() {
        return DortavanEnv.isOutput(this);
    }
    
    /**
     * Set the value object to the DModelLink.
     * If obj is DUndefLink.unreliable while the current value is already
     * undefined, the value is left unchanged.
     */
    public void setValue(Object obj) {
        // Keeps an existing undefined reason such as notfound rather than replacing it with
        // unreliable; the changed flag is not set in that case.
        if ( obj == DUndefLink.unreliable && value instanceof DUndefLink ) {
            return;
        }
        super.setValue(obj);
        this.setChanged(true);
    }

    public int getTypeId() {
        return tag.typeId;
    }

    public long getInstanceId() {
        return tag.instId;
    }

    public int getAttrId() {
        return tag.attrId;
    }

    public void setDataTag(int typeId, long instId, int attrId) {
        // Only the low 32 bits of instId are kept; for example -1L is stored as 4294967295.
        this.tag = new GNPDataTag(typeId, (instId & 0x00000000FFFFFFFFL), attrId);
    }

    public GNPDataTag getDataTag() { return tag; }

    public String getDescriber() {
        return DESCRIBER;
    }

    public void parse(DortavanScanner scanner, Builder builder)
        throws ParseStopException {
        // At most six integers may come before ")"; slots that are not filled stay 0.
        int[] ints = new int[6];
        String key = scanner.getNextToken();
        int i = 0;
        while (!key.equals(")")) {
            try {
                // A token that is not an integer stops parsing with a ParseStopException that
                // carries that token.
                ints[i] = Integer.parseInt(key);
            }
            catch (Exception ex) {
                throw new ParseStopException("DModelLink.parse:", key);
            }
            key = scanner.getNextToken();
            i++;
        }
        // Packs ints[1] above bit 20 and the low 20 bits of ints[2]; for example 3 and 5 give 3 <<
        // 20 | 5 = 3145733. The type id comes from ints[0] and the attribute id from ints[4].
        long instId = ((ints[1] << 20) & 0xFFFFFFFFFFF00000L) | (ints[2] & 0x00000000000FFFFFL);
        setDataTag(ints[0], (instId & 0x00000000FFFFFFFFL), ints[4]);
    }

    protected StringBuffer appendParamsTo(StringBuffer s) {
        super.appendParamsTo(s);
        return (tag != null) ? s.append("tag=").append(tag).append(',') : s;
    }

    public GNPDataCirculator chain(GNPDataCirculator chain) {
        // Walks this ring first and rejects chain if it is already a member, because splicing a
        // ring into itself would corrupt both links. chain must be a DModelLink or the cast fails.
        // Trace with a1 alone chaining b1<->b2: last = b2, a1.next = b1, b1.prev = a1, a1.prev =
        // b2, b2.next = a1, which gives a1 -> b1 -> b2 -> a1.
        synchronized (LOCK){
            DModelLink ml = (DModelLink) chain;
            DModelLink l = this;
            do {
                if (l == ml)
                    throw new IllegalArgumentException("chain recursion: " + ml);
                l = l.next;
            } while (l != this);
            DModelLink last = ml.prev; // There is possibility to be [ml == ml.prev].
            this.prev.next = ml;
            ml.prev = this.prev;

            this.prev = last;
            last.next = this;           
        }
        return this;
    }

    /**
     * @return unchained link, that is the next
     */
    public GNPDataCirculator unchain() {
        // Joins the neighbours to each other, returns the former next (this itself when alone),
        // and the finally block makes this a ring of one again.
        synchronized (LOCK) {
            try {
                this.prev.next = this.next;
                this.next.prev = this.prev;
                return this.next;
            } finally {
                this.next = this;
                this.prev = this;
            }
        }
    }

    public boolean isChained() {
        // Reads next without LOCK.
        return next != this; 
    }

    public int getChainLength() {
        // Counts this link as well, so a lone link gives 1.
        synchronized (LOCK) {
            int len = 0;
            DModelLink l = this;
            do {
                len++;
                l = l.next;
            } while (l != this);
            return len;
        }
    }

    public Enumeration elements(){ 
        // Yields the links after this one and stops before returning to it, so a lone link yields
        // nothing. The walk does not hold LOCK.
        return new Enumeration() { 
            private DModelLink cur = DModelLink.this; 

            public boolean hasMoreElements() { 
                return cur.next != DModelLink.this;
            } 
            
            public Object nextElement() { 
                if (hasMoreElements()) { 
                    return cur = cur.next; 
                } else {                                             
                    throw new NoSuchElementException(); 
                }
            }
        }; 
    } 

    public void circulate(GNPData data)
    {
    	synchronized (LOCK) {
    		// Undefined data becomes notfound, invalid data becomes unreliable, otherwise the
    		// carried value is used. Each link in the ring, this one included, then gets the same
    		// value and status. Because of setValue, a link that is still notfound stays notfound
    		// when the data is invalid.
    		Object value = data.isUndef() ? DUndefLink.notfound
    				: (data.isValid() ? data.getValue() : DUndefLink.unreliable);
    		DModelLink l = this;
    		do{
    			l.setValue(value);
    			l.setStatus(data.getStatus());
    			l=l.next;
    		}while (l!=this);
		}
    }

    public void circulate(Enumeration edata){
        // Always throws.
        throw new RuntimeException(this+": Not implemented yet: circulate(Enumeration)");
    }
}
