/*
 * Plays rewarded videos through AMRewardVideoJSBridge and through an AMRewardVideoAd handle,
 * checking the listener scripts and the reward records the StandInServer keeps. A load must come
 * before a show. After a successful load the winner plays and the server gets one reward record of
 * user, placement and source id. A placement whose sources all fail reports the failure at load
 * and again at show.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovik.common.admore.api.AMRewardVideoAd;
import com.minovik.common.admore.bridge.cocos.AMRewardVideoJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends AdTestBase {
    /**
     * Maps each bridge event to the JS function the game wants called; both bridge tests register
     * the same map.
     */
    private static final String LISTENER = "{\"RewardedVideoLoaded\":\"R.loaded\",\"RewardedVideoLoadFail\":\"R.loadFail\","
            + "\"RewardedVideoPlayStart\":\"R.start\",\"RewardedVideoReward\":\"R.reward\","
            + "\"RewardedVideoPlayEnd\":\"R.end\",\"RewardedVideoClose\":\"R.close\"}";

    @Test
    public void loadThenShowPlaysTheWinnerAndRewardsOnTheServer() throws Exception {
        start();
        AMRewardVideoJSBridge.setAdListener(LISTENER);

        AMRewardVideoJSBridge.show("reward_main");
        // A show with no load reports through the load-failure function at once, with the
        // placement given as null.
        assertEquals(Collections.singletonList("R.loadFail(\"null\",'you must call loadRewardVideo first');"), scripts());

        AMRewardVideoJSBridge.load("reward_main", "{\"media_ext\":\"level-3\"}");
        settle();
        assertEquals(Collections.singletonList("R.loaded(\"reward_main\");"), scripts());
        assertTrue(AMRewardVideoJSBridge.isAdReady("reward_main"));
        assertFalse(AMRewardVideoJSBridge.isAdExpired("reward_main"));
        assertEquals("{\"isLoading\":false,\"isReady\":true}", AMRewardVideoJSBridge.checkAdStatus("reward_main"));

        AMRewardVideoJSBridge.show("reward_main");
        settle();
        assertEquals(Arrays.asList("R.start", "R.reward", "R.end", "R.close"), calls());
        // The most expensive source that filled (CSJ, 300) won, and the server heard of the reward.
        assertEquals(Collections.singletonList("u1 reward_main 101"), server.stimulates);
    }

    @Test
    public void aPlacementWhoseSourcesAllFailReportsTheFailureOnLoadAndOnShow() throws Exception {
        start();
        AMRewardVideoJSBridge.setAdListener(LISTENER);
        AMRewardVideoJSBridge.load("reward_empty", "{}");
        settle();
        List<String> loaded = scripts();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0), loaded.get(0).startsWith("R.loadFail(\"reward_empty\","));
        assertTrue(loaded.get(0).contains("no ad loaded"));
        assertFalse(AMRewardVideoJSBridge.isAdReady("reward_empty"));

        AMRewardVideoJSBridge.show("reward_empty");
        settle();
        List<String> failed = scripts();
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).startsWith("R.loadFail(\"reward_empty\","));
        // After a failed load, show gives a different reason than before any load, so the two
        // cases can be told apart.
        assertTrue(failed.get(0).contains("ad adapter is null"));
    }

    @Test
    public void aHandleMadeWithTheGameShowsThereWhenGivenNoActivity() throws Exception {
        start();
        AMRewardVideoAd ad = new AMRewardVideoAd(game, "reward_main");
        ad.load(game);
        settle();
        // With a null activity, the show uses the game passed to the constructor; the reward
        // reaching the server shows that it played.
        ad.show(null);
        settle();
        assertEquals(Collections.singletonList("u1 reward_main 101"), server.stimulates);
    }
}
