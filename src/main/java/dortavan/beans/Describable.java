/*
 * Contract for objects that carry a numeric id and text descriptions.
 */
package dortavan.beans;

public interface Describable {
  
  public void setDescriptionId(int id);

  public int getDescriptionId();

  public String getDescriber();

  public String getClassDescription();

  public String getInstanceDescription();
}
