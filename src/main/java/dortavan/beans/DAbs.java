package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

/** This class represents a unary function returning the absolute value of its operand.
 *
 * @see DExpression
 * @see DLink */

public class DAbs extends DMonomialExpression {
/* If the operand is a DLink, update it and take its value; an undefined value is
   passed through. Otherwise convert the operand to a number.
   Returns the absolute value as a Double, or null. */
	public Object evaluate() {
		Number n = null;

		if (data instanceof DModelLink) {
			Object value = ((DModelLink) data).getValue();
			if (value instanceof DUndefLink) return value;
			n = (Number)value;
		} else if (data instanceof DLink) {
			DLink l = (DLink) data;
			((DLink)data).updateValue();
			Object value = l.getValue();
			if (value instanceof DUndefLink) return value;
			else n = DExpression.convertType(value); /* Boolean -> Double */
		} else if (data instanceof DUndefRect) {
			if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DAbs");
			return data;
		} else { 
			n = DExpression.convertType(data);
		}
		if (n == null) return null;
		return new Double(Math.abs(n.doubleValue()));
	}
	public Boolean getEvaluation(Boolean nil) { return Boolean.TRUE; }
}
