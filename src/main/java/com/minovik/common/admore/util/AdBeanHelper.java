/*
 * Keeps a placement-id-to-Ad map and looks up the ad style type from it, returning -2 when the id
 * has no Ad.
 */
package com.minovik.common.admore.util;

import com.minovik.common.admore.beans.Ad;

import java.util.concurrent.ConcurrentHashMap;

public class AdBeanHelper {
    private static ConcurrentHashMap<String, Ad> placementAdMap = new ConcurrentHashMap<>();

    public static void initPlacementAdMap(ConcurrentHashMap<String, Ad> placementAdMap) {
        // Swaps in the caller's map itself, so lookups see that map's later changes.
        AdBeanHelper.placementAdMap = placementAdMap;
    }

    public static int getAdStyleTypeByPlacementId(String placementId) {
        Ad ad = placementAdMap.get(placementId);
        // A null placementId makes ConcurrentHashMap.get throw NullPointerException.
        return ad != null ? ad.getType() : -2;
    }
}
