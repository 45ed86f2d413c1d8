/*
 * Writes a 5×3 PNG with known pixels to a temporary folder, loads it through ImageCreater and
 * checks that the result has the same size and every pixel matches.
 */
package dortavan.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageCreaterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** png 画像は PngImage で読まれ、同じ大きさ・画素の Image になる */
    @Test
    public void pngImageIsCreatedWithSamePixels() throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage src = new BufferedImage(5, 3, BufferedImage.TYPE_INT_ARGB);
        // Pixel i goes to column i % 5 and row i / 5 with grey i * 0x111111 and full alpha; i = 7
        // lands at (2, 1) as 0xff777777, and the largest, i = 14, gives 0xeeeeee, below the alpha
        // byte.
        for (int i = 0; i < 15; i++) src.setRGB(i % 5, i / 5, 0xff000000 | i * 0x111111);
        ImageIO.write(src, "png", new File(tmp.getRoot(), "p.png"));

        Image img = new ImageCreater(tmp.getRoot().getPath()).createImage(new Container(), "p.png", "png");
        // Width and height of -1 grab the whole image, and true asks for default RGB ints,
        // comparable with getRGB.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
        pg.grabPixels();
        assertEquals(5, pg.getWidth());
        assertEquals(3, pg.getHeight());
        assertArrayEquals(src.getRGB(0, 0, 5, 3, null, 0, 5), (int[])pg.getPixels());
    }
}
