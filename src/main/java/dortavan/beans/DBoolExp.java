/*
 * Turns the operand of a monomial expression into a Boolean by reading it as a number, where any
 * magnitude of 0.5 or more counts as true. A model link value is cast directly, while a plain link
 * is refreshed first and its value converted. An undefined link value is passed back unchanged,
 * and an undefined rectangle yields the unconnected marker.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public
class DBoolExp extends DMonomialExpression {
    public Object evaluate() {
        Number obj;
        if (data instanceof DModelLink) {
            Object value = ((DModelLink) data).getValue();
            if (value instanceof DUndefLink) return value;

            obj = (Number) value;
        }
        else if (data instanceof DLink) {
            ((DLink) data).updateValue();
            Object value = ((DLink) data).getValue();
            if (value instanceof DUndefLink) return value;
            
            obj = convertType(value);
        }
        else if (data instanceof DUndefRect) {
            if (Debug.logic)
                DMsg.warn(true, "DUndefRect appears at DBoolExp");
            return DUndefLink.unconnected;
        }
        else {
            obj = convertType(data);
        }
        
        // A null from convertType gives null rather than a Boolean.
        if (obj == null) return null;

        // The magnitude is tested, so 0.4 and -0.3 give FALSE while 0.5 and -2 give TRUE.
        if (Math.abs(obj.doubleValue()) < 0.5)
            return Boolean.FALSE;
        else
            return Boolean.TRUE;
    }

    public Boolean getEvaluation(Boolean obj) {
        return Boolean.TRUE;
    }
}
