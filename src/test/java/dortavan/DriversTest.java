/*
 * Runs the main methods of several work and utility classes, captures what they print through
 * SampleBuild.captured, and compares the text; a few tests call static helpers or save/restore
 * pairs directly. Paths such as sprojects/sample.spr are relative, so the tests need the sample
 * project as the working directory. The dwork test rewrites a shared project file and puts the
 * saved bytes back in its finally block.
 */
package dortavan;

import static dortavan.SampleBuild.captured;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortavan.beans.DUndefRect;
import dortavan.development.DModelWork;
import dortavan.development.DWork;
import dortavan.util.DMsg;
import dortavan.util.NumberDigitizer;
import dortavan.util.Stdio;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** 小さな試験用 main (作業ディレクトリはサンプルプロジェクト) */
public class DriversTest {

    /** DWork: 作業の保存形式を出し、sprojects/sample.spr をプロジェクト trial として書き直す (後で元に戻す) */
    @Test
    public void dwork() throws Exception {
        Path spr = Paths.get("sprojects/sample.spr");
        // DWork.main rewrites this file, so its exact bytes are kept here and written back in
        // finally, leaving later tests the original project.
        byte[] saved = Files.readAllBytes(spr);
        try {
            String out = captured(() -> DWork.main(new String[0]));
            // repeat(2) stands for two identical lines with two NULL fields, followed by one line
            // whose second field is a java path.
            assertEquals("examples/wide/symbols/P1009.gha NULL NULL \n".repeat(2)
                + "examples/wide/symbols/P1009.gha dortavan/beans/trial/P1009.java NULL \n", out);
            String written = new String(Files.readAllBytes(spr));
            assertTrue(written, written.contains("examples/wide/symbols/P5011.gha dortavan/beans/sample/P5011.java NULL"));
        } finally {
            Files.write(spr, saved);
            // File.delete removes only an empty directory and returns false otherwise without
            // throwing, so this cleanup cannot fail the test.
            new File("dortavan/beans/trial").delete();
        }
    }

    /** DWork: 空白を含むパスの作業も保存形式から同じファイルに戻る */
    @Test
    public void dworkPathWithSpace() {
        File gha = new File("my dir/s0001.gha");
        // Saved fields are separated by spaces, as the output above shows, so the space inside "my
        // dir" is what this round trip exercises.
        assertEquals(gha, DWork.restore(new DWork(gha).save()).getResource());
    }

    /** DModelWork: 文字列化した形から restore で同じ型と説明に戻る */
    @Test
    public void dmodelWork() {
        String out = captured(() -> DModelWork.main(new String[0]));
        assertTrue(out, out.startsWith("NULL_STRING 0000 003 Integer 発電機状態 \n"));
        // split drops the trailing empty string, so the final newline does not add a sixth
        // element.
        assertEquals(5, out.split("\n").length);
        DModelWork w = DModelWork.restore(out.split("\n")[0]);
        assertEquals(Integer.class, w.getType());
        assertEquals("発電機状態", w.getDescription());
    }

    @Test
    public void stdio() {
        // %5d right-aligns 42 to "   42", %-6s left-aligns "abc" to "abc   ", and %8.3f rounds
        // 3.14159 to "   3.142".
        assertEquals("   42|abc   |   3.142\n",
            captured(() -> Stdio.main(new String[] {"%5d|%-6s|%8.3f\n", "42", "abc", "3.14159"})));
    }

    @Test
    public void numberDigitizer() {
        String out = captured(() -> NumberDigitizer.main(new String[0]));
        // The newlines on both sides require whole lines: width 8 with two decimals, where
        // -100.999 rounds to " -101.00".
        assertTrue(out.contains("\n12.5:   12.50\n") && out.contains("\n-100.999: -101.00\n"));
    }

    /** NumberDigitizer: long に収まらない大きな値は桁あふれの '*' で埋める */
    @Test
    public void numberDigitizerOverflow() {
        char[] chars = new char[30];
        // 1e20 is larger than Long.MAX_VALUE (about 9.22e18), so all 30 chars are filled with '*'
        // except the decimal point, which stays at index 27 (27 stars, '.', 2 stars).
        NumberDigitizer.getDoubleChars(30, 2, 1e20, chars, 0);
        assertEquals("*".repeat(27) + ".**", new String(chars));
    }

    @Test
    public void dmsg() {
        // Only the end is compared, because the text before ']' is not fixed.
        assertTrue(captured(() -> DMsg.main(new String[0])).endsWith("] first test\n"));
    }

    @Test
    public void dundefRect() {
        assertEquals("Hello\n", captured(() -> DUndefRect.main(new String[0])));
    }
}
