/*
 * Checks two parts of the app. Switching the viewer to project usercolor loads that project's
 * Environ, which defines user colour -10 as pink. Closing the memory monitor from its title bar
 * must also end its background thread.
 */
package dortavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DColor;

import java.awt.Color;
import java.awt.event.WindowEvent;

import org.junit.Test;

/** app の部品: 閲覧器のリソース切り替えとメモリモニタ */
public class AppPartsTest {

    /** プロジェクト名だけのリソース切り替えでも環境が読み込まれ, プロジェクトのユーザ色が定義される */
    @Test
    public void changeResourcesByNameSetsTheProjectsUserColours() throws Exception {
        // The sample project must be built before a project that extends its Environ can be
        // loaded.
        dortavan.SampleBuild.ensureBuilt();
        try {
            new DViewer().changeResources("usercolor");
            assertEquals(Color.pink.getRGB(), DColor.parseInt(-10).getRGB());
        } finally {
            // The environment is global, so it is reset to sample even when the assertion fails.
            DortavanEnv.initialize("sample");
        }
    }

    /** タイトルバーで閉じたメモリモニタは, 監視のスレッドも止める */
    @Test
    public void memoryMonitorClosedByTitleBarStops() throws Exception {
        DMemoryMonitor m = new DMemoryMonitor(null, "memory", false);
        m.setVisible(true);
        m.dispatchEvent(new WindowEvent(m, WindowEvent.WINDOW_CLOSING));
        // The 5 s timeout makes a monitor thread that keeps running fail the assertion instead of
        // hanging the test.
        m.thread.join(5000);
        assertFalse(m.thread.isAlive());
    }
}
