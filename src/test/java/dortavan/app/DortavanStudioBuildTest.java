/*
 * Runs the Studio's convert, build, jar, view, symbol box, live data and GIF actions against the
 * sample project, using the shared studio window and the helpers of DortavanStudioTest through its
 * static import. Each test posts a menu Action, answers the popups it raises and polls the outcome
 * on the EDT. convertAndBuild converts and builds every drawing and stores the resulting project
 * in built. built() skips that work once built is set and only puts the project back, so most
 * tests rely on one full build having succeeded in this JVM.
 */
package dortavan.app;

import static dortavan.app.DortavanStudioTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.beans.DSymbol;
import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.graphics.DColor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import plantserver.PlantServer;

/**
 * DortavanStudio の変換・ビルド・jar・表示・シンボルボックス・ライブデータ・GIF のメニュー (サンプルプロジェクト)。
 */
public class DortavanStudioBuildTest {
    /**
     * Path prefix of the generated sources and classes, resolved against the working directory; it
     * uses "/", so the same string also serves as a jar entry name.
     */
    static final String PKG = "dortavan/beans/sample/";
    /**
     * Project as it stood after convertAndBuild. It is static so it outlives the per-test
     * instances JUnit creates, and it stays null until a full convert and build has finished.
     */
    static DProject built;

    @BeforeClass
    public static void open() throws Exception {
        // Creates and shows the shared studio and records the .spr bytes that close() later writes
        // back.
        DortavanStudioTest.open();
    }

    @AfterClass
    public static void close() throws Exception {
        DortavanStudioTest.close();
        // This class does not get DortavanStudioTest's @After, so the .spr is restored once here,
        // after the studio is gone, undoing project saves made by these tests.
        DortavanStudioTest.restoreSpr();
    }

    // ---- jobs

    /** Convert/Build: 選んだ1つ (リソース), 全シンボル, 全シートを変換しビルドすると、クラスができる */
    @Test
    public void everythingConvertsAndBuilds() throws Exception {
        // With these three classes removed first, the isFile checks below can only pass if the
        // build wrote them again; the other three checked classes are not deleted.
        for (String c : new String[] {"Resource", "P1009", "s0001"}) new File(PKG + c + ".class").delete();
        convertAndBuild();
        for (String c : new String[] {"Resource", "P1009", "P5010", "P5011", "s0001", "s0002"})
            assertTrue(c, new File(PKG + c + ".class").isFile());
        assertTrue(Class.forName("dortavan.beans.sample.s0001").newInstance() instanceof DSheet);
    }

    /** 「全て」は変換済みでも作り直し、「修正のみ」は変わっていない図面を飛ばす (シンボルとシート) */
    @Test
    public void allRedoesAndChangedOnlySkips() throws Exception {
        built();
        for (String w : new String[] {"P1009", "s0001"}) {
            File java = new File(PKG + w + ".java");
            // Drawings whose name starts with P are symbols, so this flag picks either the symbol
            // pair of menu items or the sheet pair.
            boolean symbol = w.startsWith("P");
            // The appended marker shows whether the .java was rewritten. The reconvert pass must
            // keep it, because the drawing is unchanged. The convert-all pass must drop it.
            Files.write(java.toPath(), "//mark\n".getBytes(), StandardOpenOption.APPEND);
            menu(symbol ? studio.reconvertAll : studio.reconvertAllSheet);
            popup(true);
            assertTrue(w, new String(Files.readAllBytes(java.toPath())).contains("//mark"));
            menu(symbol ? studio.convertAll : studio.convertAllSheet);
            popup(true);
            assertFalse(w, new String(Files.readAllBytes(java.toPath())).contains("//mark"));
        }
    }

    /** 作り直した Resource はすぐ読み込まれ、色が再起動なしで変わる */
    @Test
    public void rebuiltResourceChangesColours() throws Exception {
        built();
        File gha = new File("examples/wide/resource.gha");
        String orig = new String(Files.readAllBytes(gha.toPath()));
        try {
            // Only the text of colour 3 in the resource drawing is swapped, then leaf 0, the
            // resource, is converted and rebuilt.
            Files.write(gha.toPath(), orig.replace("COLOR 3 \"red\"", "COLOR 3 \"blue\"").getBytes());
            convertAndBuildOne(0);
            // DColor reports the new colour in this same JVM, so the rebuilt Resource class was
            // taken up without a restart.
            assertEquals(Color.blue.getRGB(), DColor.parseInt(3).getRGB());
        } finally {
            // The original text is written back and rebuilt even when the check fails; the
            // assertion after the finally block confirms the usual colour is back.
            Files.write(gha.toPath(), orig.getBytes());
            convertAndBuildOne(0);
        }
        assertEquals(Color.red.getRGB(), DColor.parseInt(3).getRGB());
    }

