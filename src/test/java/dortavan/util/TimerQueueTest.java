/*
 * Starts two 20 ms timers, stops one at once, and requires the other to fire three times within
 * two seconds; kept is stopped in finally so it does not keep firing after the test.
 */
package dortavan.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimerQueueTest {
    /** 一つのタイマーを止めても共有の待ち行列は動き続け, 他のタイマーは通知を続ける */
    @Test
    public void otherTimerKeepsFiringAfterOneStops() throws Exception {
        CountDownLatch fired = new CountDownLatch(3);
        Timer kept = new Timer(20, e -> fired.countDown());
        Timer stopped = new Timer(20, e -> { });
        kept.start();
        stopped.start();
        stopped.stop();
        try {
            assertTrue(fired.await(2, TimeUnit.SECONDS));
        } finally {
            kept.stop();
        }
    }
}
