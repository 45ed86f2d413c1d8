/*
 * Adds up the numeric values of the operands and returns the total as a Double, in place of the
 * inherited boolean evaluation. A link whose value is the undefined marker stops the sum and is
 * returned instead, and a DUndefRect operand returns the unconnected marker. getEvaluation and
 * getDefaultEvaluation fill the abstract contract, but this evaluate does not call them.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DPlus extends DPolynomialExpression {

  /**
   * Overrided to return double value.
   */
  public Object evaluate() {
                
    Object o = null;
    double sum = 0.0;

    for (int i = 0, size = data.size(); i < size; i++) {
      Object obj = data.elementAt(i);
                        
      Number n;
                        
      if (obj instanceof DModelLink) {
        o = ((DModelLink)obj).getValue();
        if (o instanceof DUndefLink) return o;
        n = (Number)o;
      } else if (obj instanceof DLink) {
        DLink l = (DLink)obj;
        l.updateValue();
        o = l.getValue();
        if (o instanceof DUndefLink) {
          return o;
        }
        n = DExpression.convertType(o);
      } else if (obj instanceof DUndefRect) {
        if (Debug.logic) {
          DMsg.warn(true, "DUndefRect appears at DPolynomialExpression");
        }
        return DUndefLink.unconnected;
      } else {
        n = DExpression.convertType(obj);
      }

      // Operands that convert to null add nothing: values 2, null and 3.5 sum to 5.5.
      if (n != null) {
        sum += n.doubleValue();
      }
    }

    return new Double(sum);

  }

  public Boolean getEvaluation(boolean bval) {
    return new Boolean(bval);
  }

  public Boolean getDefaultEvaluation() {
    return Boolean.TRUE;
  }
}