    /** 使用部品一覧: 「ファイルに出力」と出力先の指定で、変換時に一覧ファイルが書かれる */
    @Test
    public void partsListGoesToTheReportDirectory() throws Exception {
        built();
        File dir = Files.createTempDirectory("report").toFile();
        report("reportToFile");
        // setReportDirectory opens a modal input dialog, so it is posted with later(); onEdt would
        // wait on the EDT until that dialog closed.
        later(() -> studio.actionPerformed(new ActionEvent(studio, 0, "setReportDirectory")));
        JOptionPane op = dialog(JOptionPane.class);
        // Setting the input value and then the OK value closes the JOptionPane as if the path had
        // been typed and OK pressed.
        onEdt(() -> { op.setInputValue(dir.getPath()); op.setValue(JOptionPane.OK_OPTION); return null; });
        try {
            menu(studio.convertAllSheet);
            popup(true);
            // Converting all sheets writes s0001_kidsList.txt into the chosen directory, and that
            // list must name the symbol P1009.
            assertTrue(new String(Files.readAllBytes(new File(dir, "s0001_kidsList.txt").toPath())).contains("P1009"));
        } finally {
            // File reports are turned off again so conversions in later tests write no lists.
            report("noReport");
        }
    }

    /** Make jar: プロジェクトのクラスが全て入った jar ができる */
    @Test
    public void jarListsTheClasses() throws Exception {
        built();
        File jar = new File("sample.jar");
        // The old jar is removed so the wait only ends on a non-empty jar written by this run.
        jar.delete();
        menu(studio.makejar);
        waitFor(() -> jar.isFile() && jar.length() > 0);
        try (JarFile j = new JarFile(jar)) {
            for (String c : new String[] {"Resource", "P1009", "s0001", "s0002"})
                assertNotNull(c, j.getEntry(PKG + c + ".class"));
        }
        jar.delete();
    }

