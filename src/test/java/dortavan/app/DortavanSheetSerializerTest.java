package dortavan.app;

import static org.junit.Assert.*;

import dortavan.beans.DComponent;
import dortavan.beans.DSheet;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import plantserver.PlantServer;

/** DortavanSheetSerializer's main (its own JVM: it ends in System.exit), then the .ghj reopened in a DViewer window. */
public class DortavanSheetSerializerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void serializesTheDrawingsPastOneThatFailsAndTheGhjReopensWithSharedStylesAndLiveValues() throws Exception {
        SampleSheets.build();
        File dir = tmp.getRoot();
        Files.write(new File(dir, "s0000.gha").toPath(), "(GSheet 1 (width 10) (kids (GRect 2".getBytes());
        Files.copy(new File("examples/wide/sheets/s0001.gha").toPath(), new File(dir, "s0001.gha").toPath());
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            "dortavan.app.DortavanSheetSerializer", dir.getPath(), "sample").inheritIO().start();
        assertTrue("serializer hangs", p.waitFor(60, TimeUnit.SECONDS));
        assertFalse(new File(dir, "s0000.ghj").exists());

        PlantServer server = new PlantServer(0);
        Properties prop = new Properties();
        prop.put("server-hostname", "localhost");
        prop.put("server-port", "" + server.getPort());
        DGNPCommunicator comm = new DGNPCommunicator(prop);
        JFrame frame = new JFrame();
        try {
            DViewer v = new DViewer();
            frame.add(v);
            frame.setSize(500, 400);
            frame.setVisible(true);
            v.setServiceAgent(new DServiceAgent(comm));
            comm.start();
            v.openSheet(new File(dir, "s0001.ghj"));
            DSheet sheet = v.getCurrentSheet();
            assertEquals(DSheet.class, sheet.getClass());     // the drawing as read live
            assertEquals(6, sheet.getKids().length);
            for (DComponent c : sheet.getKids()) {   // the drawing code compares these with ==
                DLineStyle l = c.getLineStyle();
                DJointStyle j = c.getJointStyle();
                DOrientation o = c.getOrientation();
                if (l != null) assertSame(DLineStyle.parseInt(l.getStyle()), l);
                if (j != null) assertSame(DJointStyle.parseInt(j.getStyle()), j);
                if (o != null) assertSame(DOrientation.parseInt(o.getStyle()), o);
            }
            SampleSheets.await("a float", () -> SampleSheets.value(sheet) instanceof Float);
        } finally {
            frame.dispose();
            comm.stop();
            server.close();
        }
    }
}
