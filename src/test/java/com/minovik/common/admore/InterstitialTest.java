package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;

import com.minovik.common.admore.bridge.cocos.AMInterstitialJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AdTestBase {

    @Test
    public void loadThenShowPlaysTheWinner() throws Exception {
        start();
        AMInterstitialJSBridge.setAdListener("{\"InterstitialLoaded\":\"I.loaded\",\"InterstitialLoadFail\":\"I.fail\","
                + "\"InterstitialAdShow\":\"I.show\",\"InterstitialPlayStart\":\"I.start\",\"InterstitialPlayEnd\":\"I.end\","
                + "\"InterstitialClose\":\"I.close\"}");

        AMInterstitialJSBridge.show("interstitial_main");
        assertEquals(Collections.singletonList("I.fail('null','you must call loadInterstitial first');"), scripts());

        // The game's settings reach the network adapter: a video interstitial also reports its start.
        AMInterstitialJSBridge.load("interstitial_main", "{\"is_video\":1}");
        settle();
        assertEquals(Collections.singletonList("I.loaded('interstitial_main');"), scripts());
        assertEquals("{\"isLoading\":false,\"isReady\":true}", AMInterstitialJSBridge.checkAdStatus("interstitial_main"));

        AMInterstitialJSBridge.show("interstitial_main");
        settle();
        assertEquals(Arrays.asList("I.show", "I.start", "I.end", "I.close"), calls());
    }
}
