/*
 * Hashtable that stores each key as the lowercased String.valueOf of the key and each value as its
 * String.valueOf, so lookups ignore case and a key matches its string form. A null value is stored
 * as "null".
 */
package dortavan.util;

import java.util.Hashtable;

/**
 * <pre>
 * キーを小文字の文字列に、値を文字列に変換して登録するハッシュテーブルです。
 * </pre>
 */
public class StringHashtable extends Hashtable {

  public synchronized boolean contains(Object object) {
    return super.contains(String.valueOf(object));
  }

  public synchronized boolean containsKey(Object key) {
    return super.containsKey(toStringKey(key));
  }

  public synchronized Object get(Object key) {
    return super.get(toStringKey(key));
  }

  public synchronized Object put(Object key, Object value) {
    Object o = super.put(toStringKey(key), String.valueOf(value));
    return o;
  }

  public synchronized Object remove(Object key) {
    return super.remove(toStringKey(key));
  }

  protected String toStringKey(Object key) {
    // toLowerCase here follows the default locale.
    String s=String.valueOf(key).toLowerCase();
    return s;
  }
}
