/*
 * Evaluates to true when any model link gathered from the linked data has a nonzero value and the
 * UNACK_MASK bit set in its status. Each link is refreshed before it is checked.
 */
package dortavan.beans;

import java.util.Vector;

public
class DCheckTag extends DMonomialExpression {

    protected static final long UNACK_MASK = 0x10L;
    protected final Vector mls = new Vector();

    public Object evaluate() {
	boolean value = false;
	if (data instanceof DLink)
	{
            // The vector is reused between evaluations, so it is cleared before collecting. The
            // first undefined value ends the loop and is returned as the result.
            mls.removeAllElements();
            collectModelLinks(mls);
            
            for ( int i = 0; i < mls.size(); i++ )
            {
		DModelLink ml = ( DModelLink ) mls.elementAt(i);
		ml.updateValue();
                
		Object ov = ml.getValue();

		if ( ov instanceof DUndefLink ) return ov;

		value =  ( value || isUnacknowledgedAlarmedLink(ml) );
            }
	}
        
	return ( value ? Boolean.TRUE : Boolean.FALSE );
    }

    public Boolean getEvaluation(Boolean value) {
	// Only evaluate is supported for this expression, and calling this method always throws.
	throw new IllegalStateException
	    (getClass().getName() + "#getEvaluation(Boolean) is called.");
    }

    protected boolean isUnacknowledgedAlarmedLink(DLink dlink) {
	return (convertType(dlink.getValue()).intValue() != 0 
		&& (dlink.getStatus() & UNACK_MASK) != 0L);
    }
}
