/*
 * Drives a DortavanApplet subclass through init, start and stop, as a browser host would. A
 * hand-made AppletStub gives a localhost code base, and its PORT parameter names the port of an
 * in-process PlantServer. The test opens the first sample sheet and waits until the button's model
 * link holds a Float, which shows that the applet's session reached the server.
 */
package dortavan.applet;

import static org.junit.Assert.*;

import dortavan.app.SampleSheets;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import org.junit.Test;

import plantserver.PlantServer;

/** The applet's life cycle as a host drives it (cf. examples/applet/AppletHost.java). */
public class DortavanAppletTest {

    static class SampleApplet extends DortavanApplet {
        SampleApplet() throws Exception { super("sample"); }
    }

    @Test public void connectsToTheCodeBaseHostOnThePortParameter() throws Exception {
        SampleSheets.build();
        PlantServer server = new PlantServer(0);
        DortavanApplet applet = new SampleApplet();
        URL base = new URL("http://localhost/");
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            // Only PORT is answered; every other parameter reads as null, and the port is passed
            // as its decimal string.
            public String getParameter(String name) { return "PORT".equals(name) ? "" + server.getPort() : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
        });
        try {
            applet.init();
            applet.start();
            assertTrue(applet.getViewer().openSheetClass(SampleSheets.S1));
            SampleSheets.await("a float", () -> SampleSheets.value(applet.getViewer().getCurrentSheet()) instanceof Float);
        } finally {
            applet.stop();
            server.close();
        }
    }
}
