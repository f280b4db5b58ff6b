/*
 * Static bridge between script calls and interstitial ads. Each placement id maps to its own
 * helper, created on first use and never removed. The single listener string last set from script
 * is pushed into whichever helper a call reaches before the call runs.
 */
package com.minovik.common.admore.bridge.cocos;

import com.minovik.common.admore.bridge.cocos.utils.MsgTools;

import java.util.HashMap;

/**
 * Static entry points called from Cocos JS for interstitials, keeping one InterstitialHelper per
 * placement id.
 */
public class AMInterstitialJSBridge {
    /**
     * Grows by one entry per distinct placement id, including ids that are only queried for
     * status.
     */
    private static final HashMap<String, InterstitialHelper> helpers = new HashMap<>();
    /**
     * A single listener shared by every placement; the last value set wins.
     */
    private static String adListener;

    /** The placement's helper, holding the latest listener JS set. */
    private static InterstitialHelper getHelper(String placementId) {
        InterstitialHelper helper = helpers.get(placementId);
        if (helper == null) {
            helper = new InterstitialHelper();
            helpers.put(placementId, helper);
        }
        // The listener is pushed again on every call. A setAdListener issued after the helper
        // already exists therefore takes effect on that helper's next call.
        helper.setAdListener(adListener);
        return helper;
    }

    public static void setAdListener(String listener) {
        MsgTools.printMsg("Interstitial setAdListener >>> " + listener);
        adListener = listener;
    }

    public static void load(String placementId, String settings) {
        getHelper(placementId).loadInterstitial(placementId, settings);
    }

    public static void show(String placementId) {
        getHelper(placementId).showInterstitial();
    }

    public static boolean isAdReady(String placementId) {
        return getHelper(placementId).isAdReady();
    }

    public static boolean isAdExpired(String placementId) {
        return getHelper(placementId).isAdExpired();
    }

    public static String checkAdStatus(String placementId) {
        return getHelper(placementId).checkAdStatus();
    }
}
