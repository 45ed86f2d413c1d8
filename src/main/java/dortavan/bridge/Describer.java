package dortavan.bridge;

import dortavan.beans.Describable;

/**
 * Writes the Java source text that constructs a Describable object.
 */
public interface Describer {
  public String describe(Describable s);
}
