/*
 * A caller of DTrendViewer (the trend component has no program of its own).
 * Shows group 0 of a trend group definition file, read from the data server at localhost:<port>.
 * Run in sample/ (the project "sample" gives the bundle whose configFileEncoding the viewer uses):
 *   java -cp ../target/classes:../target/lib/*:. ../examples/trend/TrendExample.java <port> trend/group.csv
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import dortavan.beans.DSheet;
import dortavan.beans.trend.DTrendActionListener;
import dortavan.beans.trend.DTrendGraph;
import dortavan.beans.trend.DTrendSetUpArea;
import dortavan.beans.trend.DTrendViewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DTrendAgent;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;
import dortavan.net.client.DTrendModel;

public class TrendExample {

    /** The set-up area is the caller's: it hands the group to the graph and the model's time range back to it. */
    static class SetUpArea extends DTrendSetUpArea {
        DTrendGraph graph;
        DTrendGroup group;

        public DSheet getDSheet(DTrendGroup grp, int mode) {
            group = grp;
            DTrendDataElement[] e = grp.getDTrendDataElement();
            boolean[] visible = new boolean[e.length];
            java.util.Arrays.fill(visible, true);
            graph.setDTrendDataElements(e, visible);
            graph.setPeriod(grp.getPeriod());
            graph.setDisplayScale(grp.getDisplayScale());
            graph.setVisiblePeriod(grp.getVisiblePeriod());
            graph.setUpdateType(grp.getUpdateType());
            return new DSheet();
        }
        public void setDTrendGraph(DTrendGraph dtg) { graph = dtg; }
        public void setDTrendModel(DTrendModel dtm) { dtm.addTrendListener(this); }
        public void notifySelectDataChanged(long begin, long end) { graph.setTimeData(begin, end); }
        public void notifySelectDataChanged(long shown, long begin, long end) { graph.setTimeData(shown, begin, end); }
        public DTrendGroup getCurrentGroup() { return group; }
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

    public static void main(String[] args) throws Exception {
        try {
            DortavanEnv.initialize("sample");       // the project's Environ and bundle
        } catch (ClassNotFoundException e) {
            System.out.println("not needed here: " + e.getMessage());   // the drawn Resource, when not built
        }
        Properties props = new Properties();
        props.put("server-hostname", "localhost");
        props.put("server-port", args[0]);
        DGNPCommunicator comm = new DGNPCommunicator(props);

        DTrendViewer viewer = new DTrendViewer(null, new SetUpArea(), null);
        viewer.setTrendAgent(new DTrendAgent(comm));
        viewer.setTrendColor(new String[] { "000000", "FF0000", "008000", "0000FF" },
                             new String[] { "black", "red", "green", "blue" });
        viewer.loadGroupDefFile(new File(args[1]));

        Frame frame = new Frame("Trend");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        frame.add(viewer);
        frame.setSize(820, 460);
        frame.setVisible(true);
        comm.start();
        viewer.showGraph(0);
    }
}
