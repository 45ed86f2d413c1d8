/*
 * Yields TRUE when the first number, compared as a double, is at most the second.
 */
package dortavan.beans;

/**
 * 左辺が右辺と等しいか小さいかを判断します。
 * 
 */
public class DLesserEqual extends DBinomialExpression
{
	public Boolean getEvaluation(Number value, Number otherValue)
	{
		return (value.doubleValue() <= otherValue.doubleValue()) ? Boolean.TRUE : Boolean.FALSE;
	}
}
