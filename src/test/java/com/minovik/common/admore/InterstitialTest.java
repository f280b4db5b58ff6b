/*
 * Exercises an interstitial placement through AMInterstitialJSBridge in three steps: a show before
 * any load, a load with game settings followed by a show, and a load whose sources all come back
 * empty. Each step is checked by the listener calls it produces.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minovik.common.admore.bridge.cocos.AMInterstitialJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AdTestBase {

    @Test
    public void loadThenShowPlaysTheWinnerAndALoadThatFillsNothingFails() throws Exception {
        start();
        AMInterstitialJSBridge.setAdListener("{\"InterstitialLoaded\":\"I.loaded\",\"InterstitialLoadFail\":\"I.fail\","
                + "\"InterstitialAdShow\":\"I.show\",\"InterstitialPlayStart\":\"I.start\",\"InterstitialPlayEnd\":\"I.end\","
                + "\"InterstitialClose\":\"I.close\"}");

        AMInterstitialJSBridge.show("interstitial_main");
        // Without a load the failure is immediate, needs no settle, and names the placement as the
        // string null.
        assertEquals(Collections.singletonList("I.fail('null','you must call loadInterstitial first');"), scripts());

        // The game's settings reach the network adapter: a video interstitial also reports its start.
        AMInterstitialJSBridge.load("interstitial_main", "{\"is_video\":1}");
        settle();
        assertEquals(Collections.singletonList("I.loaded('interstitial_main');"), scripts());
        assertEquals("{\"isLoading\":false,\"isReady\":true}", AMInterstitialJSBridge.checkAdStatus("interstitial_main"));

        AMInterstitialJSBridge.show("interstitial_main");
        settle();
        // One show yields these four listener callbacks, in exactly this order.
        assertEquals(Arrays.asList("I.show", "I.start", "I.end", "I.close"), calls());

        // Nothing fills: the game hears of it at load.
        AMInterstitialJSBridge.load("reward_empty", "{}");
        settle();
        List<String> failed = scripts();
        assertEquals(1, failed.size());
        // The failure carries the placement id and a message containing no ad loaded.
        assertTrue(failed.get(0), failed.get(0).startsWith("I.fail('reward_empty','") && failed.get(0).contains("no ad loaded"));
    }
}
