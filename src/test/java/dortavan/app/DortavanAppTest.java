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
            // the PNG is written at the sheet's first repaint, which may come before the first value;
            // once the value is on the sheet, the repaint that it brings writes it
            SampleSheets.await("the served value", () -> SampleSheets.value(app.getViewer().getCurrentSheet()) != null);
            new java.awt.Robot().waitForIdle();
            app.encoded = false;
            app.outfile = new FileOutputStream(png);
            app.sheetPainted(true);
            assertFalse(app.isError());
            BufferedImage img = ImageIO.read(png);
            assertEquals(600, img.getWidth(), 3);    // 400x300 at 1.5 (+ the sheet's frame)
            assertEquals(450, img.getHeight(), 3);
            // the button shows the served value (dark text) inside its frame
            DComponent c = SampleSheets.button(app.getViewer().getCurrentSheet());
            Rectangle b = new Rectangle(c.getX(), c.getY(), c.getWidth(), c.getHeight());
            int dark = 0;
            for (int x = (int) (b.x * 1.5) + 3; x < (int) ((b.x + b.width) * 1.5) - 3; x++)
                for (int y = (int) (b.y * 1.5) + 3; y < (int) ((b.y + b.height) * 1.5) - 3; y++)
                    if ((img.getRGB(x, y) & 0xFF) < 0x80) dark++;
            assertTrue("no value drawn in the button", dark > 20);
        } finally {
            app.stop();
            app.dispose();
            server.close();
        }
    }
}
