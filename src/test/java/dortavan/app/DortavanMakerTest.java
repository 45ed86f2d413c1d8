/*
 * Runs DortavanMaker commands the way main does, opening the project with a new DortavanMaker for
 * each command, against the built sample project and a throwaway project mtest. Before each test,
 * the mtest project file and its generated directory are deleted; after the class, they are
 * deleted again and DortavanEnv is set back to sample. Commands whose output options only main
 * sets are run in a child JVM through SampleBuild.child, and their exit code and output are
 * checked. The error tests check the return codes for a missing project, a missing file, the wrong
 * kind of drawing, building before converting, and an unknown class in a drawing.
 */
package dortavan.app;

import static dortavan.SampleBuild.captured;
import static dortavan.SampleBuild.child;
import static dortavan.SampleBuild.maker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dortavan.SampleBuild;
import dortavan.beans.DComponent;
import dortavan.beans.DRect;
import dortavan.beans.DSheet;
import dortavan.event.DortavanEnv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * DortavanMaker のコマンド (作業ディレクトリのサンプルプロジェクト sample と、テスト用の新規プロジェクト mtest)。
 * main と同じく、コマンドごとに新しい DortavanMaker でプロジェクトを開いて do* を呼ぶ (System.exit を避ける)。
 * -toFile / -toSystemOut は main だけが設定するので子 JVM で main を動かす (SampleBuild.child)。
 */
public class DortavanMakerTest {
    /**
     * mtest goes to sprojects/mtest.spr and generates into dortavan/beans/mtest.
     */
    static final String P = "mtest";

    @Before
    public void removeProject() {
        new File("sprojects/" + P + ".spr").delete();
        File dir = new File("dortavan/beans/" + P);
        // listFiles returns null when the directory does not exist; the files are removed before
        // the directory, since File.delete does not remove a directory that still has entries.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) f.delete();
        dir.delete();
    }

    @AfterClass
    public static void backToSample() {
        // An instance is made only to reuse the non-static cleanup from this static hook.
        new DortavanMakerTest().removeProject();
        try {
            DortavanEnv.initialize("sample"); // mtest には Environ が無いので sample に戻す
        } catch (Exception e) {
        }
    }

    static int mtest(java.util.function.ToIntFunction<DortavanMaker> cmd) {
        // Every mtest command saves the project when it returns OK.
        return maker(P, new DortavanMaker(), cmd, true);
    }

    static List<String> lines(String file) throws Exception {
        return Files.readAllLines(Paths.get(file));
    }

    // ---- jobs

    /** -convert/-build の -resource, -symbol, -sheet: ビルドしたシートはリソースの色で描いた部品を持つ */
    @Test
    public void convertAndBuildAll() throws Exception {
        SampleBuild.ensureBuilt();
        // Sheet number 1 resolves to s0001, as the next assertion requires.
        DSheet s = (DSheet) Class.forName(DortavanEnv.getSheetClassName(1)).newInstance();
        assertEquals("dortavan.beans.sample.s0001", s.getClass().getName());
        DComponent[] kids = s.getKids();
        // Six components: a DRect filled with a resource color comes first, and the symbol class
        // P1009 comes last.
        assertEquals(6, kids.length);
        assertTrue(kids[0] instanceof DRect);
        assertEquals(new java.awt.Color(70, 130, 180), kids[0].getFillColor()); // SteelBlue (リソースの色5)
        assertEquals("dortavan.beans.sample.P1009", kids[5].getClass().getName());
    }

    /** -convert -sheet <file>, -build -sheet <java>, -build -all */
    @Test
    public void convertAndBuildOne() {
        SampleBuild.ensureBuilt();
        assertEquals(DortavanMaker.OK, maker("sample", new DortavanMaker(),
            m -> m.doConvertSheet(new File("examples/wide/sheets/s0002.gha")), true));
        assertEquals(DortavanMaker.OK, maker("sample", new DortavanMaker(),
            m -> m.doBuildSheet(new File("s0002.java")), false));
        // Does the work of -build -all: resource, then all symbols, then all sheets, stopping at
        // the first code that is not OK.
        assertEquals(DortavanMaker.OK, maker("sample", new DortavanMaker(), m -> {
            int r = m.doBuildResource(new File("Resource.java"));
            if (r == DortavanMaker.OK) r = m.doBuildAllSymbol();
            return r == DortavanMaker.OK ? m.doBuildAllSheet() : r;
        }, false));
    }

