/*
 * Drives the Studio's project menu actions as a user would. Each Action is posted to the EDT, the
 * modal dialog it opens is found among the open windows and answered from the test thread, and
 * results are checked by polling on the EDT. A single Studio in the static studio field serves the
 * whole class, and DortavanStudioBuildTest uses it too through these helpers. The sample .spr
 * bytes are captured at class start and written back after every test, so a saved project does not
 * carry over. Quit ends the JVM, so that case runs main() in a child process with its own working
 * directory.
 */
package dortavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.Work;
import dortavan.util.DMsg;
import dortavan.util.Ticker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DortavanStudio のプロジェクトのメニュー (新規・開く・保存・設定・終了, 図面の登録/削除, 図面テキスト表示)。
 * メニューと同じく Action を EDT で呼び、開くモーダルダイアログにはテストから答える。
 */
public class DortavanStudioTest {
    /**
     * Shared by every test here and in DortavanStudioBuildTest; it is created and shown on the EDT
     * in open().
     */
    static DortavanStudio studio;
    static final File SPR = new File("sprojects/sample.spr");
    /**
     * The .spr bytes read before the Studio is made; restoreSpr writes them back.
     */
    static byte[] spr;

    @BeforeClass
    public static void open() throws Exception {
        spr = Files.readAllBytes(SPR.toPath());
        // The Studio is built on the EDT, as Swing components should be, and onEdt hands the new
        // instance back to this thread.
        studio = onEdt(() -> new DortavanStudio());
        onEdt(() -> { studio.setVisible(true); return null; });
    }

    @AfterClass
    public static void close() throws Exception {
        onEdt(() -> { studio.dispose(); return null; });
        Ticker.stop();   // the Studio's ticker (its exit would end it) would repaint the sheets of later tests
    }

    @After
    public void after() throws Exception {
        // Any test may save the project, so the original .spr is written back after each one.
        restoreSpr();
    }

    static void restoreSpr() throws Exception {
        Files.write(SPR.toPath(), spr);
    }

    // ---- jobs

    /** New project: 名前を入れて OK で、プロジェクトが設定され .spr と生成先フォルダができる */
    @Test
    public void newProjectIsSetAndSaved() throws Exception {
        File f = new File("sprojects/studionew.spr"), dir = new File("dortavan/beans/studionew");
        try {
            menu(studio.newProject);
            // menu() returns at once, so dialog() waits for the new-project window to appear.
            DNewProjectWindow w = dialog(DNewProjectWindow.class);
            onEdt(() -> { w.projectText.setText("studionew"); w.okButton.doClick(); return null; });
            waitFor(() -> studio.getProject() != null && "studionew".equals(studio.getProject().getName()));
            assertTrue(f.isFile());
            assertTrue(dir.isDirectory());
            // Read back from the new file, the project's resource name equals the project name.
            assertEquals("studionew", restore(f).getResource());
        } finally {
            f.delete();
            // File.delete removes a directory only when it is empty.
            dir.delete();
        }
    }

    /** Open project: ファイル選択で .spr を選ぶとその図面が木に並ぶ */
    @Test
    public void openProjectListsItsWorks() throws Exception {
        menu(studio.openProject);
        choose(SPR);
        waitFor(() -> studio.getProject() != null && "sample".equals(studio.getProject().getName()));
        // The sample .spr lists six drawings, and each appears as one leaf.
        assertEquals(6, leaves().length);
        assertEquals("localhost", project().getHost());
    }

    /** Save project: 変更した設定が .spr に書かれ、読み戻せる */
    @Test
    public void saveProjectWritesTheSpr() throws Exception {
        openSample();
        project().setServerContext("localhost", 3999);
        menu(studio.saveProject);
        // Saving happens after menu() returns, so the file is re-read until the new port appears.
        waitFor(() -> restore(SPR).getPort() == 3999);
        // The drawing list must survive the save.
        assertEquals(6, restore(SPR).getWorks().length);
    }

