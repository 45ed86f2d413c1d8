/*
 * For each operand, a true value gives TRUE and a false one gives null; getDefaultEvaluation
 * supplies FALSE.
 */
package dortavan.beans;

public class DOr extends DPolynomialExpression {

    public Boolean getEvaluation(boolean b) {
        return b ? Boolean.TRUE : null;
    }
    public Boolean getDefaultEvaluation() {
        return Boolean.FALSE;
    }
}
