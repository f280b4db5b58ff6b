/*
 * Static entry points called from Cocos JavaScript, each routed by bannerId to a BannerHelper held
 * in a static map. Any call with a new id, even checkAdStatus or remove, creates and stores a
 * helper. Entries are never taken out of the map: remove only calls the helper's own remove. One
 * listener string is shared by every helper.
 */
package com.minovik.common.admore.bridge.cocos;

import com.minovik.common.admore.bridge.cocos.utils.MsgTools;

import java.util.HashMap;

public class AMBannerJSBridge {
    /**
     * Keyed by the id passed in from script; HashMap also accepts a null key, so a null id gets
     * its own helper.
     */
    private static final HashMap<String, BannerHelper> bannerHelpers = new HashMap<>();
    /**
     * Shared by all banners; it is applied to a helper only when load runs.
     */
    private static String adListener;

    /**
     * Never returns null: a missing id gets a new helper, which is stored first, so later calls
     * with the same id reuse it.
     */
    private static BannerHelper getHelper(String bannerId) {
        if (!bannerHelpers.containsKey(bannerId)) {
            BannerHelper bannerHelper = new BannerHelper();
            bannerHelpers.put(bannerId, bannerHelper);
            return bannerHelper;
        }
        return bannerHelpers.get(bannerId);
    }

    public static String checkAdStatus(String bannerId) {
        BannerHelper bannerHelper = getHelper(bannerId);
        if (bannerHelper != null) {
            return bannerHelper.checkAdStatus();
        }
        return "";
    }

    public static boolean isAdExpired(String bannerId) {
        BannerHelper bannerHelper = getHelper(bannerId);
        if (bannerHelper != null) {
            return bannerHelper.isAdExpired();
        }
        return false;
    }

    public static boolean isAdReady(String bannerId) {
        BannerHelper bannerHelper = getHelper(bannerId);
        if (bannerHelper != null) {
            return bannerHelper.isAdReady();
        }
        return false;
    }

    /**
     * The listener is handed to the helper only here. setAdListener must run before load, and a
     * later change reaches a helper only on its next load. The helper for bannerId loads the
     * placement's banner, with no settings.
     */
    public static void load(String bannerId, String placementId) {
        BannerHelper bannerHelper = getHelper(bannerId);
        if (bannerHelper != null) {
            bannerHelper.setAdListener(adListener);
            bannerHelper.loadBanner(placementId, null);
        }
    }

    public static void remove(String bannerId) {
        BannerHelper bannerHelper = getHelper(bannerId);
        if (bannerHelper != null) {
            bannerHelper.remove();
        }
    }

    public static void setAdListener(String listener) {
        MsgTools.printMsg("Banner setAdListener >>> " + listener);
        adListener = listener;
    }

    /**
     * rect is passed through to the helper as the same string received from script.
     */
    public static void show(String bannerId, String rect) {
        BannerHelper bannerHelper = getHelper(bannerId);
        if (bannerHelper != null) {
            bannerHelper.show(rect);
        }
    }
}
