/*
 * Yields TRUE when the two numbers differ after conversion to double.
 */
package dortavan.beans;

public class DNotEqual extends DBinomialExpression {

    public Boolean getEvaluation(Number n1, Number n2) {
        return n1.doubleValue() != n2.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
    }
}
