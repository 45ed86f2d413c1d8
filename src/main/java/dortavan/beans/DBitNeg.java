/*
 * Returns the bitwise complement of a single operand's integer value, resolving that operand
 * through a model link, a refreshed DLink or plain conversion. An undefined value passes through
 * unchanged, and a DUndefRect yields DUndefLink.unconnected.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DBitNeg extends DMonomialExpression
{
	public Object evaluate() {
		Number n;
        Object value;
        
		if(data instanceof DModelLink) {
        	if((value = ((DModelLink)data).getValue()) instanceof DUndefLink)
	      		return(value);
	        else
		    	n = (Number)value;
        }
        else if(data instanceof DLink) {
        	DLink d = (DLink)data;
            // Refreshed before reading; the model-link branch above reads its value without a
            // refresh.
            d.updateValue(); 
            if((value = d.getValue()) instanceof DUndefLink)
	        	return(value);
            else n = DExpression.convertType(value);
        }
        else if(data instanceof DUndefRect) {
        	if(Debug.logic) DMsg.warn(true, "DUndefRect appears at BitNeg");
            return(DUndefLink.unconnected);
        }
        else
        	n = DExpression.convertType(data);
        
        if(n == null) return(null);
		// The number is truncated to an int first, so 5 and 5.9 both give -6.
		return(new Integer(~(n.intValue())));
	}

	public Boolean getEvaluation(Boolean     b) {
		return(Boolean.TRUE);
	}
}
