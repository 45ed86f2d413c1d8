/*
 * Checks the resource tables a DRes subclass fills. initialize() makes Resource.doInitialize
 * register a color, styles and fonts under numeric ids, and each way of clearing is tested by
 * looking those ids up again afterwards.
 */
package dortavan.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

import dortavan.beans.ts.TSRes;

public class DResTest {

    /** ResourceGenerator が書くのと同じ形の doInitialize. */
    public static class Resource extends DRes {
        public void doInitialize() {
            DColor.makeColor(5, "red", Color.red); // 5
            DFillStyle.GRADATION_SOLID = DFillStyle.makeFillStyle(1,null);
            DLineStyle.D_LINE_SOLID = DLineStyle.makeLineStyle(0,null);
            // Id 1 gets DRes.LINE_DASH itself, the array that getList() is compared against after
            // each initialize.
            int[] patterns1 = LINE_DASH;
            DLineStyle.makeLineStyle(1,patterns1);
            DFont.makeDFont("SansSerif",Font.PLAIN,20,3);
            DFont.makeDFont("SansSerif",Font.PLAIN,20, -1);
            UNDEF_LINK_COLOR = Color.blue;
        }
    }

    /** clear() と置き換え時の doClear() は表を空にし, initialize() が埋め直す. TSRes の doClear は消さない. */
    @Test
    public void clearEmptiesTablesAndInitializeRefills() {
        DRes.clear();                      // 先に読まれたプロジェクトの表を消す
        Resource r = new Resource();
        r.initialize();
        assertArrayEquals(DRes.LINE_DASH, DLineStyle.parseInt(1).getList());
        assertEquals(20, DFont.parseInt(3).getSize());
        assertEquals(Color.red.getRGB(), DColor.parseInt(5).getRGB());

        // Once cleared, styles look up as null, but fonts and colors look up as the shared
        // DFont.UNDEF and DColor.undef, so the two kinds need different checks.
        DRes.clear();
        assertNull(DLineStyle.parseInt(1));
        assertNull(DFillStyle.parseInt(1));
        assertSame(DFont.UNDEF, DFont.parseInt(3));
        assertSame(DColor.undef, DColor.parseInt(5));

        // The tables are refilled first, so the TSRes doClear that follows has entries it could
        // remove; the next lookup shows they survive.
        r.initialize();
        new TSRes().doClear();
        assertArrayEquals(DRes.LINE_DASH, DLineStyle.parseInt(1).getList());
        r.doClear();
        assertNull(DLineStyle.parseInt(1));
    }
}
