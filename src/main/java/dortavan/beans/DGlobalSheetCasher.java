/*
 * Caches sheets by path in two parallel static arrays shared by all callers; put updates an
 * existing key in place, otherwise writes at endIndex, which wraps to zero, so with size 5 the
 * sixth new key overwrites the first slot.
 */
package dortavan.beans;

/**
 * Fixed-size global cache of sheets keyed by name; entries are overwritten
 * in round-robin order.
 */
public class DGlobalSheetCasher
{
  private static String[] keys = new String[5];
  private static DSheet[] values = new DSheet[5];
  private static int cashSize = 5;
  private static int endIndex = 0;
  
  public DGlobalSheetCasher() {}

  /**
   * Resizing discards every entry; a size of zero or less keeps the old arrays but makes get, put
   * and clear(key) loop over nothing.
   */
  public static void setCashSize(int size) {
	 cashSize = size;
	 if (cashSize > 0) {
		keys = new String[cashSize];
		values = new DSheet[cashSize];
	 }
	 endIndex = 0;
  }

  public static int getCashSize() {
	 return cashSize;
  }
	 
  public static DSheet get(String path) {
	 for (int i = 0; i < cashSize; ++i) {
		if (keys[i] != null && keys[i].equals(path))
		  return values[i];
	 }
	 return null;
  }

  public static void put(String key, DSheet value) {
	 // a non-positive size disables caching
	 if (cashSize <= 0) {
		return;
	 }
	 for (int i = 0; i < cashSize; ++i) {
		if (keys[i] != null && keys[i].equals(key)) {
		  values[i] = value;
		  return;
		}
	 }
	 keys[endIndex] = key;
	 values[endIndex] = value;
	 ++endIndex;
	 if(endIndex == cashSize) {
		endIndex = 0;
	 }
  }

  public static void clear() {
	 endIndex = 0;
	 keys = new String[Math.max(cashSize, 0)];
	 values = new DSheet[Math.max(cashSize, 0)];
  }

  /**
   * The freed slot is not reused early; endIndex still decides where the next new key goes.
   */
  public static void clear(String key) {
	 for (int i = 0; i < cashSize; ++i) {
		if (keys[i] != null && keys[i].equals(key)) {
		  keys[i] = null;
		  values[i] = null;
		  return;
		}
	 }
  }
}
