/*
 * Reports whether any model link gathered from linked data has an alarm status bit set, refreshing
 * each link before testing it; an undefined link value makes the result false at once.
 */
package dortavan.beans;

import java.util.Vector;

public
class DCheckAlarm extends DMonomialExpression {
    private final Vector mls = new Vector();
    /**
     * Status bits 7 through 11 count as alarm flags.
     */
    protected static final long ALARM_MASK = 0xF80L;

    public Object evaluate() {
	boolean value = false;
	if (data instanceof DLink)
	{
            // The list field is reused, so clear it before collecting this evaluation's links.
            mls.removeAllElements();
            collectModelLinks(mls);
            
            for ( int i = 0; i < mls.size(); i++ )
            {
		DModelLink ml = ( DModelLink ) mls.elementAt(i);
		ml.updateValue();
                
		if ( ml.getValue() instanceof DUndefLink ) return Boolean.FALSE;
                
		value |= isAlarmedLink(ml);
            }
	}
        
	return ( value ? Boolean.TRUE : Boolean.FALSE );
    }

    public Boolean getEvaluation(Boolean value) {
	throw new IllegalStateException
	    (getClass().getName() + "#getEvaluation(Boolean) is called.");
    }

    protected boolean isAlarmedLink(DLink dlink) {
	return ((dlink.getStatus() & ALARM_MASK) != 0L);
    }
}
