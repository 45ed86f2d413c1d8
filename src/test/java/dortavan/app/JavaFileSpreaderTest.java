/*
 * Checks that JavaFileSpreader.main splits an over-long method. It writes a class whose
 * constructor holds eight print statements, lowers the maximum method size to four, and runs main
 * from source to destination. The output must end the constructor with a call to init0() followed
 * by a new private init0 method, and must keep the last statement.
 */
package dortavan.app;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** JavaFileSpreader <src> <dst>: 長いメソッドの続きを init<n>() に分ける */
public class JavaFileSpreaderTest {

    @Test
    public void spreads() throws Exception {
        File dir = Files.createTempDirectory("spread").toFile();
        File src = new File(dir, "Big.java"), dst = new File(dir, "Big2.java");
        StringBuilder sb = new StringBuilder("public class Big {\n    public Big() {\n");
        for (int i = 0; i < 8; i++) sb.append("        System.out.println(" + i + ");\n");
        Files.write(src.toPath(), sb.append("    }\n}\n").toString().getBytes());
        JavaFileSpreader.setMaximumMethodSize(4);
        try {
            JavaFileSpreader.main(new String[] {src.getPath(), dst.getPath()});
        } finally {
            // Both settings are put back in finally, so a failure inside main still leaves later
            // tests in this JVM with these values.
            JavaFileSpreader.setMaximumMethodSize(3000);
            JavaFileSpreader.setCmdLine(false); // main が立てる (上書きの問い合わせ); 同じ JVM の DortavanMaker のために戻す
        }
        String out = new String(Files.readAllBytes(dst.toPath()));
        assertTrue(out, out.contains("        init0();\n    }\n\n    private void init0() {\n"));
        assertTrue(out, out.contains("System.out.println(7);"));
    }
}
