/*
 * Compares two numbers as primitive doubles, so NaN never equals itself and 0.0 equals -0.0.
 */
package dortavan.beans;

public class DEqual extends DBinomialExpression {
    public Boolean getEvaluation(Number value1, Number value2) {
        if (value1.doubleValue() == value2.doubleValue()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }
}
