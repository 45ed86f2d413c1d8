import dortavan.applet.DortavanApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Map;

/**
 * Plays the part of the applet host that JDK 17 no longer has: a Frame holding the
 * sample project's DortavanApplet, an AppletStub giving the code base (this machine) and
 * the parameters, init() and start(). Run from sample/ (see README):
 *   java -cp $CLASSPATH ../examples/applet/AppletHost.java <port> [sheetClass]
 */
public class AppletHost {

    /** The project's part: the sample project's applet opens the sheet named by SHEETNAME. */
    public static class SampleApplet extends DortavanApplet {
        public SampleApplet() throws Exception {
            super("sample");
        }

        public void start() {
            super.start();
            getViewer().openSheetClass((String) sheetNames.elementAt(0));
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> params = Map.of("PORT", args[0],
            "SHEETNAME", args.length > 1 ? args[1] : "dortavan.beans.sample.s0001");
        URL base = new URL("http://localhost/");
        DortavanApplet applet = new SampleApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Frame frame = new Frame("DortavanApplet");
        frame.add(applet);
        frame.setSize(640, 480);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