    /** -convert -sheet -toFile: シートごとの部品リスト (前のシートの部品が混ざらない) と全体のリスト; -symbol -toSystemOut */
    @Test
    public void partsLists() throws Exception {
        SampleBuild.ensureBuilt();
        // r[0] is the child's exit code and r[1] its output, which becomes the assertion message.
        Object[] r = child("dortavan.app.DortavanMaker", "sample", "-convert", "-sheet", "-toFile");
        assertEquals(r[1].toString(), 0, r[0]);
        assertTrue(lines("s0001_kidsList.txt").contains("dortavan.beans.DPath"));
        List<String> s2 = lines("s0002_kidsList.txt");
        assertTrue(s2.contains("dortavan.beans.sample.P5010"));
        // s0001 contains DPath and s0002 does not, so each sheet's list holds only that sheet's
        // components.
        assertFalse(s2.toString(), s2.contains("dortavan.beans.DPath"));
        assertTrue(lines("allSheet_kidsList.txt").containsAll(List.of("dortavan.beans.DPath", "dortavan.beans.sample.P5011")));

        r = child("dortavan.app.DortavanMaker", "sample", "-convert", "-symbol", "-toSystemOut");
        assertEquals(r[1].toString(), 0, r[0]);
        assertTrue(r[1].toString(), r[1].toString().contains("dortavan.beans.sample.P1009\n") && r[1].toString().contains("allSymbol"));
    }

    /** -jar: jar にプロジェクトのクラスが入る */
    @Test
    public void makeJar() throws Exception {
        SampleBuild.ensureBuilt();
        // Deleted first, so the jar that is opened below must have been written by this command.
        new File("sample.jar").delete();
        assertEquals(DortavanMaker.OK, maker("sample", new DortavanMaker(), DortavanMaker::doMakeJar, false));
        try (JarFile jar = new JarFile("sample.jar")) {
            List<String> names = jar.stream().map(e -> e.getName()).collect(Collectors.toList());
            assertTrue(names.toString(), names.containsAll(List.of("dortavan/beans/sample/Resource.class",
                "dortavan/beans/sample/P1009.class", "dortavan/beans/sample/s0001.class", "dortavan/beans/sample/s0002.class")));
        }
    }

    /** -project (作成; 既存なら ALREADY_EXIST), -add <dir|file>, -remove, -project -keyword */
    @Test
    public void projectAddRemoveKeyword() throws Exception {
        DortavanMaker dm = new DortavanMaker();
        assertEquals(DortavanMaker.OK, dm.doNewProject(P, null));
        // Creating the same project a second time returns ALREADY_EXIST.
        assertEquals(DortavanMaker.ALREADY_EXIST, new DortavanMaker().doNewProject(P, null));
        // Adding a directory adds its drawings, so adding P1009 again afterwards returns
        // ALREADY_EXIST.
        assertEquals(DortavanMaker.OK, mtest(m -> m.doAddFile(new File("examples/wide/symbols"))));
        assertEquals(DortavanMaker.ALREADY_EXIST, mtest(m -> m.doAddFile(new File("examples/wide/symbols/P1009.gha"))));
        assertEquals(DortavanMaker.OK, mtest(m -> m.doRemoveFile(new File("examples/wide/symbols/P1009.gha"))));
        assertEquals(DortavanMaker.OK, mtest(m -> m.doSetGKeywords("GRP,G")));
        List<String> spr = lines("sprojects/" + P + ".spr");
        // The keywords are on the fifth line of a seven-line project file, and after the remove no
        // line mentions P1009.
        assertEquals("GRP,G", spr.get(4));
        assertEquals(7, spr.size());
        assertFalse(spr.toString().contains("P1009"));
    }

