/*
 * Conversion helpers used as static calls: reflective property reads, coercion of values to a
 * target type, rounding, and GCD and LCM. Each static method forwards to an underscore-prefixed
 * instance method on a shared proxy. Installing a subclass with setProxy therefore changes the
 * behaviour for every caller.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DArcMode;
import dortavan.graphics.DArrowStyle;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.NumberDigitizer;

import java.awt.Color;
import java.awt.Font;

public
class Dortavan {
  protected static final Number ZERO = new Integer(0);
  protected static final Number ONE = new Integer(1);
  protected static final char LPADDING_CHAR = ' ';

  /**
   * Replaceable through setProxy, and every static helper goes through whichever instance is
   * stored here.
   */
  private static Dortavan proxy = new Dortavan();

  public static Object getProperty(Object target, String prop) {
    return proxy._getProperty(target, prop);
  }

  public Object _getProperty(Object target, String prop) {
    try {
      // Calls a public method with no arguments named prop. Any failure, including a missing
      // method or a null target, yields null.
      return target.getClass().getMethod(prop, null).invoke(target, null);
    }
    catch (Exception ex) {
      if (Debug.reflect) DMsg.fwarn(true, "Dortavan", "getProperty ", new String[] {null, prop}, ex);
      return null;
    }
  }

  public static Object coerce(Object obj, Class c) {
    return proxy._coerce(obj, c);
  }

  public Object _coerce (Object obj, Class c) {
    // A null object or class, or an object that is already of the target type, is returned
    // unchanged.
    if (obj == null || c == null || c.isInstance(obj)) {
      return obj;
    }
    if (c.equals(String.class)) {
      if (obj instanceof Float || obj instanceof Double) {
        double value = ((Number) obj).doubleValue();
        // sign + integer digits + point + 5 fraction digits
        int width = ((value < 0.0) ? 1 : 0) + NumberDigitizer.decimalwidth((long) Math.abs(value)) + 1 + 5;
        char chars[] = new char[width];
        NumberDigitizer.getDoubleChars(width, 5, '-', '.',(char)LPADDING_CHAR, value, chars, 0);
        return new String(chars);
      }
      if (obj instanceof Boolean) {
        // Booleans are written capitalized as "True" or "False".
        return ((Boolean) obj).booleanValue () ? "True" : "False";
      }
      return String.valueOf(obj);
    }
    if (c.equals(boolean.class) || c.equals(Boolean.class)) {
      return _obj2bool(obj);
    }
    // Any value coerced to DAction becomes DAction.undef, whatever its content.
    if (c.equals(DAction.class)) {
      return DAction.undef;
    }
    Number n = _obj2num(obj);
    if (n != null) {
      Object o = _num2data(n, c);
      if (o != null) return o;
      // When the class is not numeric, the value is rounded to an int and mapped to a graphics
      // resource. A class that none of the resource types match still gives null here rather than
      // an exception.
      return _int2resource(round(n.doubleValue()), c);
    }
    // Only values that cannot be read as numbers reach this line.
    throw new IllegalArgumentException("can't coerce "+ obj.getClass()+"["+obj+"] to "+c+".");
  }

  public static Boolean obj2bool (Object obj) {
    return proxy._obj2bool(obj);
  }

  public Boolean _obj2bool (Object obj) {
    String  s = String.valueOf(obj);
    // A numeric string is true when its magnitude exceeds 0.5, so "0.4" is false and "-1" is true.
    // Other text falls back to Boolean.valueOf, so a null object, read as "null", is false.
    try { return Math.abs(Double.valueOf(s).doubleValue()) > 0.5 ? Boolean.TRUE : Boolean.FALSE; }
    catch (NumberFormatException ex) { return Boolean.valueOf(s); }
  }

  public static Number obj2num (Object obj) {
    return proxy._obj2num(obj);
  }

  public Number _obj2num (Object obj) {
    if (obj instanceof Number) return (Number) obj;
    // True maps to 1 and false to 0. Other objects are parsed from their string form, and null is
    // returned when that parse fails.
    if (obj instanceof Boolean) return (((Boolean) obj).booleanValue () ? ONE : ZERO);
    try { return Double.valueOf(String.valueOf(obj)); }
    catch (NumberFormatException ex) { return null; }
  }

  public static Object num2data (Number n, Class c) {
    return proxy._num2data(n, c);
  }

  public Object _num2data (Number n, Class c) {
    if (c.equals(int.class) || c.equals(Integer.class)) {
      // Integers are rounded with round, while longs use longValue.
      return new Integer(round(n.doubleValue()));
    }
    if (c.equals(float.class) || c.equals(Float.class)) {
      return new Float(n.floatValue());
    }
    if (c.equals(long.class) || c.equals(Long.class)) {
      return new Long(n.longValue());
    }
    if (c.equals(double.class) || c.equals(Double.class)) {
      return new Double(n.doubleValue());
    }
    // Null signals a non-numeric target, so _coerce goes on to try resource types.
    return null;
  }

  public static Object int2resource (int v, Class c) {
    return proxy._int2resource(v, c);
  }

  public Object _int2resource (int v, Class c) {
    if (c.equals(Color.class)) return DColor.parseInt(v);
    if (c.equals(DFillStyle.class)) return DFillStyle.parseInt(v);
    if (c.equals(DArcMode.class)) return DArcMode.parseInt(v);
    if (c.equals(DBorderStyle.class)) return DBorderStyle.parseInt(v);
    if (c.equals(Font.class)) return DFont.parseInt(v);
    if (c.equals(DOrientation.class)) return DOrientation.parseInt(v);
    if (c.equals(DAlignment.class)) return DAlignment.parseInt(v);
    if (c.equals(DLineStyle.class)) return DLineStyle.parseInt(v);
    if (c.equals(DCapStyle.class)) return DCapStyle.parseInt(v);
    if (c.equals(DJointStyle.class)) return DJointStyle.parseInt(v);
    if (c.equals(DArrowStyle.class)) return DArrowStyle.parseInt(v);
    return null;
  }

  public static int round(float n) {
    return proxy._round(n);
  }

  public int _round(float n) {
    // The cast truncates toward zero, so shifting by 2000 keeps the value positive and rounds
    // halves up. For example, -2.5 gives 1998 - 2000 = -2 and 2.5 gives 2. At or below -1000 the
    // code subtracts 0.5 instead, so -1500.5 gives -1501.
    return (n < -1000 ? (int) (n - 0.5F) : ((int) (n + 2000.5F)) - 2000);
  }

  public static int round(double n) {
    return proxy._round(n);
  }

  public int _round(double n) {
    // Same rounding as the float version: 2.5 gives 2002 - 2000 = 2.
    return (n < -1000.0 ? (int) (n - 0.5) : ((int) (n + 2000.5)) - 2000);
  }

  public static int GCD(int u, int v) {
    return proxy._GCD(u, v);
  }

  public int _GCD(int u, int v) {
    // Euclid's algorithm: GCD(12, 8) becomes GCD(8, 4), which gives 4. A zero or negative argument
    // gives 0. The recursion goes back through the static GCD and so through the proxy.
    return u > 0 && v > 0 ? (u % v == 0 ? v : GCD(v, u % v)) : 0;
  }

  public static int LCM(int u, int v) {
    return proxy._LCM(u, v);
  }

  public int _LCM(int u, int v) {
    // LCM(4, 6) is 24 / 2 = 12, and a zero or negative argument gives 0.
    return u > 0 && v > 0 ? (u * v / GCD(u, v)) : 0;
  }

  public static void setProxy(Dortavan p) {
    proxy = p;
  }

  /**
   * Protected, so proxies can only be made by subclasses or by code in this package.
   */
  protected Dortavan() {}
}
