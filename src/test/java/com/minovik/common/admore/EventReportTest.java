/*
 * Checks how ad events travel to the server. The first event of the process is uploaded at once,
 * and later ones stay cached until a batch is due. A batch that fails while the server is down
 * stays cached and goes out with the next one. Uploads are counted in the StandInServer's log, and
 * the main looper's clock is moved forward so the upload interval passes without waiting.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minovik.common.admore.bridge.cocos.AMRewardVideoJSBridge;
import com.minovik.common.core.utils.OkHttpClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest extends AdTestBase {

    /**
     * Counts only event uploads for this user and app; other requests in the log do not count.
     */
    private long uploads() {
        return server.log.stream().filter(line -> line.startsWith("POST /api/v1/admore/event/?token=u1&app_id=xyqsj-admore")).count();
    }

    @Test
    public void engineEventsReachTheServerInBatchesAndAMissedBatchGoesWithTheNext() throws Exception {
        start();
        AMRewardVideoJSBridge.setAdListener("{}");
        AMRewardVideoJSBridge.load("reward_main", "{}");
        settle();
        // The first event of the process goes out at once.
        assertEquals(1, uploads());
        assertEquals("request reward_main ", server.adEvents.get(0));

        // Later ones wait in the cache: for 80 of them, or 10 minutes after the last upload.
        AMRewardVideoJSBridge.show("reward_main");
        settle();
        assertEquals(1, uploads());
        // Eleven minutes puts the clock past the interval, so the event from the next load sends
        // everything cached, including the show and reward events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AMRewardVideoJSBridge.load("reward_main", "{}");
        settle();
        assertEquals(2, uploads());
        List<String> types = new ArrayList<>();
        for (String event : server.adEvents) {
            types.add(event.split(" ")[0]);
        }
        assertTrue(types.toString(), types.containsAll(List.of("request", "hit", "time_cost", "show", "reward")));
        assertTrue(server.adEvents.contains("show reward_main 101"));
        assertFalse(server.customEvents.isEmpty());

        // A batch the server misses stays cached and goes with the next one.
        String setting = System.getProperty(OkHttpClientUtil.SERVER_SETTING);
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AMRewardVideoJSBridge.load("reward_main", "{}");
        settle();
        // A fresh server has empty logs, so the one upload counted must carry both the events
        // cached while the server was stopped and the new show.
        server = new StandInServer(StandInServer.readData());
        server.start("127.0.0.1", Integer.parseInt(setting.substring(setting.indexOf(':') + 1)));
        AMRewardVideoJSBridge.show("reward_main");
        settle();
        assertEquals(1, uploads());
        assertTrue(server.adEvents.toString(), server.adEvents.containsAll(List.of("request reward_main ", "show reward_main 101")));
    }
}
