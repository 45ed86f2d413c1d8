/*
 * Draws on a BufferedImage through DortavanGraphics2D with an identity DTransform, then reads
 * pixels back to check the result. The image is first painted white, so any pixel whose blue byte
 * is below 128 counts as ink. The tests cover dashed versus solid lines, an end-arrow polyline
 * whose last point is repeated, and a 360-degree pie-slice arc that is filled.
 */
package dortavan.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class DLineStyleTest {

    /** 破線の線種は途切れた線を, 実線(null)は途切れない線を描く. */
    @Test
    public void dashedStyleDrawsDashes() {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        DortavanGraphics2D g = whitePaper(img);

        // Line style 901 uses a dash pattern of 6 on and 4 off; the 3-pixel width keeps row 10
        // inside the stroke.
        g.setLinePen(Color.black, 3, DLineStyle.makeLineStyle(901, new int[] {6, 4}), null, null);
        g.drawLine(0, 10, 99, 10);
        g.setLinePen(Color.black, 3, null, null, null);
        g.drawLine(0, 30, 99, 30);

        // Columns 2..97 give 96 samples; more than 20 dark and more than 20 light means the line
        // has gaps, while the solid line at y=30 must have no light pixel.
        assertTrue(count(img, 10, true) > 20);
        assertTrue(count(img, 10, false) > 20);
        assertEquals(0, count(img, 30, false));
    }

    /** 終点矢印の折れ線は, 末尾に同じ点が重なっていても最後の線分を描く. */
    @Test
    public void endArrowPolylineWithRepeatedLastPoint() {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        DortavanGraphics2D g = whitePaper(img);

        g.setLinePen(Color.black, 3, null, null, null);
        // The repeated last point adds a zero-length final segment, which must not stop the
        // segment from (60,10) to (60,60) from being drawn.
        Point[] p = {new Point(10, 10), new Point(60, 10), new Point(60, 60), new Point(60, 60)};
        g.drawArrowPolyline(p, 4, DArrowStyle.D_ARROW_END, 10, 30, 0);

        // (60,35) is the middle of that vertical segment.
        assertTrue((img.getRGB(60, 35) & 0xff) < 128);
    }

    /** 360 度の円弧は輪郭と同じく中も塗る. */
    @Test
    public void fullCircleArcIsFilled() {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        DortavanGraphics2D g = whitePaper(img);

        g.setFillPen(Color.red, null, Color.red);
        g.setLinePen(Color.black, 1, null, null, null);
        // The 80x80 box at (10,10) gives a circle centred at (50,50) with radius 40; (30,60) is
        // about 22 pixels from the centre, inside the fill and away from the 1-pixel outline.
        g.drawArc(new Rectangle(10, 10, 80, 80), 0, 360, DArcMode.PIE_SLICE);

        assertEquals(Color.red.getRGB(), img.getRGB(30, 60));
    }

    /** 白く塗った画像に描く DortavanGraphics2D. */
    private static DortavanGraphics2D whitePaper(BufferedImage img) {
        // A new TYPE_INT_RGB image is all zeros (black), so without this fill every pixel would
        // read as ink.
        Graphics2D pen = img.createGraphics();
        pen.setColor(Color.white);
        pen.fillRect(0, 0, img.getWidth(), img.getHeight());
        DortavanGraphics2D g = new DortavanGraphics2D();
        g.set(pen, new DTransform());
        return g;
    }

    private static int count(BufferedImage img, int y, boolean ink) {
        int n = 0;
        for (int x = 2; x < 98; x++) {
            // The mask keeps the blue byte, which is 0 for black and red and 255 for white.
            boolean dark = (img.getRGB(x, y) & 0xff) < 128;
            if (dark == ink)
                n++;
        }
        return n;
    }
}
