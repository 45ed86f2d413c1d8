/*
 * Round-trips synthetic images through GIFEncoder and javax.imageio. Each image is encoded into
 * memory, decoded back and compared pixel by pixel, and an image with more colors than a GIF
 * palette holds must be refused.
 */
package dortavan.util;

import static org.junit.Assert.assertEquals;

import java.awt.AWTException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GIFEncoderTest {
    /** 2 色（最小の符号長）と 256 色（LZW 表の再初期化を含む大きさ）の画像が同じ画素で読み戻せる */
    @Test
    public void writtenGifReadsBackWithSamePixels() throws Exception {
        for (int colors : new int[] {2, 256}) {
            BufferedImage src = image(320, 240, colors);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new GIFEncoder(src).write(out);
            BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            assertEquals(src.getWidth(), back.getWidth());
            assertEquals(src.getHeight(), back.getHeight());
            for (int y = 0; y < src.getHeight(); y++)
                for (int x = 0; x < src.getWidth(); x++)
                    assertEquals(colors + " colors at " + x + "," + y,
                                 src.getRGB(x, y), back.getRGB(x, y));
        }
    }

    @Test(expected = AWTException.class)
    public void moreThan256ColorsIsRefused() throws Exception {
        // The refusal comes from the constructor, before write is ever called.
        new GIFEncoder(image(64, 64, 257));
    }

    private static BufferedImage image(int w, int h, int colors) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the random pixels the same on every run.
        Random r = new Random(1);
        for (int i = 0; i < w * h; i++) {
            // The first colors pixels take indices 0 to colors-1 in turn, so each index occurs at
            // least once (with 257, all 257 are present). The remaining pixels are drawn at
            // random.
            int c = i < colors ? i : r.nextInt(colors);
            img.setRGB(i % w, i / w, 0xff000000 | (c * 0x010307 * 37 & 0xffffff));
        }
        return img;
    }
}
