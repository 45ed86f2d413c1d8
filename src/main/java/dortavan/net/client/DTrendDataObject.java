/*
 * Keeps one attribute's trend as a circular buffer of float samples with parallel missing flags,
 * plus a separate current value. Callers size the buffer with setBufferSize, then prepend older
 * samples with addBufferBegin or append newer ones with addBufferEnd. They read windows starting
 * at the oldest stored sample with getValues and getMissings. Every input passes through parse,
 * which turns numbers, strings, enumerations and data values into a float, with NaN marking a
 * missing sample.
 */
package dortavan.net.client;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Enumeration;

import jp.co.belvinor.wrc.net.gnp.GNPDataValue;

/**
 * This class is for managing current trend data.
 */
public class DTrendDataObject {
  
  protected float values[];
  protected boolean missings[];

  /**
   * Capacity of the ring; since head equal to tail means empty, at most bufferSize - 1 samples are
   * held.
   */
  protected int bufferSize;
  /**
   * Index of the oldest sample, while tail is the slot the next appended sample goes into.
   */
  protected int head;
  protected int tail;

  protected float currentValue;
  protected boolean currentMissing = true;
  
  protected int typeId;
  protected long instanceId;
  protected int attrId;

  public DTrendDataObject(int t, long i, int a) {
    typeId = t;
    instanceId = i;
    attrId = a;
  }

  public int getTypeId(){
    return typeId;
  } 

  public long getInstanceId(){
    return instanceId;
  }

  public int getAttrId(){
    return attrId;
  }

  public void methodNOP(Object o) { }

  public float getCurrentValue() {
    return currentValue;
  }

  public boolean getCurrentMissing() {
    return currentMissing;
  }

  /**
   * Must run before any add, since the arrays start null and a zero size makes the modulo steps
   * throw ArithmeticException.
   */
  public void setBufferSize(int size) {
    bufferSize = size;
    values = new float[bufferSize];
    missings = new boolean[bufferSize];
    head = 0;
    tail = 0;
  }

  /**
   * This method clears buffers.
   */
  public void resetBuffer() {
    // Old slots keep their contents but become unreachable, because head equal to tail reads as
    // empty.
    head = 0;
    tail = 0;
  }

  public void setCurrentValue(Object o) {

    /*
     * A null value is treated as missing.
     */
    if (o == null) {
      currentMissing = true;
      currentValue = Float.NaN;
    } else {
      // A string that parses to NaN is flagged missing just like null.
      currentValue = parse(o);
      if (Float.isNaN(currentValue)) {
        currentMissing = true;
      } else {
        currentMissing = false;
      }
    }
  }

  /**
   * Adds the values in front of the buffer, in the order
   * o_original[length-1], o_original[length-2] .. o_original[0] 
   */
  public void addBufferBegin(int length, Object o_original[]) {
    // Prepending from the last element backwards keeps the array's own order at the front; for
    // example [a, b] ends as a, b, then the old contents.
    for (int i=1; i <= length; i++) {
      doAddBufferBegin(o_original[length - i]);
    }
  }

  public void doAddBufferBegin(Object o) {
    // Adding bufferSize keeps the result non-negative, so head 0 in a size 4 ring becomes 3.
    head = (head - 1 + bufferSize) % bufferSize;
      
    if (o == null) {
      missings[head] = true;
      values[head] = Float.NaN;
    } else {
      values[head] =  parse(o);

      if (Float.isNaN(values[head])) {
        missings[head] = true;
      } else {
        missings[head] = false;
      }
    }
    // The ring is full, so the newest sample at the end is dropped to keep head and tail distinct.
    if (head == tail) {
      tail = (tail - 1 + bufferSize) % bufferSize;
    }
  }

  /**
   * Adds the values at the end of the buffer, in the order
   * o_original[0], o_original[1] .. o_original[length - 1] 
   */
  public void addBufferEnd(int length, Object o_original[]) {
    for (int i=0; i < length; i++) {
      doAddBufferEnd(o_original[i]);
    }
  }
  
  public void doAddBufferEnd(Object o) {

    if (o == null) {
      missings[tail] = true;
      values[tail] = Float.NaN;
    } else {

      values[tail] = parse(o);

      if (Float.isNaN(values[tail])) {
        missings[tail] = true;
      } else {
        missings[tail]  = false;
      }

    }
    // With size 4 and head 0, three appends leave tail at 3; a fourth makes tail 0, equal to head,
    // so head moves to 1 and the oldest sample is lost.
    tail = (tail + 1) % bufferSize;
    if (head == tail) {
      head = (head + 1) % bufferSize;
    }
  }
  
  /**
   * Indices wrap modulo bufferSize and are not checked against the number of stored samples.
   */
  public float[] getValues(int offset, int leng) {
    float ret[] = new float[leng];
    if (leng > 0) {
      for (int i = 0; i < leng; i++) {
        ret[i] = values[(head + offset + i) % bufferSize];
      }
    }
    return ret;
  }

  public boolean[] getMissings(int offset, int leng) {
    boolean ret[] = new boolean[leng];
    if (leng > 0) {
      for (int i = 0; i < leng; i++) {
        ret[i] = missings[(head + offset + i) % bufferSize];
      }
    }
    return ret;
  }
  
  private float parse(Object o) {
    float f = Float.NaN;
    try {
      if (o instanceof Number) {
        f = ((Number)o).floatValue();
      } else if (o instanceof String) {
        Float  ff = new Float((String)o);
        f = ff.floatValue();
      } else if (o instanceof Enumeration) {
        // takes the first GNPDataValue of the enumeration
        Enumeration en = (Enumeration)o;
        while(en.hasMoreElements()) {
          Object next = en.nextElement();
          if (next instanceof GNPDataValue) {

            // Only the first data value in the enumeration is used; if there is none the result
            // stays NaN.
            Number n = (Number) ((GNPDataValue)next).getValue();
            f = n.floatValue();
            break;
          }
        }
      } else if (o instanceof GNPDataValue) {
        // A value that is not a Float throws here, and the general catch below yields NaN.
        f = ((Float)((GNPDataValue)o).getValue()).floatValue();
      } else if (o instanceof java.lang.Byte) {
        f = ((Byte)o).floatValue();
      } else {
        System.out.println("[DTrendDataObject.parse] typeNG");
        f = Float.NaN;
      }
    } catch (NumberFormatException fe) {
      System.out.println(fe +	"at DTrendDataObject.parse");
      f = Float.NaN;
    } catch (Exception e) {
      System.out.println("exception!!!!!!");
      System.out.println(e);
      f = Float.NaN;
    }
    
    if (Float.isNaN(f) && Debug.trend) {
      DMsg.warn(true, "[DTrendDataObject.parse] the value is NaN.");
    }
    return f;
  }
  
  public boolean isBuffering() {
    // Adds never leave head equal to tail, so this holds only while nothing has been added since
    // the last setBufferSize or resetBuffer.
    return (head == 0) && (tail == 0);
  }
}
