/*
 * Compares two operands as strings and returns Boolean.TRUE when they are equal and Boolean.FALSE
 * when they are not. Each operand is resolved in turn: a DModelLink gives its value, a DLink is
 * refreshed first and then gives its value, and any other object is converted with toString. An
 * undefined link value is returned unchanged. A DUndefRect operand yields DUndefLink.unconnected.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DStrcmp extends DBinomialExpression {
    public Object evaluate() {
        String s1, s2;
        if (data1 instanceof DModelLink) {
            Object v = ((DModelLink)data1).getValue();
            if (v instanceof DUndefLink) {
                // Returning early here means data2 is never resolved, so its link is not refreshed
                // either.
                return v;
            }
            s1 = v.toString();
        }
        else if (data1 instanceof DLink) {
            DLink link = (DLink)data1;
            // The link is refreshed before it is read, so the comparison sees its current value.
            link.updateValue();
            Object v = link.getValue();
            if (v instanceof DUndefLink) {
                return v;
            }
            s1 = v.toString();
        }
        else if (data1 instanceof DUndefRect) {
            if (Debug.logic) {
                DMsg.warn(true, "DUndefRect appears at DStrcmp");
            }
            return DUndefLink.unconnected;
        }
        else {
            s1 = data1.toString();
        }
        if (data2 instanceof DModelLink) {
            Object v = ((DModelLink)data2).getValue();
            if (v instanceof DUndefLink) {
                return v;
            }
            s2 = v.toString();
        }
        else if (data2 instanceof DLink) {
            DLink link = (DLink)data2;
            link.updateValue();
            Object v = link.getValue();
            if (v instanceof DUndefLink) {
                return v;
            }
            s2 = v.toString();
        }
        else if (data2 instanceof DUndefRect) {
            if (Debug.logic) {
                DMsg.warn(true, "DUndefRect appears at DStrcmp");
            }
            return DUndefLink.unconnected;
        }
        else {
            s2 = data2.toString();
        }
        // If either string is null, the result is null rather than a Boolean.
        if (s1 == null || s2 == null) {
            return null;
        }
        else if (s1.equals(s2)) {
            return Boolean.TRUE;
        }
        else {
            return Boolean.FALSE;
        }
    }

    /**
     * Always returns TRUE whatever the numbers are; evaluate does not call it.
     */
    public Boolean getEvaluation(Number n1, Number n2) {
        return Boolean.TRUE;
    }
}
