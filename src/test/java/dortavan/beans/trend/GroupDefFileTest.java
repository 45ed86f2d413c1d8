/*
 * Loads small UTF-8 CSV files through DTrendViewer.loadGroupDefFile and reads the resulting groups
 * back. A GROUP line opens a group with its name, period, display scale, visible period and update
 * type, and each ELEMENT line fills the slot its number gives. Lines after a blank line are not
 * read. A second load is ignored unless loading is forced. Elements and groups beyond the
 * configured maxima are dropped. The sample project is initialised once for the class, before any
 * viewer is built.
 */
package dortavan.beans.trend;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;

/** DTrendViewer.loadGroupDefFile: GROUP / ELEMENT lines, in the project's configFileEncoding. */
public class GroupDefFileTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void project() throws Exception {
    System.setProperty("java.awt.headless", "true");
    TrendViewerJobTest.initProject();
  }

  /**
   * Joins the lines with newlines, leaving no trailing newline, and writes them to a fresh
   * temporary file that the rule removes after the test.
   */
  File file(String... lines) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  public void groupsAndTheirElementsUntilABlankLineOnceUnlessForced() throws Exception {
    DTrendViewer v = new DTrendViewer();
    v.loadGroupDefFile(file(
        "GROUP,\"液面\",5,200,25,3",
        "ELEMENT,2,0,1,\"弁\",\"%\",\"タンク1\",\"TK1.V\",4097,1048578,5,80,20,1,3,2,10",
        "GROUP,\"B\",1,100,100,0",
        "ELEMENT,1,1,0,\"s\",\"u\",\"e\",\"t\",4097,1048579,1,100,0,1,1,1,0",
        "",
        "GROUP,\"C\",1,100,100,0"));
    DTrendGroup a = v.getDTrendGroup(0);
    assertEquals("液面", a.getGroupName());
    assertEquals(5, a.getPeriod());
    assertEquals(200, a.getDisplayScale(), 0);
    assertEquals(25, a.getVisiblePeriod(), 0);
    assertEquals(3, a.getUpdateType());
    DTrendDataElement[] e = a.getDTrendDataElement();
    // Element numbers count from 1, so element 2 lands in e[1] and e[0] stays null. With no
    // maximum set the array has 16 slots; the test with maximum 2 shows that the length follows
    // that setting.
    assertEquals(16, e.length);
    assertNull(e[0]);                                    // the element's number gives its place
    assertEquals("弁", e[1].getSignalName());
    // Classification is the field after the element number, 0 here. 4097, 1048578 and 5 form the
    // tag, 80 and 20 are the maximum and minimum, and the last field, 10, is the bias.
    assertEquals(0, e[1].getClassification());
    assertEquals(4097, e[1].getTag().getTypeId());
    assertEquals(1048578, e[1].getTag().getInstanceId());
    assertEquals(5, e[1].getTag().getAttrId());
    assertEquals(80, e[1].getMaximum(), 0);
    assertEquals(20, e[1].getMinimum(), 0);
    assertEquals(3, e[1].getLineColorId());
    assertEquals(10, e[1].getBias());
    assertEquals("B", v.getDTrendGroup(1).getGroupName());
    assertEquals(1048579, v.getDTrendGroup(1).getDTrendDataElement()[0].getTag().getInstanceId());
    assertEquals(" ", v.getDTrendGroup(2).getGroupName());   // after the blank line: only filled-in groups
    // The group array is sized by the maximum group number; slots that no GROUP line fills hold
    // defaults named by a single space.
    assertEquals(200, v.getDTrendGroup().length);

    // Without forcing, a second load is ignored and group 0 keeps 液面; after
    // setLoadGroupForced(true), the same file replaces it with D.
    v.loadGroupDefFile(file("GROUP,\"D\",1,100,100,0"));
    assertEquals("液面", v.getDTrendGroup(0).getGroupName());
    v.setLoadGroupForced(true);
    v.loadGroupDefFile(file("GROUP,\"D\",1,100,100,0"));
    assertEquals("D", v.getDTrendGroup(0).getGroupName());
  }

  @Test
  public void badLines() throws Exception {
    DTrendViewer v = new DTrendViewer();
    v.loadGroupDefFile(file(
        "GROUP,\"A\",2,100,100,0",
        "ELEMENT,1,1,0,\"s\",\"u\",\"e\",\"t\",4097,1048578,1,100,0,1,1,1,0",
        "12,\"not a group\"",
        "ELEMENT,1,1,0,\"s\",\"u\",\"e\",\"t\",4097,1048579,1,100,0,1,1,1,0"));
    // The line starting with 12 is neither GROUP nor ELEMENT. It opens group 1 with default values
    // (name " ", period 5), and the ELEMENT that follows joins that group rather than A.
    DTrendGroup bad = v.getDTrendGroup(1);             // a line that is no ELEMENT starts a group of defaults
    assertEquals(" ", bad.getGroupName());
    assertEquals(5, bad.getPeriod());
    assertEquals(1048579, bad.getDTrendDataElement()[0].getTag().getInstanceId());

    try {
      // For this short element line the load ends in ArrayIndexOutOfBoundsException instead of
      // skipping the line.
      new DTrendViewer().loadGroupDefFile(file("GROUP,\"A\",2,100,100,0", "ELEMENT,x,1,0"));
      fail("an element without its number");
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
  }

  @Test
  public void elementsAndGroupsBeyondTheMaximumAreLeftOut() throws Exception {
    DTrendViewer v = new DTrendViewer();
    // With maximum element number 2, ELEMENT 3 is dropped and ELEMENT 2 fills e[1]; with maximum
    // group number 1, group B is dropped.
    v.setMaxElementNumber(2);
    v.setMaxGroupNumber(1);
    v.loadGroupDefFile(file(
        "GROUP,\"A\",1,100,100,0",
        "ELEMENT,3,1,0,\"s\",\"u\",\"e\",\"t\",4097,1048580,1,100,0,1,1,1,0",
        "ELEMENT,2,1,0,\"s\",\"u\",\"e\",\"t\",4097,1048579,1,100,0,1,1,1,0",
        "GROUP,\"B\",1,100,100,0"));
    DTrendDataElement[] e = v.getDTrendGroup(0).getDTrendDataElement();
    assertEquals(2, e.length);
    assertEquals(1048579, e[1].getTag().getInstanceId());
    assertEquals(1, v.getDTrendGroup().length);
  }
}
