/*
 * Low-level helpers for writing numbers and text as raw bytes to an OutputStream.
 */
package dortavan.util;

import java.io.IOException;
import java.io.OutputStream;

class BitUtils {

    /**
     * Returns the bit width of n-1, with 0 giving 0 and 1 giving 1. For n=5, n becomes 4, and the
     * shifts 4→2→1→0 raise ret to 3.
     */
    public static byte bitsNeeded(int n) {
	byte ret = 1;

	if (n-- == 0) {
	    return 0;
	}

	while ((n >>= 1) != 0) {
	    ret++;
	}
	return ret;
    }

    public static void writeWord(OutputStream fos, short w)
	throws IOException {
	// Writes the low byte first, so the value is little-endian.
	fos.write((w      ) & 0xff);
	fos.write((w >> 8 ) & 0xff);
    }

    /**
     * Write String data to output stream.
     */
    static void writeString(OutputStream stream, String str)
	throws IOException {
	for(int j = 0; j<str.length(); j++) {
	    // Only the low 8 bits of each char are kept.
	    stream.write((byte)str.charAt(j));
	}
    }

}
