/*
 * Collects codes of any width into bytes, fills a 255-byte buffer, and writes each full buffer as
 * a length byte followed by its data.
 */
package dortavan.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW の符号をビット単位（下位ビットから）で GIF のデータブロック（255 バイトまで）に詰めて書く。
 */
class BitFile {
    OutputStream output;
    byte[] buffer = new byte[255];
    int index = 0;
    int bitBuf = 0;
    int bitCount = 0;

    public BitFile(OutputStream output) {
	this.output = output;
    }

    public void writeBits(int bits, int numbits) throws IOException {
	// The code is masked to numbits and placed above the pending bits; e.g. with 3 bits pending, a
	// 5-bit code fills bits 3 to 7 and one byte goes out.
	bitBuf |= (bits & ((1 << numbits) - 1)) << bitCount;
	bitCount += numbits;
	while (bitCount >= 8) {
	    writeByte(bitBuf);
	    bitBuf >>>= 8;
	    bitCount -= 8;
	}
    }

    /**
     * 残りのビットとブロックを書き出す。
     */
    public void flush() throws IOException {
	// A partial last byte goes out with its unused high bits zero.
	if (bitCount > 0) writeByte(bitBuf);
	bitBuf = bitCount = 0;
	writeBlock();
    }

    private void writeByte(int b) throws IOException {
	buffer[index++] = (byte)b;
	if (index == buffer.length) writeBlock();
    }

    private void writeBlock() throws IOException {
	// Skipping an empty buffer keeps flush from writing a zero length byte, which GIF reads as the
	// end of the image data.
	if (index == 0) return;
	output.write(index);
	output.write(buffer, 0, index);
	index = 0;
    }
}
