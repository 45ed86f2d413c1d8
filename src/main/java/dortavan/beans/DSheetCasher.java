/*
 * Caches up to cashSize sheets by string key in two parallel arrays used as a ring: put writes at
 * endIndex and wraps, so once the cache is full the oldest slot is overwritten. clear(key) empties
 * one slot and remembers it in setIndex for the next put. get and put set the currentIndex cursor,
 * which getPreSheet and getNextSheet step from.
 */
package dortavan.beans;

public class DSheetCasher {

	private String keys[];
	private DSheet values[];
	private int cashSize = 5;
	private int endIndex = 0;
	private int setIndex = -1;
	private int currentIndex = -1;

	public DSheetCasher () {
		keys = new String[cashSize];
		values = new DSheet[cashSize];
	}

	/**
	 * Only a positive size reallocates the arrays and drops all entries; the ring and the cursor
	 * restart either way.
	 */
	public void setCashSize (int size) {
		cashSize = size;
		if (cashSize > 0) {
			keys = new String[cashSize];
			values = new DSheet[cashSize];
		}
		endIndex = 0;
		currentIndex = -1;
	}

	public int getCashSize () {
		return cashSize;
	}

	public DSheet get (String key) {
		for (int i = 0; i < cashSize; i++) {
			if (keys[i] != null && keys[i].equals (key)) {
				currentIndex = i;
				return values[i];
			}
		}
		return null;
	}

	public boolean isSheet (String key) {
		for (int i = 0; i < cashSize; i++) {
			if (keys[i] != null && keys[i].equals (key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With cashSize 5, the fifth put fills slot 4 and wraps endIndex to 0, so the sixth replaces
	 * slot 0; a put into a slot reused through setIndex leaves endIndex alone.
	 */
	public void put (String key, DSheet sh) {
		if (setIndex != -1) {
			currentIndex = setIndex;
			keys[setIndex] = key;
			values[setIndex] = sh;
		} else {
			currentIndex = endIndex;
			keys[endIndex] = key;
			values[endIndex] = sh;
			endIndex++;
		}

		if (endIndex == cashSize) {
			endIndex = 0;
		}

		setIndex = -1;
	}

	/**
	 * Same ring write, but the cursor and any slot freed by clear(key) are left untouched.
	 */
	public void putNoCurrent (String key, DSheet sh) {
		keys[endIndex] = key;
		values[endIndex] = sh;
		endIndex++;
		if (endIndex == cashSize) {
			endIndex = 0;
		}
	}

	public void clear () {
		endIndex = 0;
		currentIndex = -1;
		keys = new String[cashSize];
		values = new DSheet[cashSize];
	}

	public void clear (String key) {
		for (int i = 0; i < cashSize; i++) {
			if (keys[i] != null && keys[i].equals (key)) {
				keys[i] = null;
				values[i] = null;
				setIndex = i;
				return;
			}
		}
	}

	/**
	 * Steps back with wraparound, from 0 to cashSize - 1; on an empty slot the cursor is restored
	 * and null is returned.
	 */
	public DSheet getPreSheet () {
		if (currentIndex == -1) return null;
		currentIndex--;
		if (currentIndex == -1) currentIndex = cashSize - 1;

		if (values[currentIndex] != null) {
			return values[currentIndex];
		} else {
			currentIndex++;
			if (currentIndex == cashSize) currentIndex = 0;
			return null;
		}
	}

	public DSheet getNextSheet () {
		if (currentIndex == -1) return null;
		currentIndex++;
		if (currentIndex == cashSize) currentIndex = 0;

		if (values[currentIndex] != null) {
			return values[currentIndex];
		} else {
			currentIndex--;
			if (currentIndex == -1) currentIndex = cashSize - 1;
			return null;
		}
	}

	public String getKey (DSheet sheet) {
		for (int i = 0; i < cashSize; i++) {
			if (values[i] != null && values[i].equals (sheet)) {
				return keys[i];
			}
		}
		return null;
	}

}
