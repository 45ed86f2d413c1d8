/*
 * Divides two operands as doubles. Each operand is resolved in turn: a DModelLink's value is cast
 * to Number, another DLink is refreshed and its value converted, a DUndefRect yields
 * DUndefLink.unconnected, and anything else goes through DExpression.convertType. A DUndefLink
 * from either side is returned unchanged, and a null number returns null. Division follows double
 * rules, so dividing by zero gives Infinity or NaN rather than an exception.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DDivide extends DBinomialExpression
{
  public Object evaluate()
  {
	Number num1 = null;
	Number num2 = null;

	if (this.data1 instanceof DModelLink) {
	  // A model link's value is cast straight to Number with no conversion step.
	  Object ret = ((DModelLink)this.data1).getValue();
	  if ( ret instanceof DUndefLink )
		return ret;
	  else 
		num1 = (Number) ret;
	} else if( this.data1 instanceof DLink ){
	  DLink l1 = (DLink) this.data1;
	  // Plain links are refreshed first so that the division uses their current value.
	  l1.updateValue();
	  Object ret = l1.getValue();
	  if ( ret instanceof DUndefLink )
		return ret;
	  else
		num1 = DExpression.convertType(ret);
	} else if( this.data1 instanceof DUndefRect ){
	  if (Debug.logic)
	  {
		DMsg.warn (true, "DUndefRect appears at DDivide");
	  }
	  return DUndefLink.unconnected;
	} else {
	  num1 = DExpression.convertType(this.data1);
	}
	
	// The second operand is resolved only after the first; an undefined first operand returns
	// before data2 is touched.
	if (this.data2 instanceof DModelLink) {
	  Object ret = ((DModelLink)this.data2).getValue();
	  if ( ret instanceof DUndefLink )
		return ret;
	  else 
		num2 = (Number) ret;
	} else if( this.data2 instanceof DLink ){
	  DLink l2 = (DLink) this.data2;
	  l2.updateValue();
	  Object ret = l2.getValue();
	  if ( ret instanceof DUndefLink )
		return ret;
	  else
		num2 = DExpression.convertType(ret);
	} else if( this.data2 instanceof DUndefRect ){
	  if (Debug.logic)
	  {
		DMsg.warn (true, "DUndefRect appears at DDivide");
	  }
	  return DUndefLink.unconnected;
	} else {
	  num2 = DExpression.convertType(this.data2);
	}

	// For example, 1 / 0 gives Infinity and 0 / 0 gives NaN.
	if (num1 == null || num2 == null)
	  return null;
	else
	  return new Double( num1.doubleValue() / num2.doubleValue() );
  }

  public Boolean getEvaluation(Number num1, Number num2)
  {
	// Ignores both numbers and always returns TRUE.
	return Boolean.TRUE;
  }
}
