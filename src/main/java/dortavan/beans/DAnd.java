package dortavan.beans;

/** This class represents a polynomial logical conjunction.
 * Its evaluation returns Boolean.FALSE
   immediately the fact is found, otherwise goes to the next list of items.
 *
 * @see DOr
 */

public class DAnd extends DPolynomialExpression {
	public Boolean getEvaluation(boolean fact) {
		if (!fact) return Boolean.FALSE;
		else return null;
	}
	public Boolean getDefaultEvaluation() { return Boolean.TRUE; }
}
