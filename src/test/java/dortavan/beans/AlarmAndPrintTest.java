/*
 * Checks two sheet parts. A DCheckAlarm over a DOr of two model links must report an alarm when
 * only the first link carries a status. A sheet scaled by two and drawn through its DirectPrinter
 * must fill the image with its background colour.
 */
package dortavan.beans;

import static org.junit.Assert.assertEquals;

import dortavan.graphics.DTransform;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** シートの部品: 警報検査の式とシートの印刷 */
public class AlarmAndPrintTest {

    /** 警報検査: 式中のいずれかのモデルリンクが警報状態なら真 (最後のリンクだけを見ない) */
    @Test
    public void checkAlarmOfAnyLink() {
        DModelLink alarmed = new DModelLink(1, 1, 1), normal = new DModelLink(1, 2, 1);
        alarmed.setValue(1);
        alarmed.setStatus(0x80L);
        normal.setValue(0);
        DOr or = new DOr();
        or.addData(new Object[] {alarmed, normal});
        DCheckAlarm check = new DCheckAlarm();
        check.addData(or);
        assertEquals(Boolean.TRUE, check.evaluate());
    }

    /** 印刷: 倍率 2 に合わせたシートを印刷用の描画器で描くと背景色で塗られる */
    @Test
    public void printedSheetIsPainted() {
        DSheet s = new DSheet();
        s.setWidth(40);
        s.setHeight(30);
        s.setBackground(Color.red);
        DTransform t = new DTransform();
        t.setScale(2, 2);
        s.updateBounds(t);
        BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        s.new DirectPrinter().paint(1, img.getGraphics(), null);
        // With scale 2 the 40 by 30 sheet spans 80 by 60 pixels, so pixel (40, 30) lies inside it;
        // at scale 1 it would fall just outside.
        assertEquals(Color.red.getRGB(), img.getRGB(40, 30));
    }
}
