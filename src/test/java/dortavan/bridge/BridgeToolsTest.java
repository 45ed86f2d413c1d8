/*
 * Runs the bridge tools' main methods with the sample project as working directory.
 * PropertyConverter and ResourceGenerator go through SampleBuild.child, which returns the exit
 * code in r[0] and the printed output in r[1]. Bridge.main runs in this JVM, and
 * SampleBuild.captured returns what it prints.
 */
package dortavan.bridge;

import static dortavan.SampleBuild.captured;
import static dortavan.SampleBuild.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * dortavan.bridge の道具の main: PropertyConverter, ResourceGenerator (System.exit するので子 JVM), Bridge。
 * 作業ディレクトリはサンプルプロジェクト。
 */
public class BridgeToolsTest {

    /** PropertyConverter sample: プロジェクトのリソースバンドルの文字コードで UndefConvertTable.txt を読み、表と変換を出す */
    @Test
    public void propertyConverter() throws Exception {
        Object[] r = child("dortavan.bridge.PropertyConverter", "sample");
        String out = r[1].toString();
        // The output is passed as the assertion message, so a failure shows what the tool printed.
        assertEquals(out, 0, r[0]);
        assertTrue(out, out.contains("CLASS:DStringButton\nPROPERTY:lineWidth(-1,1)\n"));
        assertTrue(out, out.contains("CLASS:DToggleButton\nPROPERTY:falseColor(-1,6)\n"));
        assertTrue(out, out.contains("dortavan.beans.DStringButton$lineWidth=-1 -> 1\n"));
    }

    /** ResourceGenerator sample <file>: dortavan/beans/sample/Resource.java (package dortavan.beans.sample, ユーザーフォント dialog) */
    @Test
    public void resourceGenerator() throws Exception {
        // Deleting first means the assertions read a file written by this run, not one left behind
        // by an earlier run.
        Files.deleteIfExists(Paths.get("dortavan/beans/sample/Resource.java"));
        Object[] r = child("dortavan.bridge.ResourceGenerator", "sample", "examples/wide/resource.gha");
        assertEquals(r[1].toString(), 0, r[0]);
        String java = new String(Files.readAllBytes(Paths.get("dortavan/beans/sample/Resource.java")));
        assertTrue(java, java.startsWith("package dortavan.beans.sample;"));
        assertTrue(java, java.contains("DFont.makeDFont(\"Dialog\",Font.PLAIN,14,3);"));
        assertTrue(java, java.contains("SteelBlue"));
    }

    /** Bridge <GName>: TS のキーワード GRP は dortavan.beans.ts.D…, シンボル名の '-' は Bar */
    @Test
    public void bridge() {
        assertEquals("dortavan.beans.ts.DTrend\n", captured(() -> Bridge.main(new String[] {"GRPTrend"})));
        assertEquals("dortavan.beans.P10Bar09\n", captured(() -> Bridge.main(new String[] {"P10-09"})));
    }
}
