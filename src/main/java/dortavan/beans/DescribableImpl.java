/*
 * Default Describable that stores the description id and builds descriptions from the class name
 * and that id.
 */
package dortavan.beans;

public class DescribableImpl implements Describable {
  protected int descriptionId;

  public boolean hasSequentialId() { return true; }

  public DescribableImpl () {
  }
  
  public void setDescriptionId(int descriptionId) {
    this.descriptionId = descriptionId;
  }

  public int getDescriptionId() {
    return descriptionId;
  }

  public String getDescriber() { return null; }

  public String getClassDescription() {
    // Keeps the text after the last dot, for example "dortavan.beans.DUndefRect" becomes
    // "DUndefRect". A name without a dot gives index -1 + 1 = 0, so the whole name is kept.
    String ss = getClass().getName();
    return ss.substring(ss.lastIndexOf(".") + 1);
  }

  public String getInstanceDescription() {
    // An id of 7 gives "comp7".
    return ("comp" + Integer.toString(getDescriptionId()));
  }

}
