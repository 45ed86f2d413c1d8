/*
 * Returns the bitwise XOR of two operands as an Integer, resolving each one the same way DBitNeg
 * does. It replaces the inherited evaluate entirely, so the parent's status field is not updated
 * here.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DBitXor extends DBinomialExpression
{
	public Object evaluate() {
		Number	n1, n2;

		// A model link is read without updateValue and cast straight to Number, unlike the DLink
		// branch, which refreshes and converts.
		if (data1 instanceof DModelLink) {
			Object  o1 = ((DModelLink)data1).getValue();
			if (o1 instanceof DUndefLink)
				return	o1;
			n1			= (Number)o1;
		}
		else if (data1 instanceof DLink) {
			DLink  d = (DLink)data1;
			d.updateValue();
			Object  o1 = d.getValue();
			if (o1 instanceof DUndefLink)
				return	o1;
			n1			= DExpression.convertType(o1);
		}
		else if (data1 instanceof DUndefRect) {
			if (Debug.logic)
				DMsg.warn(true, "DUndefRect appears at DBitXor");
			return	DUndefLink.unconnected;
        }
		else
			n1			= DExpression.convertType(data1);

		if (data2 instanceof DModelLink) {
			Object	o2	= ((DModelLink)data2).getValue();
			if (o2 instanceof DUndefLink)
				return	o2;
			n2			= (Number)o2;
		}
		else if (data2 instanceof DLink) {
			DLink	d	= (DLink)data2;
			d.updateValue();
			Object	o2	= d.getValue();
			if (o2 instanceof DUndefLink)
				return	o2;
			n2			= DExpression.convertType(o2);
		}
		else if (data2 instanceof DUndefRect) {
			if (Debug.logic)
				DMsg.warn(true, "DUndefRect appears at DBitXor");
			return	DUndefLink.unconnected;
        }
		else
			n2			= DExpression.convertType(data2);

		if (n1 == null || n2 == null)	return(null);
		// Both values are truncated to int before the XOR, so 6.7 and 3 give 6 ^ 3 = 5.
		return(new Integer(n1.intValue() ^ n2.intValue()));
	}

	public Boolean getEvaluation(Number n1, Number n2) {
		return(Boolean.TRUE);
	}
}