    /** Edit project: DProjectWindow の入力がプロジェクトに入る */
    @Test
    public void editProjectSetsTheSettings() throws Exception {
        openSample();
        menu(studio.editProject);
        DProjectWindow w = dialog(DProjectWindow.class);
        onEdt(() -> {
            w.dirText.setText("examples/wide");
            w.serverText.setText("127.0.0.1");
            w.portText.setText("3777");
            // Two comma-separated keywords, so the project ends up with two.
            w.keywordText.setText("GRP,GV");
            w.okButton.doClick();
            return null;
        });
        // doClick ran inside the EDT task, so the settings are in place once onEdt returns.
        DProject p = project();
        assertEquals("examples/wide", p.getSheetDirectory());
        assertEquals("127.0.0.1", p.getHost());
        assertEquals(3777, p.getPort());
        assertEquals(2, p.getGKeywords().getKeywords().length);
    }

    /** Register: ファイル1つ, 同じ図面の置換 (確認に答える), フォルダ丸ごと, リソース指定, 削除 */
    @Test
    public void drawingsAreAddedReplacedAndRemoved() throws Exception {
        // An empty project named sample, so the tree starts with no drawings.
        onEdt(() -> { studio.setProject(new DProject("sample", SPR)); return null; });
        File sym = new File("examples/wide/symbols/P1009.gha");
        menu(studio.addSymbol);
        choose(sym);
        waitFor(() -> leaves().length == 1);
        // The first entry's user object is kept to tell a replaced entry from the old one.
        Object first = leaves()[0].getUserObject();
        menu(studio.addSymbol);
        choose(sym);
        popup(true);                                       // 同名の図面を置き換える
        // Replacing keeps one leaf but with a new user object, and the project still has a single
        // work.
        waitFor(() -> leaves().length == 1 && leaves()[0].getUserObject() != first);
        assertEquals(1, studio.getProject().getWorks().length);
        menu(studio.addSymbol);
        choose(new File("examples/wide/sheets"));
        // Adding a folder asks for confirmation with a message starting with the folder's absolute
        // path.
        assertTrue(popup(true).startsWith(new File("examples/wide/sheets").getAbsolutePath()));
        menu(studio.setResource);
        choose(new File("examples/wide/resource.gha"));
        // The symbol, the sheets from the folder and the resource together make four drawings.
        waitFor(() -> leaves().length == 4);
        assertTrue(((DWork)leaves()[0].getUserObject()).isResource());

        // Two drawings are selected together and removed in one action, leaving two works and two
        // leaves.
        select(leaves()[1], leaves()[2]);
        menu(studio.removeSymbol);
        waitFor(() -> studio.getProject().getWorks().length == 2);
        assertEquals(2, leaves().length);
    }

    /** 木で図面を選ぶと OriginalSource にその図面のテキストが出る; File>Open でも開ける */
    @Test
    public void drawingTextIsShown() throws Exception {
        openSample();
        select(leaves()[1]);
        String text = new String(Files.readAllBytes(new File("examples/wide/symbols/P1009.gha").toPath()));
        // Texts are compared trimmed, so whitespace at the ends does not matter.
        waitFor(() -> studio.sourceArea.getText().trim().equals(text.trim()));
        menu(studio.open);
        choose(new File("examples/wide/sheets/s0001.gha"));
        String sheet = new String(Files.readAllBytes(new File("examples/wide/sheets/s0001.gha").toPath()));
        waitFor(() -> studio.sourceArea.getText().trim().equals(sheet.trim()));
    }

