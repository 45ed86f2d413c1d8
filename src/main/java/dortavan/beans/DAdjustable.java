package dortavan.beans;

/** A DAdjustable is a component that produces adjustment commands.
 * Users of adjustables register listeners who are notified
 * when the user modifies the values on the adjustable.
 */
public interface DAdjustable {
  /*
   * Definition for adjustable's orientation.
   */
  static final int HORIZONTAL = 0;
  static final int VERTICAL = 1;
  static final int TOP_IS_BIGGER = 0; 
  static final int BOTTOM_IS_BIGGER = 1; 

  /**
   * The listener receives AdjustmentEvents when the adjustable is adjusted.
   */
  void addDAdjustmentListener(DAdjustmentListener listener);
  void removeDAdjustmentListener(DAdjustmentListener listener);

  /**
   * The amount the value changes when the user moves the adjustable
   * a block increment.
   */
  void setBlockIncrement(double v);
  double getBlockIncrement();

  /**
   * The amount the value changes when the user moves the adjustable
   * a unit increment.
   */
  void setUnitIncrement(double v);
  double getUnitIncrement();

  /**
   * The maximum value of the adjustable.
   */
  void setMaximum(double max);
  double getMaximum();

  /**
   * The minimum value of the adjustable.
   */
  void setMinimum(double min);
  double getMinimum();

  /**
   * The current value of the adjustable.
   */
  void setValue(double v);
  double getValue();

  /**
   * The size of a visible "page" on the adjustable.  The page
   * size is a measure of the size (in adjustable units) of the
   * range that is represented on the screen.
   */
  void setPageSize(double s);
  double getPageSize();

  /**
   * The style of adjustable.
   * @param style HORIZONTAL or VERTICAL
   */
  void setStyle(int style);
  int getStyle();

  /**
   * The style of adjustable.
   * @param style DAdjustable.TOP_IS_BIGGER or DAdjustable.BOTTOM_IS_BIGGER
   */
  void setIncrementOrientation(int style);
  int getIncrementOrientation();
}
