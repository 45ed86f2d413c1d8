/*
 * Declares a single method returning a text description of an implementer's source.
 */
package dortavan.graphics;

public interface Resource {

	String getSourceDescription();
}