    /** Quit: 保存するかを聞き、はいなら .spr を書いて終わる (System.exit するので別の JVM で) */
    @Test
    public void quitAsksToSave() throws Exception {
        File dir = Files.createTempDirectory("quit").toFile();
        new File(dir, "sprojects").mkdir();
        Files.copy(SPR.toPath(), new File(dir, "sprojects/sample.spr").toPath());
        // The child starts in the temporary directory, so its relative sprojects/sample.spr is the
        // copy and the real file is not touched.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DortavanStudioTest.class.getName())
            .directory(dir).inheritIO().start();
        // The child exits 0 only through the Studio's quit; otherwise main ends it with 1 after a
        // minute.
        assertEquals(0, p.waitFor());
        // The port set by the child is found in the copied .spr, so quitting saved it.
        assertEquals(3999, restore(new File(dir, "sprojects/sample.spr")).getPort());
    }

    /** quitAsksToSave の子プロセス: ポートを変えて Quit し、確認に「はい」と答える */
    public static void main(String[] args) throws Exception {
        open();
        openSample();
        project().setPort(3999);
        menu(studio.quit);
        option(JOptionPane.YES_OPTION);
        // If quit has not ended the JVM within 60 seconds, the child exits with 1 and the parent's
        // check fails.
        Thread.sleep(60000);
        System.exit(1);
    }

    // ---- error paths

    /** プロジェクトが無いときの変換は警告だけ出す */
    @Test
    public void convertWithoutProjectWarns() throws Exception {
        // A second Studio that has no project, so its convert actions only warn.
        DortavanStudio s = onEdt(() -> new DortavanStudio());
        try {
            menu(s.convertAll);
            dialog(JOptionPane.class);
            option(JOptionPane.OK_OPTION);
            menu(s.convert);
            dialog(JOptionPane.class);
            option(JOptionPane.OK_OPTION);
        } finally {
            onEdt(() -> { s.dispose(); return null; });
            // The extra Studio's DMsg listener is removed and DPopupMessageBox is initialised with
            // the shared studio again before later tests show popups.
            DMsg.removePropertyChangeListener(s);
            DPopupMessageBox.init(studio);
        }
    }

    /** New project: 既にある名前で、上書きの確認を閉じる (×) と .spr はそのまま */
    @Test
    public void newProjectKeepsTheSprWhenTheOverwriteIsClosed() throws Exception {
        menu(studio.newProject);
        DNewProjectWindow w = dialog(DNewProjectWindow.class);
        onEdt(() -> { w.projectText.setText("sample"); return null; });
        SwingUtilities.invokeLater(w.okButton::doClick);  // 確認ダイアログで止まるので EDT に任せる
        // CLOSED_OPTION answers the overwrite question as the window's close button would.
        option(JOptionPane.CLOSED_OPTION);
        onEdt(() -> null);                                 // 確認の後の処理を待つ
        // sample.spr still lists six drawings, so it was not overwritten.
        assertEquals(6, restore(SPR).getWorks().length);
    }

    /** サーバ名が空のときの Server connect は聞き直し、つながない */
    @Test
    public void connectWithoutServerNameAsks() throws Exception {
        openSample();
        project().setHost("");
        menu(studio.serverConnect);
        assertEquals(DortavanStudio.handleGetString("r_askservername"), popup(true));
        // With no server name, the communicator must stay stopped.
        assertEquals("STOPPED", studio.comm.getState().toString());
    }

    // ---- helpers

    static DProject project() {
        return (DProject)studio.getProject();
    }

    /**
     * Reads a project from a file without going through the Studio.
     */
    static DProject restore(File f) {
        return (DProject)DProject.restore(f);
    }

    static void openSample() throws Exception {
        // Opens the sample project directly, without the file chooser.
        onEdt(() -> { studio.openProject(SPR); return null; });
    }

    /** メニュー項目と同じく EDT で Action を実行する (ダイアログで止まってもテストは進む) */
    static void menu(Action a) {
        // Returns before the action runs, so callers wait for its effects with dialog, popup or
        // waitFor.
        SwingUtilities.invokeLater(() -> a.actionPerformed(new ActionEvent(studio, ActionEvent.ACTION_PERFORMED, "")));
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        // FutureTask lets invokeAndWait run a Callable and hand back its result, and get()
        // rethrows a failure of c wrapped in an ExecutionException. onEdt must not be called on
        // the EDT itself, where invokeAndWait throws an Error.
        FutureTask<T> t = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(t);
        return t.get();
    }

