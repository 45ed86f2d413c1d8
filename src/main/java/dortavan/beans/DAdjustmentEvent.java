package dortavan.beans;

/** A DAdjustmentEvent indicates that a slider bar was manipulated.
 *
 */
public class DAdjustmentEvent {
  /**
   * The value has changed.
   */
  public static final int VALUE_CHANGED  = 0;

  /**
   * A block slider bar was decremented.
   */
  public static final int BLOCK_DECREMENT = 1;

  /**
   * A block slider bar was increased.
   */
  public static final int BLOCK_INCREMENT = 2;

  /**
   * A unit slider bar was decremented.
   */
  public static final int UNIT_DECREMENT = 3;

  /**
   * A unit slider bar was increased.
   */
  public static final int UNIT_INCREMENT = 4;

  /*
   * The slider bar to which is connected this listener.
   */
  private DAdjustable source;

  /*
   * The type of adjustement which occured.
   */
  private int        type;

  /*
   * The value of the adjustement.
   */
  private double     value;

  /**
   * Constructs a DAdjustmentEvent from a Adjustable slider bar.
   */
  public DAdjustmentEvent(DAdjustable source, int type, double value) {
    this.source = source;
    this.type   = type;
    this.value  = value;
  }

  /**
   * Returns the Adjustable slider bar bound to the listener 
   */
  public DAdjustable getDAdjustable() {
    return source;
  }

  /*
   * Returns the type of adjustable slider bar event
   */
  public int getDAdjustmentType() {
    return type;
  }

  /**
   * Returns the value when the slider was manipulated.
   */
  public double getValue() {
    return value;
  }
}
