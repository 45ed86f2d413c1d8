/*
 * Unchecked exception for out-of-range arguments, adding nothing to IllegalArgumentException.
 */
package dortavan.beans;

public class OutOfRangeException extends IllegalArgumentException {
}