    /** View: .gha (解析), .ghj, シートクラスを開き、木でシートを選び、倍率を変える */
    @Test
    public void sheetsAreShownAndZoomed() throws Exception {
        built();
        DViewer v = studio.viewer;
        onEdt(() -> { studio.tabbedPane.setSelectedIndex(1); return null; });
        menu(studio.open);
        choose(new File("examples/wide/sheets/s0002.gha"));
        // A parsed .gha counts as shown once the viewer has a current sheet and exactly one child
        // component.
        waitFor(() -> v.getCurrentSheet() != null && v.getComponentCount() == 1);
        File ghj = new File("examples/wide/sheets/s0002.ghj");
        // The serializer runs on its own thread so the test thread stays free to answer the
        // following popup(true); it writes s0002.ghj beside the .gha.
        new Thread(() -> new DortavanSheetSerializer(false)       // Studio の SerializeAction と同じ呼び方
            .openSheet(ghj.getAbsoluteFile().getParent(), new String[] {"s0002.gha"})).start();
        popup(true);
        // With no current sheet left, the wait below only passes once a sheet read from the .ghj
        // is current.
        onEdt(() -> { v.closeSheet(); v.cashClear(); return null; });
        menu(studio.open);
        choose(ghj);
        waitFor(() -> v.getCurrentSheet() != null);
        ghj.delete();

        menu(studio.openClass);
        choose(new File(PKG + "s0001.class"));
        waitFor(() -> v.getCurrentSheet() != null && v.getCurrentSheet().getClass().getName().endsWith("s0001"));

        onEdt(() -> { v.closeSheet(); return null; });
        select(leaves()[5]);                               // s0002
        waitFor(() -> v.getCurrentSheet() != null);
        // Width at the current zoom, the base for the 50% check.
        int w = v.getCurrentSheet().getScaledWidth();
        onEdt(() -> { studio.actionPerformed(new ActionEvent(studio, 0, "50%")); return null; });
        // w / 2 rounds down, so a width of 801 would have to become exactly 400.
        assertEquals(w / 2, v.getCurrentSheet().getScaledWidth());
        onEdt(() -> { studio.actionPerformed(new ActionEvent(studio, 0, "150%")); return null; });
        DSheet s = v.getCurrentSheet();
        // The image has the viewer's size, and paint() runs on the EDT, giving the pixels the
        // window would show at 150%.
        BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> { v.paint(img.getGraphics()); return null; });   // as the window draws it
        Rectangle b = s.getBounds();                       // the sheet's bottom right, not the viewer's background
        // A point 10 pixels inside the scaled bottom-right corner must carry the sheet's
        // background colour, so painting covers the whole enlarged sheet.
        assertEquals(s.getBackground().getRGB(), img.getRGB(b.x + s.getScaledWidth() - 10, b.y + s.getScaledHeight() - 10));
    }

    /** クラスで開いたシート: 保存 (.ghj) は何もせず、再読込はそのクラスを開き直す */
    @Test
    public void classSheetIsSavedAndReloaded() throws Exception {
        built();
        DViewer v = studio.viewer;
        onEdt(() -> { studio.tabbedPane.setSelectedIndex(1); v.openSheetClass(SampleSheets.S1); return null; });
        DSheet s = v.getCurrentSheet();
        // Save and reload run in one EDT task, so no other event comes between them.
        onEdt(() -> { studio.serialize.actionPerformed(null); studio.reload.actionPerformed(null); return null; });
        // Reload must produce a new object of the same class as the sheet shown before.
        assertTrue(v.getCurrentSheet() != s && s.getClass().isInstance(v.getCurrentSheet()));
    }

    /** Symbol box: ビルド済みシンボルを表示し、ダイアログで性質を変える */
    @Test
    public void symbolIsShownAndItsPropertySet() throws Exception {
        built();
        onEdt(() -> { studio.tabbedPane.setSelectedIndex(2); return null; });
        select(leaves()[1]);                               // P1009
        menu(studio.create);
        waitFor(() -> studio.dialogBox.isShowing());
        // The symbol box holds a DViewer as its first component, and the symbol is the first child
        // of that viewer's sheet.
        DSymbol sym = (DSymbol)((DViewer)studio.symbolBox.getContentPane().getComponent(0)).getCurrentSheet().getKids()[0];
        assertEquals("dortavan.beans.sample.P1009", sym.getClass().getName());
        onEdt(() -> {                                      // level を 7 にして OK
            ((JTextField)find(studio.dialogBox.getContentPane(), JTextField.class)).setText("7");
            ((JButton)find(studio.dialogBox.getContentPane(), JButton.class)).doClick();
            return null;
        });
        // getProperty1 exists only on the generated class, so it is called by reflection; it must
        // return an Integer equal to 7 for assertEquals to pass.
        assertEquals(7, sym.getClass().getMethod("getProperty1").invoke(sym));
    }

    /** Live data: プロジェクトの host/port のサーバにつなぎ、表示中のシートに値が入って動く */
    @Test
    public void liveValuesAppearInTheSheet() throws Exception {
        built();
        // Port 0 is passed, and the port actually used is read back with getPort for the project's
        // server setting.
        PlantServer server = new PlantServer(0);
        try {
            openSample();
            project().setServerContext("localhost", server.getPort());
            DViewer v = studio.viewer;
            onEdt(() -> { studio.tabbedPane.setSelectedIndex(1); v.openSheetClass("dortavan.beans.sample.s0001"); return null; });
            menu(studio.serverConnect);
            // serverConnect runs after menu() returns, so the test waits for the communicator to
            // be live before restarting the session.
            waitFor(() -> studio.comm.isLive());
            menu(studio.sessionRestart);
            DStringButton b = (DStringButton)find(v.getCurrentSheet(), DStringButton.class);
            // A first value shows that data reaches the sheet; the next wait, for a different
            // value, shows it keeps updating.
            waitFor(() -> b.getValue() != null);
            Object first = b.getValue();
            waitFor(() -> !first.equals(b.getValue()));
            menu(studio.sessionChange);
            Object second = b.getValue();
            // After sessionChange the value must move on again from the one seen at that moment.
            waitFor(() -> !second.equals(b.getValue()));
        } finally {
            server.close();
        }
    }

    /** GIF 出力: 表示中のシートが読める GIF になる */
    @Test
    public void currentSheetIsWrittenAsGif() throws Exception {
        built();
        onEdt(() -> { studio.tabbedPane.setSelectedIndex(1); studio.viewer.closeSheet(); return null; });
        menu(studio.open);
        choose(new File("examples/wide/sheets/s0001.gha"));
        waitFor(() -> studio.viewer.getCurrentSheet() != null);
        File gif = new File("examples/wide/sheets/s0001.gif");
        // gifdump writes the GIF beside the .gha with the same base name; deleting an old one
        // first lets the wait detect the new file.
        gif.delete();
        menu(studio.gifdump);
        waitFor(() -> gif.isFile());
        // ImageIO must be able to read the file, and its width must match the sheet image's width.
        assertEquals(studio.viewer.getCurrentSheet().getImage().getWidth(null), ImageIO.read(gif).getWidth());
        gif.delete();
    }

    // ---- error paths

    /** 変換していない図面の「全てビルド」はその図面を飛ばして終わり、メニューは戻る; 選んで Build すると失敗を知らせる */
    @Test
    public void buildOfUnconvertedWorkEnds() throws Exception {
        onEdt(() -> {
            // The project is replaced by one whose only work is s0002.gha; built() in the other
            // tests puts the full project back.
            DProject p = new DProject("sample", new File("sprojects/sample.spr"));
            p.setResource("sample");
            p.addWork(new DWork(new File("examples/wide/sheets/s0002.gha")));
            studio.setProject(p);
            return null;
        });
        menu(studio.buildAllSheet);
        assertEquals(DortavanStudio.handleGetString("r_endbuildsheets"), popup(true));
        // The first menu being enabled again shows the job has released the menus.
        waitFor(() -> studio.getJMenuBar().getMenu(0).isEnabled());
        // leaves()[0] is the only drawing in this project.
        select(leaves()[0]);
        menu(studio.build);
        assertTrue(popup(true).endsWith(DortavanStudio.handleGetString("r_failbuild")));
    }

    // ---- helpers

    static void later(Runnable r) {
        // Posts r to the EDT and returns at once; it is used where the action opens a modal dialog
        // the test must answer.
        javax.swing.SwingUtilities.invokeLater(r);
    }

    static void report(String command) throws Exception {
        onEdt(() -> { studio.actionPerformed(new ActionEvent(studio, 0, command)); return null; });
    }

    /** 木の i 番目の図面を選んで Convert, Build する (それぞれ終わりの知らせを確かめる) */
    static void convertAndBuildOne(int i) throws Exception {
        // leaves()[i + 1] must exist, so i may not be the last drawing; with i = 0 it is the
        // resource, which leaves() lists first.
        select(leaves()[i + 1]);                           // 今の図面をもう一度選んでも知らせが出ないので、一度よそを選ぶ
        select(leaves()[i]);
        menu(studio.convert);
        // The build is posted only after the convert's popup has appeared and its text ends with
        // the end message.
        assertTrue(popup(true).endsWith(DortavanStudio.handleGetString("r_endconvert")));
        menu(studio.build);
        assertTrue(popup(true).endsWith(DortavanStudio.handleGetString("r_endbuild")));
    }

    static void convertAndBuild() throws Exception {
        openSample();
        convertAndBuildOne(0);                             // resource
        // All symbols and then all sheets are converted and built, and each step waits for its
        // completion popup before the next menu is posted, so the jobs do not overlap.
        menu(studio.convertAll);
        assertEquals(DortavanStudio.handleGetString("r_endconvertsymbol"), popup(true));
        menu(studio.buildAll);
        assertEquals(DortavanStudio.handleGetString("r_endbuildsymbols"), popup(true));
        menu(studio.convertAllSheet);
        assertEquals(DortavanStudio.handleGetString("r_endconvertsheet"), popup(true));
        menu(studio.buildAllSheet);
        assertEquals(DortavanStudio.handleGetString("r_endbuildsheets"), popup(true));
        // The project is cached only after the last job has handed the menus back.
        waitFor(() -> studio.getJMenuBar().getMenu(0).isEnabled());
        built = project();
    }

    /** 全図面をこの JVM でビルド済みにし (1回だけ)、そのプロジェクトを開く */
    static void built() throws Exception {
        // The full convert and build runs only while built is null; everythingConvertsAndBuilds
        // runs it again by calling convertAndBuild itself.
        if (built == null) convertAndBuild();
        // The cached project is set back on every call because tests such as
        // buildOfUnconvertedWorkEnds replace it.
        onEdt(() -> { studio.setProject(built); return null; });
    }
}
