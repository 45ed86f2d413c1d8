package dortavan.app;

import static org.junit.Assert.*;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.event.DortavanEnv;

import java.util.function.BooleanSupplier;

/** Test helper of the viewer tests: the built sample sheets (dortavan.SampleBuild) and their button's value. */
public final class SampleSheets {
    /**
     * Class names of the built sample sheets.
     */
    public static final String S1 = "dortavan.beans.sample.s0001", S2 = "dortavan.beans.sample.s0002";

    public static void build() throws Exception {
        dortavan.SampleBuild.ensureBuilt();
        // the project may have been opened in this JVM before its Resource class was built
        DortavanEnv.setResource("sample");
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms and fails after 20 s, naming what it waited for.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50))
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
    }

    /** The string button of a sample sheet (it shows the value of its model link). */
    public static DStringButton button(DSheet sheet) {
        for (DComponent c : sheet.getKids()) if (c instanceof DStringButton) return (DStringButton) c;
        // null when the sheet has no string button.
        return null;
    }

    /** The value of the button's model link, once the viewer's session feeds it. */
    public static Object value(DSheet sheet) {
        // A null sheet gives null, so callers can poll before any sheet is current. The first link
        // of the button is taken to be its model link.
        return sheet == null ? null : ((DModelLink) button(sheet).getDLinks().elementAt(0)).getValue();
    }
}
