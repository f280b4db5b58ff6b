/*
 * Tests native ads in the activity. One test loads, shows and removes an ad through
 * AMNativeJSBridge and looks for its creative in the window's view tree. The other renders an
 * AMNativeAdView twice while it is hidden. creative() is the tree search that both this class and
 * BannerTest use.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovik.common.admore.api.AMNativeAdView;
import com.minovik.common.admore.bridge.cocos.AMNativeJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeTest extends AdTestBase {

    /** The shown ad's creative, if it is in the activity. */
    static TextView creative(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // Depth-first: the view itself is checked before its children, and the first match in
        // child order wins. Null comes back when no TextView in the tree has exactly that text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = creative(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showRendersTheAdIntoTheActivityAndRemoveTakesItAway() throws Exception {
        start();
        AMNativeJSBridge.setAdListener("{\"NativeLoaded\":\"N.loaded\",\"NativeShow\":\"N.show\"}");
        AMNativeJSBridge.load("native_main", "{\"width\":300,\"height\":150}");
        settle();
        // Native scripts quote their arguments with double quotes, unlike the banner bridge's
        // single quotes.
        assertEquals(Collections.singletonList("N.loaded(\"native_main\");"), scripts());

        AMNativeJSBridge.show("native_main", "{}");
        settle();
        List<String> shown = scripts();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).startsWith("N.show(\"native_main\",\"{\\\"ad_source_id\\\":301,"));
        View decor = game.getWindow().getDecorView();
        assertNotNull(creative(decor, "CSJ native ad"));

        AMNativeJSBridge.remove("native_main");
        settle();
        assertNull(creative(decor, "CSJ native ad"));
    }

    @Test
    public void aCardRenderedAgainWhileHiddenInTheActivityStaysWhereItIs() throws Exception {
        start();
        AMNativeAdView card = new AMNativeAdView(game);
        card.renderNativeAdToActivity(game, 1, new TextView(game), () -> { });
        card.setVisibility(View.GONE);
        // The second render happens while the card is GONE, and it must leave the card attached to
        // the window.
        card.renderNativeAdToActivity(game, 1, new TextView(game), () -> { });
        assertTrue(card.isAttachInWindow());
    }
}
