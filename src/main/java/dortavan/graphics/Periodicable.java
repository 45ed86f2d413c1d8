/*
 * Declares a single query through which implementers report whether they are periodic.
 */
package dortavan.graphics;

public interface Periodicable {

	boolean isPeriodic();
}
