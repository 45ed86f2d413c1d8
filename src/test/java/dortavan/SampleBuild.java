/*
 * Converts and builds the sample project's resource, symbols and sheets through DortavanMaker,
 * once per JVM, and afterwards always initializes DortavanEnv for "sample". Each step opens the
 * project with a new DortavanMaker, as main does, through maker, which saves the project only
 * after a convert step succeeds. captured swaps System.out for a buffer while a command runs.
 * child runs a main class in a separate headless JVM with the same class path and returns its exit
 * code together with its merged output.
 */
package dortavan;

import dortavan.app.DortavanMaker;
import dortavan.event.DortavanEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * サンプルプロジェクト (作業ディレクトリの sprojects/sample.spr) のリソース・シンボル・シートを
 * DortavanMaker で変換・ビルドする (JVM ごとに1回; 出来たクラスが消されていれば再ビルド)。
 * 子 javac は環境変数 CLASSPATH を読む (mvn では pom.xml が設定する)。
 */
public class SampleBuild {
    /**
     * Read and written only inside the synchronized ensureBuilt.
     */
    private static boolean built;

    public static synchronized void ensureBuilt() {
        // A class file removed by another test forces a full rebuild even after a successful
        // build.
        if (!built || !new File("dortavan/beans/sample/s0002.class").isFile()) {
            // Cleared first, so if a step throws, the next call tries the whole build again.
            built = false;
            // DortavanMaker.main と同じく、コマンドごとに新しい DortavanMaker でプロジェクトを開く
            step("-convert -resource", new DortavanMaker(), m -> m.doConvertResource(new File("examples/wide/resource.gha")), true);
            step("-build -resource", new DortavanMaker(), m -> m.doBuildResource(new File("Resource.java")), false);
            // Resource.class が無いうちの initialize("sample") は色なしのまま済んだことになっている: 変換の前に読み直す
            if (!DortavanEnv.setResource("sample"))
                throw new IllegalStateException("DortavanEnv.setResource(\"sample\") after -build -resource");
            // Symbols are built before the sheets, whose components include symbol classes such as
            // P1009.
            step("-convert -symbol", new DortavanMaker(), DortavanMaker::doConvertAllSymbol, true);
            step("-build -symbol", new DortavanMaker(), DortavanMaker::doBuildAllSymbol, false);
            step("-convert -sheet", new DortavanMaker(), DortavanMaker::doConvertAllSheet, true);
            step("-build -sheet", new DortavanMaker(), DortavanMaker::doBuildAllSheet, false);
            built = true;
        }
        try {
            // This runs on every call, so a test that switched DortavanEnv to another project gets
            // sample back.
            DortavanEnv.initialize("sample");
        } catch (Exception e) {
            throw new IllegalStateException("DortavanEnv.initialize(\"sample\") after the build", e);
        }
    }

    private static void step(String name, DortavanMaker m, ToIntFunction<DortavanMaker> cmd, boolean save) {
        int r = maker("sample", m, cmd, save);
        // The message shows the working directory and CLASSPATH, since the child javac reads
        // CLASSPATH from the environment.
        if (r != DortavanMaker.OK)
            throw new IllegalStateException("DortavanMaker sample " + name + " failed with code " + r
                + " (working directory " + new File("").getAbsolutePath() + ", CLASSPATH=" + System.getenv("CLASSPATH") + ")");
    }

    /** DortavanMaker.main の1コマンド: プロジェクトを開き (無ければ PROJECT_NOT_FOUND)、cmd を実行 (-convert なら保存) */
    public static int maker(String project, DortavanMaker m, ToIntFunction<DortavanMaker> cmd, boolean save) {
        // When the project cannot be opened, cmd is not run and the open's code, such as
        // PROJECT_NOT_FOUND, is returned.
        int r = m.doOpenProject(project, null);
        if (r == DortavanMaker.OK) r = cmd.applyAsInt(m);
        // Saved only when both the open and the command returned OK.
        if (r == DortavanMaker.OK && save) m.doSaveProject();
        return r;
    }

    /** 出力 (System.out) を捕まえて cmd を実行する */
    public static String captured(Runnable cmd) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The finally block puts the old stream back even if cmd throws.
        System.setOut(new PrintStream(buf, true));
        try {
            cmd.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /** 子 JVM (同じクラスパス、作業ディレクトリ) で mainClass.main(args): {終了コード, 出力} */
    public static Object[] child(String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-cp", System.getProperty("java.class.path"), mainClass));
        Collections.addAll(cmd, args);
        // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot hold up the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return new Object[] {p.waitFor(), out};
    }
}
