/*
 * Drives one banner through the Cocos JS bridge from load to removal. Each step is checked two
 * ways: by the JS calls the bridge sends back to the listener set first, and by whether the
 * creative's text view is in the activity's window. settle() runs after every bridge call because
 * the results arrive asynchronously.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.minovik.common.admore.bridge.cocos.AMBannerJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AdTestBase {

    @Test
    public void showRendersTheBannerIntoTheActivityAndRemoveTakesItAway() throws Exception {
        start();
        AMBannerJSBridge.setAdListener("{\"BannerLoaded\":\"B.loaded\",\"BannerShow\":\"B.show\"}");
        // Nothing is ready under this id before its first load.
        assertFalse(AMBannerJSBridge.isAdReady("top"));
        // The game's banner "top" shows the placement banner_main.
        AMBannerJSBridge.load("top", "banner_main");
        settle();
        assertEquals(Collections.singletonList("B.loaded('banner_main');"), scripts());
        assertTrue(AMBannerJSBridge.isAdReady("top"));
        assertEquals("{\"isLoading\":false,\"isReady\":true}", AMBannerJSBridge.checkAdStatus("top"));

        AMBannerJSBridge.show("top", "0,0,320,50");
        settle();
        List<String> shown = scripts();
        assertEquals(1, shown.size());
        // Only the start of the payload is pinned: source id 201 must lead the escaped JSON.
        assertTrue(shown.get(0).startsWith("B.show('banner_main','{\\\"ad_source_id\\\":201,"));
        View decor = game.getWindow().getDecorView();
        assertNotNull(NativeTest.creative(decor, "CSJ banner ad"));

        AMBannerJSBridge.remove("top");
        settle();
        assertNull(NativeTest.creative(decor, "CSJ banner ad"));
    }
}
