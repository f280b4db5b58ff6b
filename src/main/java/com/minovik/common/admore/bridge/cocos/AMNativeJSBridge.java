/*
 * Static bridge between script calls and native ads. Each placement id gets one helper, created on
 * first use and kept for the process. show also passes a config string to the helper, and remove
 * undoes the shown ad. The most recent listener is applied to a helper before every call.
 */
package com.minovik.common.admore.bridge.cocos;

import com.minovik.common.admore.bridge.cocos.utils.MsgTools;

import java.util.HashMap;

/**
 * Static entry points called from Cocos JS for native ads, keeping one NativeHelper per
 * placement id.
 */
public class AMNativeJSBridge {
    /**
     * Grows by one entry per placement id seen, even ids that are only checked with isAdReady.
     */
    private static final HashMap<String, NativeHelper> helpers = new HashMap<>();
    /**
     * One listener for all placements; each setAdListener replaces the one before.
     */
    private static String adListener;

    /** The placement's helper, holding the latest listener JS set. */
    private static NativeHelper getHelper(String placementId) {
        NativeHelper helper = helpers.get(placementId);
        if (helper == null) {
            helper = new NativeHelper();
            helpers.put(placementId, helper);
        }
        // The listener is reapplied on every call, so a listener changed late reaches existing
        // helpers at their next call.
        helper.setAdListener(adListener);
        return helper;
    }

    public static void setAdListener(String listener) {
        MsgTools.printMsg("Native setAdListener >>> " + listener);
        adListener = listener;
    }

    public static void load(String placementId, String settings) {
        getHelper(placementId).loadNative(placementId, settings);
    }

    public static void show(String placementId, String config) {
        getHelper(placementId).show(config);
    }

    public static void remove(String placementId) {
        getHelper(placementId).remove();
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
