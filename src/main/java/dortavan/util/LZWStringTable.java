/*
 * Holds the LZW dictionary as a map from a prefix code and next byte to the code of that string.
 * Single bytes are never stored, because their code is the byte value itself.
 */
package dortavan.util;

import java.util.HashMap;

/**
 * LZW の文字列表。文字列は（前置符号, 末尾の文字）で表す。前置符号 -1 は 1 文字の文字列。
 */
class LZWStringTable {
    HashMap<Integer, Short> strings = new HashMap<Integer, Short>();
    int numStrings;

    /**
     * 表を空にし、1 文字の文字列とクリア・終了符号の分を予約する。
     */
    public void clearTable(int codesize) {
	strings.clear();
	// E.g. codesize 8 reserves 0 to 255 for bytes plus 256 and 257, so the first added string gets
	// 258.
	numStrings = (1 << codesize) + 2;
    }

    /**
     * 文字列の符号。無ければ -1。
     */
    public short findCharString(short index, byte b) {
	if (index == -1) return (short)(b & 0xff);
	// The key puts the prefix code above the 8 bits of the byte.
	Short code = strings.get((index << 8) | (b & 0xff));
	return code == null ? -1 : code;
    }

    /**
     * 文字列を加え、その符号を返す。
     */
    public int addCharString(short index, byte b) {
	strings.put((index << 8) | (b & 0xff), (short)numStrings);
	return numStrings++;
    }
}
