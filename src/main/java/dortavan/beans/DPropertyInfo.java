/*
 * Gives a parsed property a generated name alongside its original one. render draws the next
 * number from a static counter shared by all instances, giving property1, property2 and so on, and
 * getJName returns null until render has run.
 */
package dortavan.beans;

import dortavan.bridge.DStackEntity;
import dortavan.util.Name;

abstract public class DPropertyInfo implements Parsable {

  protected  String propname;   // original name
  protected  String cname;      // canonical name
  protected  String uppername;
  protected  String cuname;     // cname with first letter in upper case

  private static int propertyCounter = 0;

  public static void initPropertyCounter() {
    propertyCounter = 0;
  }

  /**
   * Synchronized so concurrent renders never get the same number; initPropertyCounter restarts
   * numbering at property1.
   */
  protected synchronized static String getCanonicalPropertyName() {
    propertyCounter++;
    return "property" + Integer.toString(propertyCounter);
  }

  public void render(Browser b) {
    cname = getCanonicalPropertyName();
    cuname  =  Name.makeFirstToUpper(cname);
  }

  public String getJName () {
    return cname;
  }

  public String getGName () {
    return propname;
  }

  // Parsable
  public void setStackEntity(DStackEntity tse) {}


}
