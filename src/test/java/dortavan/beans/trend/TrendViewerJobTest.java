/*
 * Runs the trend job end to end against an in-process PlantServer. A DTrendViewer loads the sample
 * group file, and a DTrendAgent over a DGNPCommunicator fetches history and then realtime samples.
 * The first model's visible window must hold at least 30 history samples and realtime ones past
 * the start. Every sample of the three elements must be present and lie within 10 to 90. The
 * default time zone is switched for the run and restored in finally.
 */
package dortavan.beans.trend;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Test;

import dortavan.beans.DSheet;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DTrendAgent;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;
import dortavan.net.client.DTrendModel;
import plantserver.PlantServer;

/**
 * The trend job: DTrendViewer + DTrendAgent against the stand-in server, with the sample group definition
 * file (three elements), on a machine not on UTC.
 */
public class TrendViewerJobTest {

  /** The caller's set-up area (as in examples/trend): the group to the graph, the model's time range back to it. */
  static class SetUpArea extends DTrendSetUpArea {
    /**
     * Set through setDTrendGraph. getDSheet and both time notifications dereference it, so they
     * fail on null until the viewer has handed the graph over.
     */
    DTrendGraph graph;
    /**
     * Copies the group's elements, all marked visible, into the graph, together with its period,
     * visible period and update type, then returns a new empty sheet.
     */
    public DSheet getDSheet(DTrendGroup grp, int mode) {
      DTrendDataElement[] e = grp.getDTrendDataElement();
      boolean[] visible = new boolean[e.length];
      Arrays.fill(visible, true);
      graph.setDTrendDataElements(e, visible);
      graph.setPeriod(grp.getPeriod());
      graph.setVisiblePeriod(grp.getVisiblePeriod());
      graph.setUpdateType(grp.getUpdateType());
      return new DSheet();
    }
    public void setDTrendGraph(DTrendGraph dtg) { graph = dtg; }
    /**
     * Registering as a trend listener is what routes the model's time range changes through
     * notifySelectDataChanged into the graph.
     */
    public void setDTrendModel(DTrendModel dtm) { dtm.addTrendListener(this); }
    public void notifySelectDataChanged(long begin, long end) { graph.setTimeData(begin, end); }
    public void notifySelectDataChanged(long shown, long begin, long end) { graph.setTimeData(shown, begin, end); }
    public DTrendGroup getCurrentGroup() { return null; }
    public int getCurrentGroupIndex() { return 0; }
    public void setDTrendViewer(DTrendViewer dtv) { }
    public void removeDTrendModel() { }
    public void addDTrendActionListener(DTrendActionListener listener) { }
    public void setPeriod(int[] value, String[] label) { }
    public void setMaxGroupNumber(int numOfGroup) { }
    public void setMaxElementNumber(int numOfElement) { }
    public void setTrendColors(Color[] color, String[] legend) { }
    public void notifyModelChanged(String str) { }
    public void notifyModelChanged() { }
    public void setComponentsLock(boolean b) { }
    public void notifyCursorChanged() { }
  }

  /**
   * Shared with GroupDefFileTest, so both test classes initialise the project the same way.
   */
  static void initProject() throws Exception {
    try {
      DortavanEnv.initialize("sample");
    } catch (ClassNotFoundException e) {
      // the drawn Resource of the sample is not built here; Environ and its bundle are what the trend needs
    }
  }

  @Test
  public void modelReceivesInformationHistoryAndRealtimeForEachElement() throws Exception {
    System.setProperty("java.awt.headless", "true");
    initProject();
    TimeZone zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));   // the server speaks UTC
    PlantServer server = new PlantServer(0);
    Properties p = new Properties();
    p.put("server-hostname", "localhost");
    p.put("server-port", Integer.toString(server.getPort()));
    p.put("trial-interval", "100");
    DGNPCommunicator comm = new DGNPCommunicator(p);
    DTrendAgent agent = new DTrendAgent(comm);
    DTrendViewer viewer = new DTrendViewer(null, new SetUpArea(), null);
    viewer.setTrendAgent(agent);
    // Four hex RGB colours paired by position with four legends.
    viewer.setTrendColor(new String[] { "000000", "FF0000", "008000", "0000FF" }, new String[] { "k", "r", "g", "b" });
    viewer.loadGroupDefFile(new File("trend/group.csv"));
    // The communicator starts after the group file is loaded and before showGraph asks for data.
    comm.start();
    try {
      long start = System.currentTimeMillis();
      viewer.showGraph(0);
      DTrendModel model = (DTrendModel) agent.getModels().elementAt(0);
      while (model.getCurrentTime() < start + 3000 && System.currentTimeMillis() < start + 20000) Thread.sleep(50);
      // The earliest selectable time on the server must lie more than 23 hours back.
      assertTrue("server keeps a day", model.getSelectBeginTimeOnServer() < start - 23 * 3600000L);
      long[] t = model.getVisibleTime();                        // period 1 s, the last 36 s or more shown
      int history = 0;
      while (history < t.length && t[history] < start) history++;
      assertTrue(history + " samples from the history", history >= 30);
      // The last sample must be at least 2 s after the start, showing that realtime samples kept
      // arriving.
      assertTrue("realtime goes on", t[t.length - 1] >= start + 2000);
      for (int i = 0; i < 3; i++) {
        float[] v = model.getVisibleValue(i);
        boolean[] missing = model.getVisibleMissing(i);
        assertEquals(t.length, v.length);
        for (int j = 0; j < v.length; j++)
          assertTrue("element " + i + " sample " + j + ": " + v[j], !missing[j] && v[j] >= 10 && v[j] <= 90);
        assertFalse(model.getCurrentMissing(i));
      }
    }
    finally {
      // Stops the communicator before closing the server, then restores the zone even when an
      // assertion has failed.
      comm.stop();
      server.close();
      TimeZone.setDefault(zone);
    }
  }
}
