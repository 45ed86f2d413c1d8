/*
 * Compares two numbers as doubles and returns Boolean.TRUE only when the first is strictly
 * greater.
 */
package dortavan.beans;

public class DGreaterThan extends DBinomialExpression {
    public Boolean getEvaluation(Number x, Number y) {
        if (x.doubleValue() > y.doubleValue()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }
}
