package dortavan.app;

import static org.junit.Assert.*;

import dortavan.beans.DComponent;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import plantserver.PlantServer;

/** DortavanApp's job through the steps of its main: the sheet with the served values, as a PNG in the working directory. */
public class DortavanAppTest {

    @Test public void writesThePngOfTheSheetWithServedValuesAtTheScale() throws Exception {
        SampleSheets.build();
        File png = new File(SampleSheets.S1 + ".png");
        png.delete();
        PlantServer server = new PlantServer(0);
        DortavanApp app = new DortavanApp("sample");
        try {
            // main's steps; the sheet is opened once the server has said HELLO, else the first paint is encoded
            app.setHost("localhost");
            app.setPort(server.getPort());
            app.init();
            app.setVisible(true);
            app.setScale(1.5f);
            SampleSheets.await("the server's HELLO", () -> app.hello);
            app.openSheet(SampleSheets.S1, new FileOutputStream(png));
            SampleSheets.await("the PNG", () -> app.isEncoded());
            assertFalse(app.isError());
            // the PNG is written at the sheet's first repaint, which may come before the first value;
            // a repaint once the value is drawn writes it: the button shows the served value (dark text)
            DComponent c = SampleSheets.button(app.getViewer().getCurrentSheet());
            BufferedImage img = ImageIO.read(png);
            for (long end = System.currentTimeMillis() + 20000; dark(img, c) <= 20 && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                app.encoded = false;
                app.outfile = new FileOutputStream(png);
                app.sheetPainted(true);
                img = ImageIO.read(png);
            }
            assertTrue("no value drawn in the button", dark(img, c) > 20);
            assertEquals(600, img.getWidth(), 3);    // 400x300 at 1.5 (+ the sheet's frame)
            assertEquals(450, img.getHeight(), 3);

            // the next sheet, opened after a timeout of the one before, waits again for its data
            app.toCaster.actionPerformed(null);
            app.openSheet(SampleSheets.S2, new FileOutputStream(png));
            SampleSheets.await("the next sheet", () -> app.currentSheet.getClass().getName().equals(SampleSheets.S2));
            assertFalse(app.errorRedraw);
        } finally {
            app.stop();
            app.dispose();
            server.close();
        }
    }

    /** dark pixels inside the button's frame, at the scale 1.5 */
    private static int dark(BufferedImage img, DComponent c) {
        int dark = 0;
        for (int x = (int) (c.getX() * 1.5) + 3; x < (int) ((c.getX() + c.getWidth()) * 1.5) - 3; x++)
            for (int y = (int) (c.getY() * 1.5) + 3; y < (int) ((c.getY() + c.getHeight()) * 1.5) - 3; y++)
                if ((img.getRGB(x, y) & 0xFF) < 0x80) dark++;
        return dark;
    }
}
