/*
 * Unchecked exception that only passes its message on to RuntimeException.
 */
package dortavan.beans;

public class TooManyResultException extends RuntimeException {
    public TooManyResultException(String msg) {
	super(msg);
    }
}