    /** resourceforts* は TS 用リソース ResourceForTS (TSRes) になる */
    @Test
    public void tsResource() throws Exception {
        new DortavanMaker().doNewProject(P, null);
        // The resourceforts name is what makes the conversion produce the TS resource class.
        File ts = new File("dortavan/beans/" + P + "/resourceforts.gha");
        ts.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed even if the file is already there.
        Files.copy(Paths.get("examples/wide/resource.gha"), ts.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        mtest(m -> m.doAddFile(ts));
        assertEquals(DortavanMaker.OK, mtest(m -> m.doConvertResource(ts)));
        String java = new String(Files.readAllBytes(Paths.get("dortavan/beans/" + P + "/ResourceForTS.java")));
        assertTrue(java, java.contains("public class ResourceForTS extends TSRes"));
    }

    // ---- error paths

    /** 無いプロジェクト, 無いファイル, 種類違い, 未変換のビルド, 知らないクラスのある図面 */
    @Test
    public void errors() throws Exception {
        assertEquals(DortavanMaker.PROJECT_NOT_FOUND, new DortavanMaker().doOpenProject("nosuch", null));
        assertEquals(DortavanMaker.FILE_NOT_FOUND, maker("sample", new DortavanMaker(),
            m -> m.doConvertSheet(new File("examples/wide/sheets/nosuch.gha")), false));
        // A symbol drawing given to the sheet converter returns NOT_SHEET.
        assertEquals(DortavanMaker.NOT_SHEET, maker("sample", new DortavanMaker(),
            m -> m.doConvertSheet(new File("examples/wide/symbols/P1009.gha")), false));

        new DortavanMaker().doNewProject(P, null);
        File bad = new File("dortavan/beans/" + P + "/s0009.gha");
        bad.getParentFile().mkdirs();
        // A sheet that has one known component and one class that no converter knows,
        // GNoSuchThing.
        Files.write(bad.toPath(), "(GSheet 1 (width 100) (height 100)\n (kids (GRect 2 (x 1) (y 1)) (GNoSuchThing 3 (x 5))))\n".getBytes());
        assertEquals(DortavanMaker.FILE_NOT_FOUND, mtest(m -> m.doAddFile(new File("nosuch.gha"))));
        mtest(m -> m.doAddFile(bad));
        // No Java file has been generated for s0009 yet, so the build reports FILE_NOT_FOUND.
        assertEquals(DortavanMaker.FILE_NOT_FOUND, mtest(DortavanMaker::doBuildAllSheet)); // 未変換
        // The lambda can only write to an effectively final local, so the code is passed out
        // through a one-element array.
        int[] r = new int[1];
        String out = captured(() -> r[0] = mtest(m -> m.doConvertSheet(bad)));
        assertEquals(DortavanMaker.CONVERT_ERROR, r[0]);
        // The conversion prints its error count and the unknown class name.
        assertTrue(out, out.contains("1 errors.") && out.contains("GNoSuchThing"));
    }

    /** 登録した図面のファイルが消えていると、全シンボル・全シートの変換は CONVERT_ERROR */
    @Test
    public void convertAllWithMissingDrawing() throws Exception {
        new DortavanMaker().doNewProject(P, null);
        File dir = new File("dortavan/beans/" + P);
        dir.mkdirs();
        // Each drawing is copied in, registered, and deleted, so the project lists files that no
        // longer exist.
        for (String g : new String[] {"symbols/P1009.gha", "sheets/s0001.gha"}) {
            File f = new File(dir, new File(g).getName());
            Files.copy(Paths.get("examples/wide/" + g), f.toPath());
            mtest(m -> m.doAddFile(f));
            f.delete();
        }
        assertEquals(DortavanMaker.CONVERT_ERROR, mtest(DortavanMaker::doConvertAllSymbol));
        assertEquals(DortavanMaker.CONVERT_ERROR, mtest(DortavanMaker::doConvertAllSheet));
    }
}
