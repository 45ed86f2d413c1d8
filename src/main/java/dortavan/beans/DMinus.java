/*
 * Evaluates data1 minus data2 as a Double. Each operand is resolved the same way: a DModelLink's
 * value is cast straight to Number, another DLink is refreshed with updateValue and converted, a
 * DUndefRect yields DUndefLink.unconnected, and anything else goes through
 * DExpression.convertType. A DUndefLink value is returned at once, which skips the subtraction.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DMinus extends DBinomialExpression {

  public Object evaluate() {
    Number x, y;
    // This branch reads the value without calling updateValue first.
    if (data1 instanceof DModelLink) {
      Object v = ((DModelLink)data1).getValue();
      if (v instanceof DUndefLink) {
	return v;
      }
      x = (Number) v;
    } else if (data1 instanceof DLink) {
      DLink dl = (DLink)data1;
      dl.updateValue();
      Object v = dl.getValue();
      if (v instanceof DUndefLink) {
	return v;
      }
      x = (Number)DExpression.convertType(v);
    } else if (data1 instanceof DUndefRect) {
      if (Debug.logic) {
        DMsg.warn(true, "DUndefRect appears at DMinus");
      }
      return DUndefLink.unconnected;
    } else {
      x = (Number)DExpression.convertType(data1);
    }

    if (data2 instanceof DModelLink) {
      Object v = ((DModelLink)data2).getValue();
      if (v instanceof DUndefLink) {
	return v;
      }
      y = (Number) v;
    } else if (data2 instanceof DLink) {
      DLink dl = (DLink)data2;
      dl.updateValue();
      Object v = dl.getValue();
      if (v instanceof DUndefLink) {
	return v;
      }
      y = (Number)DExpression.convertType(v);
    } else if (data2 instanceof DUndefRect) {
      if (Debug.logic) {
        DMsg.warn(true, "DUndefRect appears at DMinus");
      }
      return DUndefLink.unconnected;
    } else {
      y = (Number)DExpression.convertType(data2);
    }

    // A null operand gives a null result rather than an exception.
    if (x == null || y == null) return null;
    // For example, 7 and 2.5 give 4.5.
    return new Double(x.doubleValue() - y.doubleValue());
  }

  /**
   * Always TRUE, whatever the arguments.
   */
  public Boolean getEvaluation(Number a, Number b) {
    return Boolean.TRUE;
  }
}
