/*
 * Turns an AWT Image into a GIF87a stream. The constructor grabs the pixels as RGB, builds a
 * palette of the distinct colors in order of first appearance, up to 256, and replaces each pixel
 * with its palette index. write then emits the header with the palette, one full-size image
 * descriptor, and the LZW-compressed indices.
 */
package dortavan.util;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Image を GIF（256 色まで）で書き出す。
 */
public class GIFEncoder {
    short width, height;
    int numColors;
    byte[] pixels;
    int[] colors = new int[256];

    /**
     * Image の画素を取り込み、色表と色番号の列を作る。
     * 取り込めないときや 256 色を超えるときは AWTException。
     */
    public GIFEncoder(Image image) throws AWTException {
	PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
	try {
	    if (!pg.grabPixels()) throw new AWTException("Grabber returned false: " + pg.status());
	} catch (InterruptedException e) {
	    throw new AWTException("Interrupted while grabbing pixels");
	}
	width = (short)pg.getWidth();
	height = (short)pg.getHeight();
	int[] rgb = (int[])pg.getPixels();
	pixels = new byte[rgb.length];
	HashMap<Integer, Integer> index = new HashMap<Integer, Integer>();
	for (int i = 0; i < rgb.length; i++) {
	    // Alpha is masked off, so colors that differ only in transparency share one entry.
	    Integer c = rgb[i] & 0xffffff;
	    Integer n = index.get(c);
	    if (n == null) {
		if (numColors == 256) throw new AWTException("Too many colors for a GIF");
		n = numColors;
		colors[numColors++] = c;
		index.put(c, n);
	    }
	    pixels[i] = (byte)n.intValue();
	}
    }

    /**
     * GIF87a として書き出す。
     */
    public void write(OutputStream out) throws IOException {
	// The palette is written with 1 << bits entries; entries past numColors are the zeros the
	// array starts with.
	int bits = Math.max(1, BitUtils.bitsNeeded(numColors));
	BitUtils.writeString(out, "GIF87a");
	// 論理画面記述子（大域色表あり）
	BitUtils.writeWord(out, width);
	BitUtils.writeWord(out, height);
	// 0x80 marks a global color table; color resolution and table size are both stored as bits -
	// 1, meaning 2^bits entries.
	out.write(0x80 | ((bits - 1) << 4) | (bits - 1));
	out.write(0);
	out.write(0);
	for (int i = 0; i < (1 << bits); i++) {
	    out.write(colors[i] >> 16);
	    out.write(colors[i] >> 8);
	    out.write(colors[i]);
	}
	// イメージ記述子
	out.write(',');
	BitUtils.writeWord(out, (short)0);
	BitUtils.writeWord(out, (short)0);
	BitUtils.writeWord(out, width);
	BitUtils.writeWord(out, height);
	out.write(0);
	// 画像データ
	int codeSize = Math.max(2, bits);
	out.write(codeSize);
	LZWCompressor.LZWCompress(out, codeSize, pixels);
	// A zero-length block ends the image data and ';' ends the file.
	out.write(0);
	out.write(';');
	out.flush();
    }
}
