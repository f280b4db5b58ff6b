/*
 * Checks that switches set from JS through AMJSBridge reach the AMSDK getters the engine reads. It
 * then checks that more-thread mode widens how many sources a rewarded load asks at once.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovik.common.admore.bridge.cocos.AMJSBridge;
import com.minovik.common.admore.bridge.cocos.AMRewardVideoJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineFlagsTest extends AdTestBase {

    @Test
    public void flagsFromJsReachWhatTheEngineReads() throws Exception {
        start();
        AMJSBridge.setLogDebug(true);
        // The three flags map in order to proxy, skip and target pressure, as the getters below
        // show.
        AMJSBridge.internalSetup(true, true, false);
        AMJSBridge.enableMoreThreadMode();
        assertTrue(AMSDK.isLogDebug() && AMSDK.isProxyEnabled() && AMSDK.isSkipEnabled());
        assertFalse(AMSDK.isTargetPressureEnabled());
        assertTrue(AMSDK.isMoreThreadMode());

        // In more-thread mode a rewarded placement loads three sources at once (its config says 2).
        AMRewardVideoJSBridge.load("reward_main", "{}");
        settle();
        // Counts the sources whose status is hit after one load; three is one more than the
        // config's load_thread_number.
        assertEquals(3, EngineWrapperHelper.getEngine().getPlacementIdListByStatus("reward_main", "hit").size());
    }
}