    /**
     * Unlike BooleanSupplier, the check may throw checked exceptions.
     */
    interface Cond { boolean ok() throws Exception; }

    static void waitFor(Cond c) throws Exception {
        // 1200 tries 50 ms apart give about a minute before the test fails; each check runs on the
        // EDT, so it sees Swing state between events.
        for (int i = 0; i < 1200; i++) {
            if (onEdt(() -> c.ok())) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** 表示中のモーダルダイアログの中の type の部品 (ダイアログ自身でもよい) を待って返す */
    @SuppressWarnings("unchecked")
    static <T> T dialog(Class<T> type) throws Exception {
        // One-element array, so the lambda can hand out the component it found.
        Object[] found = new Object[1];
        waitFor(() -> {
            // Only showing modal dialogs are searched, and the first one holding a component of
            // the type is used.
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && ((Dialog)w).isModal() && (found[0] = find(w, type)) != null)
                    return true;
            return false;
        });
        return (T)found[0];
    }

    static Object find(Component c, Class<?> type) {
        // c itself counts first, then its children depth first in component order; the first match
        // is returned.
        if (type.isInstance(c)) return c;
        if (c instanceof Container)
            for (Component k : ((Container)c).getComponents()) {
                Object o = find(k, type);
                if (o != null) return o;
            }
        return null;
    }

    /** JOptionPane に答える */
    static void option(int value) throws Exception {
        JOptionPane op = dialog(JOptionPane.class);
        // Setting the value on the option pane closes its dialog with that answer.
        onEdt(() -> { op.setValue(value); return null; });
    }

    /** ファイル選択ダイアログで f を選ぶ */
    static void choose(File f) throws Exception {
        JFileChooser fc = dialog(JFileChooser.class);
        // An absolute file keeps the chooser's current directory out of play; approveSelection
        // acts like the approve button.
        onEdt(() -> { fc.setSelectedFile(f.getAbsoluteFile()); fc.approveSelection(); return null; });
    }

    /** DPopupMessageBox のダイアログを待ち、確認/実行 (ok) か取消を押して、文言を返す */
    static String popup(boolean ok) throws Exception {
        DPopupMessageBox.DPopupMessageDialog d = dialog(DPopupMessageBox.DPopupMessageDialog.class);
        return onEdt(() -> {
            // The message is read before a button is clicked and the dialog closes.
            String m = d.messageLabel.getText();
            (d.okButton.isShowing() ? d.okButton : ok ? d.exeButton : d.cancelButton).doClick();
            return m;
        });
    }

    static JTree tree() {
        // The first JTree in the content pane, in depth-first order.
        return (JTree)find(studio.getContentPane(), JTree.class);
    }

    /** 木の図面ノード (Resource, Symbols, Sheets の順) */
    static DefaultMutableTreeNode[] leaves() {
        java.util.List<DefaultMutableTreeNode> l = new java.util.ArrayList<>();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree().getModel().getRoot();
        // depthFirstEnumeration visits children before their parent but keeps siblings in order,
        // so the drawings come out in tree order.
        for (java.util.Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            // Only nodes holding a Work are kept; all other nodes are skipped.
            if (n.getUserObject() instanceof Work) l.add(n);
        }
        return l.toArray(new DefaultMutableTreeNode[0]);
    }

    static void select(DefaultMutableTreeNode... nodes) throws Exception {
        onEdt(() -> {
            TreePath[] ps = new TreePath[nodes.length];
            // Each node's path from the root becomes a TreePath, and several nodes make a multiple
            // selection that replaces the old one.
            for (int i = 0; i < nodes.length; i++) ps[i] = new TreePath(nodes[i].getPath());
            tree().setSelectionPaths(ps);
            return null;
        });
    }
}
