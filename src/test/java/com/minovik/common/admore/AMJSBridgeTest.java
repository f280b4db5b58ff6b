package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minovik.common.admore.bridge.cocos.AMJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AMJSBridgeTest extends AdTestBase {

    @Test
    public void initFetchesTheWaterfallForTheEngineAndAWrongKeyFails() throws Exception {
        start(StandInServer.readData(), "wrong-key");
        assertEquals(Collections.singletonList("AMJSSDK.AMSDKInitListener.onInitFail();"), scripts());
        // The last request logged carries the app id and the wrong key as query parameters.
        assertTrue(server.log.get(server.log.size() - 1).startsWith("GET /api/v1/open/waterfall/?app_id=xyqsj-admore&app_key=wrong-key"));

        AMJSBridge.initSDK(APP_ID, APP_KEY, "u1");
        settle();
        assertEquals(Collections.singletonList("AMJSSDK.AMSDKInitListener.onInitSuccess();"), scripts());
        assertEquals(APP_ID, AMSDK.getAdmoreAppID());
        assertEquals("u1", AMSDK.getUserId());
        // After a successful init, the engine holds four placements in status init for
        // reward_main.
        assertEquals(4, EngineWrapperHelper.getEngine().getPlacementIdListByStatus("reward_main", "init").size());
    }
}
