package dortavan.app;

import static org.junit.Assert.*;

import dortavan.beans.DComponent;
import dortavan.beans.DSheet;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DColor;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import plantserver.PlantServer;

/** DortavanSheetSerializer's main (its own JVM: it ends in System.exit), then the .ghj reopened in a DViewer window (a fresh JVM). */
public class DortavanSheetSerializerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void serializesTheDrawingsPastOneThatFailsAndTheGhjReopensWithSharedStylesAndLiveValues() throws Exception {
        SampleSheets.build();
        File dir = tmp.getRoot();
        // s0000.gha stops in the middle of its lists, so it fails. The serializer must still go on
        // to s0001 and write no s0000.ghj.
        Files.write(new File(dir, "s0000.gha").toPath(), "(GSheet 1 (width 10) (kids (GRect 2".getBytes());
        Files.copy(new File("examples/wide/sheets/s0001.gha").toPath(), new File(dir, "s0001.gha").toPath());
        // A JVM of its own because main ends in System.exit; headless since it opens no window.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            "dortavan.app.DortavanSheetSerializer", dir.getPath(), "sample").inheritIO().start();
        // waitFor returns false after 60 s without killing the process.
        assertTrue("serializer hangs", p.waitFor(60, TimeUnit.SECONDS));
        assertFalse(new File(dir, "s0000.ghj").exists());

        PlantServer server = new PlantServer(0);
        try {   // the .ghj is read where no symbol object has been made yet: in a JVM of its own (main below)
            Process v = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DortavanSheetSerializerTest.class.getName(),
                new File(dir, "s0001.ghj").getPath(), "" + server.getPort()).inheritIO().start();
            assertTrue("viewer hangs", v.waitFor(90, TimeUnit.SECONDS));
            // The child exits 0 only when view ran through without throwing; the stack trace is in
            // the inherited output.
            assertEquals("the .ghj viewer failed (see its output)", 0, v.exitValue());
        } finally {
            server.close();
        }
    }

    /** The viewer's side: opens the .ghj args[0] in a DViewer window with the server on port args[1]; exits 0 if it shows right. */
    public static void main(String[] args) {
        // Starts at 1 so any Throwable, a failed assertion included, gives a non-zero exit.
        int code = 1;
        try {
            DortavanEnv.initialize("sample");   // as Project > Open does
            view(new File(args[0]), args[1]);
            code = 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Needed because the visible Swing frame would keep the JVM running.
        System.exit(code);
    }

    static void view(File ghj, String port) throws Exception {
        Properties prop = new Properties();
        prop.put("server-hostname", "localhost");
        prop.put("server-port", port);
        DGNPCommunicator comm = new DGNPCommunicator(prop);
        DViewer v = new DViewer();
        JFrame frame = new JFrame();
        frame.add(v);
        frame.setSize(500, 400);
        frame.setVisible(true);
        v.setServiceAgent(new DServiceAgent(comm));
        comm.start();
        v.openSheet(ghj);
        DSheet sheet = v.getCurrentSheet();
        assertEquals(DSheet.class, sheet.getClass());     // the drawing as read live
        assertEquals(6, sheet.getKids().length);
        for (DComponent c : sheet.getKids()) {   // the drawing code compares these with ==
            DLineStyle l = c.getLineStyle();
            DJointStyle j = c.getJointStyle();
            DOrientation o = c.getOrientation();
            // Reading back must give the very instance parseInt holds for that code; an equal but
            // separate object would fail ==.
            if (l != null) assertSame(DLineStyle.parseInt(l.getStyle()), l);
            if (j != null) assertSame(DJointStyle.parseInt(j.getStyle()), j);
            if (o != null) assertSame(DOrientation.parseInt(o.getStyle()), o);
        }
        // A Float shows a served value has reached the sheet.
        SampleSheets.await("a float", () -> SampleSheets.value(sheet) instanceof Float);
        // the symbol P1009 (a SteelBlue square, fill colour 5) is drawn from its class's prototype
        Rectangle b = sheet.getKids()[5].getBounds();
        // The centre pixel of the symbol's bounds must be exactly fill colour 5.
        SampleSheets.await("the symbol drawn", () -> DColor.parseInt(5).getRGB()
            == ((BufferedImage) sheet.getImage()).getRGB(b.x + b.width / 2, b.y + b.height / 2));
        comm.stop();
    }
}
