/*
 * Yields TRUE when the first number, compared as a double, is strictly below the second.
 */
package dortavan.beans;

/**
 * 左辺が右辺より小さいかを判断します。
 * 
 */
public class DLesserThan extends DBinomialExpression
{
	public Boolean getEvaluation(Number value, Number otherValue)
	{
		return (value.doubleValue() < otherValue.doubleValue()) ? Boolean.TRUE : Boolean.FALSE;
	}
}
