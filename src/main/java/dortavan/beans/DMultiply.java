/*
 * Multiplies two operands as doubles. Each operand is resolved the same way: a model link's stored
 * value, a refreshed link's value, or the raw object. Any undefined value stops evaluation and is
 * returned.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DMultiply extends DBinomialExpression {

    public Object evaluate()
    {
        Number o1 = null;
        Number o2 = null;

        if(data1 instanceof DModelLink)
        {
            // The model link value is cast straight to Number rather than passed through
            // convertType.
            Object tmp = ((DModelLink) data1).getValue();
            if (tmp instanceof DUndefLink) return tmp;
            else o1 = (Number) tmp;
        }
        else if (data1 instanceof DLink)
        {
            DLink l = (DLink) data1;

            l.updateValue();
            Object o = l.getValue();

            if (o instanceof DUndefLink) return o;

            o1 = convertType(o);
        }
        else if (data1 instanceof DUndefRect)
        {
            if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DMultiply");
            // A DUndefRect operand yields unconnected.
            return DUndefLink.unconnected;
        }
        else
        {
            o1 = convertType(data1);
        }

        if(data2 instanceof DModelLink)
        {
            Object tmp = ((DModelLink) data2).getValue();
            if (tmp instanceof DUndefLink) return tmp;
            else o2 = (Number) tmp;
        }
        else if (data2 instanceof DLink)
        {
            DLink l = (DLink) data2;
        
            l.updateValue();
            Object o = l.getValue();

            if (o instanceof DUndefLink) return o;
            o2 = convertType(o);
        }
        else if (data2 instanceof DUndefRect)
        {
            if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DMultiply");
            return DUndefLink.unconnected;
        }
        else 
        {
            o2 = convertType(data2);
        }
        // Yields null if either conversion fails; otherwise, for example, 3 and 2.5 give Double
        // 7.5.
        if (o1 == null || o2 == null) return null;
            return new Double(o1.doubleValue() * o2.doubleValue());
    }
    public Boolean getEvaluation(Number n1, Number n2) {
        return Boolean.TRUE;
    }
}
