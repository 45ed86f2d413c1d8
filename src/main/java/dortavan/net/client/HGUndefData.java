package dortavan.net.client;

/**
 * It is Class for setting an undefined data item.
 * Any attempt to take its numerical value throws a RuntimeException.<BR>
 */
public class HGUndefData extends Number {

  /**
   * single instance  to return it.
   */
  private static final HGUndefData instance = new HGUndefData();

  public static HGUndefData instance() { return instance; }

  /**
   * It doesn't surround it with '' even if it returns a string.
   */
  @Override
  public String toString() { return "HGUndefData";}

  private HGUndefData() {}
 
  @Override
  public int intValue() {
    throw new RuntimeException("Tried to process " + 
							   this.getClass().getName() + " as Number(int).");
  }
  
  @Override
  public long longValue() {
    throw new RuntimeException("Tried to process " + 
							   this.getClass().getName() + " as Number(long).");
  }
  
  @Override
  public float floatValue() {
    throw new RuntimeException("Tried to process " + 
							   this.getClass().getName() + " as Number(float).");
  }
  
  @Override
  public double doubleValue() {
    throw new RuntimeException("Tried to process " + 
							   this.getClass().getName() + " as Number(double).");
  }
  
}
