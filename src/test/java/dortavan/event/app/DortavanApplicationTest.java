package dortavan.event.app;

import static org.junit.Assert.*;

import dortavan.app.SampleSheets;

import dortavan.beans.DComponent;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.util.Ticker;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;

import plantserver.PlantServer;

/** The operator window from its main: main sheet (-msheet) with live values, the sub sheet (-sheet) by its button, and back. */
public class DortavanApplicationTest {

    @Test public void showsTheMainSheetThenTheSubSheetWithLiveValues() throws Exception {
        // Builds the sample sheet classes the application loads for project "sample".
        SampleSheets.build();
        // Port 0 lets the system choose a free port, which is passed to main.
        PlantServer server = new PlantServer(0);
        DortavanApplication app = null;
        try {
            DortavanApplication.main(new String[] {"-hostname", "localhost", "-port", "" + server.getPort(),
                                                   "-project", "sample", "-msheet", "2", "-sheet", "1"});
            // main does not return the window, so it is looked up among the open frames.
            for (Frame f : Frame.getFrames()) if (f instanceof DortavanApplication) app = (DortavanApplication) f;
            DortavanApplication a = app;
            assertEquals(SampleSheets.S2, a.sviewer.getCurrentSheet().getClass().getName());
            // Values arrive asynchronously; sheet 2 shows an Integer, sheet 1 a Float.
            SampleSheets.await("an int", () -> SampleSheets.value(a.sviewer.getCurrentSheet()) instanceof Integer);
            // The sub button switches to the -sheet sheet, the main button back to -msheet.
            a.sub.doClick();
            assertEquals(SampleSheets.S1, a.sviewer.getCurrentSheet().getClass().getName());
            SampleSheets.await("a float", () -> SampleSheets.value(a.sviewer.getCurrentSheet()) instanceof Float);
            a.main.doClick();
            assertEquals(SampleSheets.S2, a.sviewer.getCurrentSheet().getClass().getName());
        } finally {
            // app stays null when main opened no window, and there is nothing to dispose.
            if (app != null) app.dispose();
            if (app != null) Ticker.stop();   // main's ticker would repaint the sheets of later tests
            server.close();
        }
    }

    /** A click on the controllable button queries for a controller and locks the sheet; the controller (spec as
     *  an answering agent would give it) opens in the dialog and unlocks the sheet; its Close button closes it. */
    @Test public void controllerDialogOpensAndClosesAndTheSheetIsUnlocked() throws Exception {
        SampleSheets.build();
        PlantServer server = new PlantServer(0);
        DortavanApplication app = null;
        try {
            DortavanApplication.main(new String[] {"-hostname", "localhost", "-port", "" + server.getPort(), "-project", "sample"});
            // Frames disposed by an earlier test are still listed, so only the visible one is
            // taken.
            for (Frame f : Frame.getFrames()) if (f instanceof DortavanApplication && f.isVisible()) app = (DortavanApplication) f;
            DortavanApplication a = app;
            DSheet sheet = a.sviewer.getCurrentSheet();
            // invokeAndWait runs the action on the event thread and returns only after it, so the
            // next assertions see its effect.
            EventQueue.invokeAndWait(() -> SampleSheets.button(sheet).doAction());
            // Every kid stays locked while the controller query is outstanding.
            for (DComponent c : sheet.getKids()) assertTrue(c.isLocked());
            Window dialog = SwingUtilities.getWindowAncestor((Component) a.cviewer);
            EventQueue.invokeAndWait(() -> a.cviewer.showController("(equipment (type \"pump\") (name \"P-1\") "
                + "(sendLabel \"Send\") (closeLabel \"Close\") (entries (entry (name \"flow\") (type Integer) (format \"%d\") "
                + "(output (label \"set\") (expression (lambda (x) (x))) (destination (link (type Integer) (ids 256 1 1)))))))"));
            assertTrue(dialog.isVisible());
            DSheet ctrl = a.cviewer.getCurrentSheet();
            // Width may differ by up to 2 pixels.
            assertEquals(((Component) a.cviewer).getWidth(), ctrl.getWidth(), 2);   // laid out before its first showing
            for (DComponent c : sheet.getKids()) assertFalse(c.isLocked());
            // The Close button is found by its value, which comes from closeLabel in the spec.
            for (DComponent c : ctrl.getKids())
                if (c instanceof DStringButton && "Close".equals(((DStringButton) c).getValue()))
                    EventQueue.invokeAndWait(() -> c.doAction());
            assertFalse(dialog.isVisible());
            for (DComponent c : sheet.getKids()) assertFalse(c.isLocked());
        } finally {
            if (app != null) app.dispose();
            if (app != null) Ticker.stop();   // main's ticker would repaint the sheets of later tests
            server.close();
        }
    }
}
