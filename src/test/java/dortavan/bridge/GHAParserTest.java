/*
 * Exercises DortavanParser and its helpers on short .gha strings. Unbalanced parentheses stop
 * parsing with ParseStopException. An unknown class is read as DUndefRect, while the sheet
 * generator refuses the file and records what it skipped. OBJECT n refers back to an object
 * already created, and DortavanBufferedScanner replays tokens after reset. GHAConvertTest's set-up
 * is reused so that Bridge has a project.
 */
package dortavan.bridge;

import static org.junit.Assert.*;

import dortavan.beans.DActionArea;
import dortavan.beans.DComponent;
import dortavan.beans.DRect;
import dortavan.beans.DSheet;
import dortavan.beans.DUndefRect;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules and error paths of the .gha parser. */
public class GHAParserTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void project() throws Exception {
        GHAConvertTest.project();
    }

    /**
     * Encodes and decodes with the platform default charset, so ASCII input round-trips.
     */
    static InputStreamReader reader(String gha) {
        return new InputStreamReader(new ByteArrayInputStream(gha.getBytes()));
    }

    /**
     * Parses with a DComponentBuilder given no viewer and returns the sheet the parser built.
     */
    static DSheet read(String gha) throws ParseStopException {
        DortavanParser p = new DortavanParser();
        p.parse(reader(gha), new DComponentBuilder(null));
        return p.getSheet();
    }

    /**
     * Returns the stop message and its directive joined by a colon, and fails the test if parsing
     * completes instead.
     */
    static String stopped(String gha) {
        try {
            read(gha);
        } catch (ParseStopException e) {
            return e.getMessage() + ":" + e.getDirective();
        }
        fail("no ParseStopException for " + gha);
        return null;
    }

    @Test public void unbalancedParenthesesStop() {
        // A missing closing parenthesis reports end of file within GSheet; an extra one reports
        // the stray parenthesis itself as the directive.
        assertEquals("DortavanParser: unexpected end of file:GSheet", stopped("(GSheet 1 (kids (GRect 2 (x 5))"));
        assertEquals("DortavanParser:)", stopped("(GSheet 1 (x 5)))"));
    }

    @Test public void unknownClassIsReadAsUndefAndReportedByTheConverter() throws Exception {
        String gha = "(GSheet 1 (kids (GNoSuchThing 2 (x 5) (kids (GRect 3))) (GRect 4)))";
        DComponent[] kids = read(gha).getKids();
        assertTrue(kids[0] instanceof DUndefRect);
        assertTrue(kids[1] instanceof DRect);

        File f = tmp.newFile("Sbad.gha");
        Files.write(f.toPath(), gha.getBytes());
        try {
            new GHASheetGenerator(f, new GHAConvertTest.FileBrowser(f), "dortavan.beans.bridgetest", null).execute();
            fail();
        } catch (ParseStopException e) {
            // DUndefRect keeps a static list of undefined parts. It holds one entry here, whose
            // skipped tokens begin with the unknown class and its id.
            assertEquals(1, DUndefRect.getUndefs().size());
            assertTrue(((DUndefRect) DUndefRect.getUndefs().elementAt(0)).getSkippedTokenInfo().startsWith("(GNoSuchThing  2"));
        }
    }

    @Test public void objectRefersToTheNthObjectCreated() throws Exception {
        // OBJECT 2 names the GRect, so the action area's body is that same kid; a non-numeric id
        // stops with DClassEntity Parse Error.
        DComponent[] kids = read("(GSheet 1 (kids (GRect 2 (x 5)) (GActionArea 3 (body (OBJECT 2)))))").getKids();
        assertSame(kids[0], ((DActionArea) kids[1]).getBody());
        assertEquals("DClassEntity Parse Error", stopped("(GSheet 1 (kids (GActionArea 3 (body (OBJECT two)))))").split(":")[0]);
    }

    @Test public void bufferedScannerReplaysTheMarkedTokens() {
        DortavanBufferedScanner s = new DortavanBufferedScanner(reader("a (b \"c d\") e"));
        assertEquals("a", s.getNextToken());
        // After the mark is set past a, reset makes ( and b come again; the quoted c d is read as
        // one token without its quotes.
        s.mark();
        assertEquals("(", s.getNextToken());
        assertEquals("b", s.getNextToken());
        s.reset();
        String replayed = "";
        for (String t = s.getNextToken(); t != null; t = s.getNextToken()) replayed += t + "|";
        assertEquals("(|b|c d|)|e|", replayed);
    }
}
