/*
 * Converts small .gha texts into Java through GHASymbolGenerator or GHASheetGenerator. It compiles
 * the product with the system javac into the test class directory and loads the class by name. The
 * sheet is also read live through GHALoader, and both readings must describe alike. FileBrowser is
 * the Browser the generators write to: lines go to temp.java, and flush copies or spreads them
 * into the product. The symbol Pbt1 is converted once and cached, because the sheet contains an
 * instance of it.
 */
package dortavan.bridge;

import static org.junit.Assert.*;

import dortavan.app.JavaFileSpreader;
import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.beans.DFigure;
import dortavan.beans.DLink;
import dortavan.beans.DModelLink;
import dortavan.beans.DPLine;
import dortavan.beans.DPath;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.beans.DSymbol;
import dortavan.beans.Viewer;
import dortavan.development.DProject;
import dortavan.development.GKeywords;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The convert jobs (symbol, sheet) and the live read of a .gha. */
public class GHAConvertTest {

    /**
     * A symbol with one integer property, level; OBJECT 2 makes the GFigure its drawn body.
     */
    static final String SYMBOL =
        "(GPrototype 1 (properties (GIntInfo level 0))\n"
        + " (kids (GFigure 2 (kids (GRect 3 (width 20) (height 20)))))\n"
        + " (body (OBJECT 2)))\n";

    /**
     * A sheet with six kids: a rectangle, a line, a string button with a model link, a path, a
     * segmented polyline and an instance of the Pbt1 symbol, which must be compiled first.
     */
    static final String SHEET =
        "(GSheet 1 (width 400) (height 300)\n"
        + " (kids\n"
        + "  (GRect 2 (x 10) (y 10) (width 50) (height 30))\n"
        + "  (GLine 3 (x 0) (y 50) (width 100) (height 1))\n"
        + "  (GStringButton 4 (x 10) (y 80) (width 80) (height 20) (value (GModelLink 1 0 7 0 2 0)))\n"
        + "  (GPath 5 (points (PATH (0 0 0) (20 10 1) (40 0 0))))\n"
        + "  (GPLine 6 (points (SEGMENTS (0 0 10 10 0 0) (10 10 20 0 0 0))))\n"
        + "  (Pbt1 7 (x 100) (y 100) (level 3))))\n";

    /**
     * A class rule, so one folder holds the .gha files of all tests; the sheet test reads Sbt1.gha
     * back from it.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The directory the test classes were loaded from. Generated classes are written there so
     * Class.forName finds them on the running class path.
     */
    static File classes;
    /**
     * Cache for the Pbt1 class, filled on first use by symbol().
     */
    static Class symbolClass;

    @BeforeClass public static void project() throws Exception {
        // generated classes go to a directory on the class path, as the working directory in Studio/Maker
        classes = location(GHAConvertTest.class);
        // A project with the keywords GV and G is set on the Bridge instance before any
        // conversion.
        DProject p = new DProject("bridgetest");
        p.setGKeywords(new GKeywords("GV,G"));
        Bridge.instance().setProject(p);
    }

    static File location(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Stands in for DortavanStudio/DortavanMaker: temp.java, then copy or spread into base.java. */
    static class FileBrowser implements Browser {
        /**
         * gha is the source, temp receives the generated lines, and product is the .java file of
         * the same base name beside it; fw stays open until flush.
         */
        File gha, temp, product;
        FileWriter fw;
        FileBrowser(File gha) throws IOException {
            this.gha = gha;
            temp = new File(gha.getParentFile(), "temp.java");
            product = new File(gha.getParentFile(), getNameNoSuffix() + ".java");
            fw = new FileWriter(temp);
        }
        public String getName() { return gha.getName(); }
        public String getNameNoSuffix() { return getName().substring(0, getName().lastIndexOf('.')); }
        public void setKidNames(String[] kids) {}
        public void writeLine(String line) {
            // Each line is flushed at once, and an IOException is rethrown unchecked.
            try { fw.write(line + "\n"); fw.flush(); } catch (IOException e) { throw new RuntimeException(e); }
        }
        public void writeConstructor(String className, String name) {
            writeLine("        " + className + " " + name + " = new " + className + "();");
        }
        public void writeSetter(String name, String meth, String param) {
            // The setter whose parameter is Undef View is written as a line comment, not a call; a
            // null name writes the call without a receiver.
            if (param.equals("Undef View")) writeLine("        //" + name + "." + meth + "(" + param + ");");
            else writeLine("        " + (name == null ? "" : name + ".") + meth + "(" + param + ");");
        }
        public void writeSetter(String text) { writeLine("        " + text); }
        public void flush(Object gen) {
            try {
                fw.close();
                // Sheet output is spread, so a long constructor is split into init methods; symbol
                // output is copied unchanged.
                if (gen instanceof GHASheetGenerator) JavaFileSpreader.spread(temp, product);
                else JavaFileSpreader.copy(temp, product);
            } catch (IOException e) { throw new RuntimeException(e); }
        }
        public void notifyParseFinished(Object target) {}
    }

    static File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Converts through the generator, compiles the product with javac and loads the class. */
    static Class convert(String name, String gha) throws Exception {
        File f = write(name + ".gha", gha);
        FileBrowser b = new FileBrowser(f);
        // Names starting with P are symbols and all others are sheets; both generate into package
        // dortavan.beans.bridgetest.
        if (name.startsWith("P")) new GHASymbolGenerator(f, b, "dortavan.beans.bridgetest", null).execute();
        else new GHASheetGenerator(f, b, "dortavan.beans.bridgetest", null).execute();
        // The class path joins the running one, the location of DSheet's classes and the output
        // directory, so a sheet can compile against a symbol generated earlier, such as Pbt1.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.getPath(),
                "-cp", System.getProperty("java.class.path") + File.pathSeparator + location(DSheet.class)
                + File.pathSeparator + classes, b.product.getPath());
        // The product source is the message, shown when javac fails.
        assertEquals(new String(Files.readAllBytes(b.product.toPath())), 0, rc);
        Class c = Class.forName("dortavan.beans.bridgetest." + name);
        // The generated class carries the .gha file's modification time in its static GHATimeStamp
        // field.
        assertEquals(f.lastModified(), c.getField("GHATimeStamp").getLong(null));
        return c;
    }

