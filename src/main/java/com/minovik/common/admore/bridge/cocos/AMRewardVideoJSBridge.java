/*
 * Static bridge between script calls and rewarded video ads. One helper per placement id is
 * created on first use and kept. The shared listener string is reapplied to that helper before
 * each load, show or status call is forwarded.
 */
package com.minovik.common.admore.bridge.cocos;

import com.minovik.common.admore.bridge.cocos.utils.MsgTools;

import java.util.HashMap;

/**
 * Static entry points called from Cocos JS for rewarded videos, keeping one RewardVideoHelper per
 * placement id.
 */
public class AMRewardVideoJSBridge {
    /**
     * Never shrinks. Any placement id passed in, even just to check status, gets a helper.
     */
    private static final HashMap<String, RewardVideoHelper> helpers = new HashMap<>();
    /**
     * Shared across every placement; the latest setAdListener replaces it.
     */
    private static String adListener;

    /** The placement's helper, holding the latest listener JS set. */
    private static RewardVideoHelper getHelper(String placementId) {
        RewardVideoHelper helper = helpers.get(placementId);
        if (helper == null) {
            helper = new RewardVideoHelper();
            helpers.put(placementId, helper);
        }
        // Pushed on every call, so existing helpers pick up a new listener at their next call.
        helper.setAdListener(adListener);
        return helper;
    }

    public static void setAdListener(String listener) {
        MsgTools.printMsg("RewardVideo setAdListener >>> " + listener);
        adListener = listener;
    }

    public static void load(String placementId, String settings) {
        getHelper(placementId).loadRewardedVideo(placementId, settings);
    }

    public static void show(String placementId) {
        getHelper(placementId).showVideo();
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
