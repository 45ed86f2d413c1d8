/*
 * Checks DFont.getFont: scale 2 turns a 12-point font into 24 points, and a null transform returns
 * the same Font object unchanged.
 */
package dortavan.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Font;

import org.junit.Test;

public class DFontTest {

    /** 描画用フォントは変換の倍率で拡大され, 変換がなければそのまま. */
    @Test
    public void getFontScalesByTransform() {
        Font f = DFont.makeDFont("SansSerif", Font.PLAIN, 12, 902);
        DTransform t = new DTransform();
        t.setScale(2f, 2f);
        assertEquals(24f, DFont.getFont(t, f).getSize2D(), 0.01f);
        assertSame(f, DFont.getFont((DTransform)null, f));
    }
}