    /**
     * Synchronized with a null check, so Pbt1 is converted at most once, whichever test asks
     * first.
     */
    static synchronized Class symbol() throws Exception {
        if (symbolClass == null) symbolClass = convert("Pbt1", SYMBOL);
        return symbolClass;
    }

    @Test public void convertSymbol() throws Exception {
        DSymbol s = (DSymbol) symbol().newInstance();
        // The level property is published under the name property1.
        assertEquals("property1", s.getPropertyTable().get("level"));
        DComponent[] kids = s.getPrototype().getKids();
        assertTrue(kids[0] instanceof DFigure);
        // The figure is both the prototype's first kid and the drawn body chosen by OBJECT 2.
        assertSame(kids[0], s.getDrawn());
        assertEquals(20, ((DFigure) kids[0]).getKids()[0].getWidth());
    }

    @Test public void convertSheetHoldsWhatTheLiveReadHolds() throws Exception {
        // Pbt1 must exist before Sbt1 compiles, since the sheet holds an instance of it.
        symbol();
        DSheet compiled = (DSheet) convert("Sbt1", SHEET).newInstance();

        final DSheet[] live = new DSheet[1];
        // The proxy Viewer answers every call with null and keeps the sheet passed to setViewPort,
        // which is where the loader hands over what it read.
        Viewer v = (Viewer) java.lang.reflect.Proxy.newProxyInstance(Viewer.class.getClassLoader(),
            new Class[] {Viewer.class}, (p, m, a) -> {
                if (m.getName().equals("setViewPort")) live[0] = (DSheet) a[0];
                return null;
            });
        new GHALoader(new FileReader(new File(tmp.getRoot(), "Sbt1.gha")), v).run();

        // Six kids, as in SHEET; the compiled sheet is described under DSheet so that the two
        // strings can be compared.
        assertEquals(6, live[0].getKids().length);
        assertEquals(describe(live[0]), describe(compiled));
    }

    /** A string value with quotes and a backslash is written as a Java literal that compiles to the same text. */
    @Test public void convertStringWithQuotesAndBackslash() throws Exception {
        // In the .gha text the value reads say \"hi\" C:\\dir; after parsing and generation the
        // compiled sheet must return say "hi" C:\dir, with plain quotes and one backslash.
        DSheet s = (DSheet) convert("Sbt2",
            "(GSheet 1 (width 100) (height 50) (sheetName \"say \\\"hi\\\" C:\\\\dir\"))\n").newInstance();
        assertEquals("say \"hi\" C:\\dir", s.getSheetName());
        // The same string as a frontString inside a symbol, so the escaping of GHASymbolGenerator
        // is checked too.
        DSymbol p = (DSymbol) convert("Pbt2",
            "(GPrototype 1 (properties (GIntInfo level 0))\n"
            + " (kids (GFigure 2 (kids (GStringButton 3 (frontString \"say \\\"hi\\\" C:\\\\dir\")))))\n"
            + " (body (OBJECT 2)))\n").newInstance();
        DComponent button = ((DFigure) p.getPrototype().getKids()[0]).getKids()[0];
        assertEquals("say \"hi\" C:\\dir", ((DStringButton) button).getFrontString());
    }

    /** The components with the properties the drawing sets. */
    static String describe(DComponent c) throws Exception {
        // A generated sheet class (bridgetest, prefix S) is named as DSheet so it matches the live
        // DSheet; symbol instances such as Pbt1 keep their own class name.
        Class k = c.getClass().getName().startsWith("dortavan.beans.bridgetest.S") ? DSheet.class : c.getClass();
        StringBuilder sb = new StringBuilder(k.getName());
        sb.append(" ").append(c.getSystemId()).append(" ").append(c.getX()).append(",").append(c.getY())
          .append(" ").append(c.getWidth()).append("x").append(c.getHeight());
        if (c instanceof DPath) sb.append(" ").append(Arrays.toString(((DPath) c).getPoints()));
        // Each segment's six values are appended one after another, without separators.
        if (c instanceof DPLine) for (dortavan.graphics.DSegment s : ((DPLine) c).getPoints())
            sb.append(" [").append(s.x0).append(s.y0).append(s.x1).append(s.y1).append(s.t0).append(s.t1).append("]");
        // The level value is read through the generated getProperty1 getter, found by reflection.
        if (c instanceof DSymbol) sb.append(" level=").append(c.getClass().getMethod("getProperty1").invoke(c));
        Vector links = c.getDLinks();
        for (int i = 0; links != null && i < links.size(); i++) {
            DLink l = (DLink) links.elementAt(i);
            sb.append(" link ").append(l.getClass().getName());
            if (l instanceof DModelLink) sb.append(((DModelLink) l).getInstanceId()).append(l.getMethodName());
        }
        // Kids are described recursively, one per line, so their order must match as well.
        if (c instanceof DSheet) for (DComponent kid : ((DSheet) c).getKids()) sb.append("\n ").append(describe(kid));
        return sb.toString();
    }
}
