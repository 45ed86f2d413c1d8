/*
 * Negates the Boolean that DMonomialExpression.evaluate resolves from its operand.
 */
package dortavan.beans;

public class DNot extends DMonomialExpression {

    public Boolean getEvaluation(Boolean bool) {
        return bool ? Boolean.FALSE : Boolean.TRUE;
    }
}
