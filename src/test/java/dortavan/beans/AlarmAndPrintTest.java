/*
 * Tests sheet parts one at a time by building them directly, without a loaded project. They cover
 * an alarm check over an OR expression, printing a scaled sheet, mapping background picture names,
 * releasing a toggle outside its button, and the events a choice sends when its selection changes.
 */
package dortavan.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dortavan.graphics.DTransform;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** シートの部品: 警報検査の式, シートの印刷と背景の絵, トグルボックスと選択肢 */
public class AlarmAndPrintTest {

    /** 警報検査: 式中のいずれかのモデルリンクが警報状態なら真 (最後のリンクだけを見ない) */
    @Test
    public void checkAlarmOfAnyLink() {
        DModelLink alarmed = new DModelLink(1, 1, 1), normal = new DModelLink(1, 2, 1);
        alarmed.setValue(1);
        // Only the first link carries this status, and it comes first in the OR, so a check that
        // looked only at the last link would return false.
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
        // Scale 2 turns the 40x30 sheet into 80x60, so pixel (40,30) is red only if the scale is
        // applied; it lies just outside the unscaled 0..39 by 0..29 area.
        s.updateBounds(t);
        // The 100x80 image leaves margin beyond the scaled 80x60.
        BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        s.new DirectPrinter().paint(1, img.getGraphics(), null);
        assertEquals(Color.red.getRGB(), img.getRGB(40, 30));
    }

    /** 背景の絵: .bmp の名前は画像形式の名前に, それ以外の名前はそのまま壁紙になる */
    @Test
    public void backgroundPictureNames() {
        DSheet s = new DSheet();
        s.setBackgroundPicture("plant.bmp");
        // A .bmp name is reported with a .png extension, while .gif below passes through
        // unchanged.
        assertEquals("plant.png", s.getWallpaperImageName());
        s.setBackgroundPicture("plant.gif");
        assertEquals("plant.gif", s.getWallpaperImageName());
    }

    /** トグルボックス: ボタンを押したままボタンの外で離すと, 押された状態だけが戻り選択は変わらない */
    @Test
    public void toggleReleasedOutsideIsNoLongerPressed() {
        DToggleBox box = new DToggleBox();
        DToggleButton b = new DToggleButton();
        box.setKids(new DComponent[] {b});
        // The box receives events whose source is the button; the press at (5,5) is meant to be
        // inside the button and the release at x=40 outside it.
        box.mousePressed(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        box.mouseReleased(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 5, 1, false));
        assertFalse(b.isPressed());
        assertFalse(b.isSelected());
    }

    /** 選択肢: 選択を変えると, リスナーは前と後の位置を受け取り, 動作は1回だけ */
    @Test
    public void choiceSelectionTellsPreviousIndexAndActsOnce() {
        int[] actions = {0};
        DChoice ch = new DChoice() {
            public void doAction() {
                actions[0]++;
            }
        };
        ch.addItem("a");
        ch.addItem("b");
        // "a" is selected before the listener is added and the counter is reset, so only the
        // change from a to b is recorded.
        ch.select("a");
        List<String> changes = new ArrayList<>();
        ch.addDSelectionListener((source, start, end) -> changes.add(start + ">" + end));
        actions[0] = 0;
        ch.select("b");
        // "0>1" means the previous index 0 ("a") and the new index 1 ("b").
        assertEquals(List.of("0>1"), changes);
        assertEquals(1, actions[0]);
    }
}
