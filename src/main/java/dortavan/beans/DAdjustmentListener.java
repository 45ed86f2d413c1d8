/*
 * Callback interface that receives a DAdjustmentEvent when an adjustment value changes.
 */
package dortavan.beans;

public interface DAdjustmentListener 
{
  public void adjustmentValueChanged(DAdjustmentEvent e);
}
