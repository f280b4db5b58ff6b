/*
 * Per-placement store of S2S info strings, held in a singleton.
 */
package com.minovik.common.admore;

import com.minovik.common.core.utils.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RewardS2SInfoHelper {
    private RewardS2SInfoHelper() {
    }

    public static RewardS2SInfoHelper get() {
        return SingletonHolder.INSTANCE;
    }

    private final ConcurrentHashMap<String, String> localExtraMap = new ConcurrentHashMap<>(3);

    /**
     * Both arguments must be non-null, because ConcurrentHashMap rejects null keys and values.
     */
    public synchronized void putS2SInfo(String placementId, String s2sInfo) {
        localExtraMap.put(placementId, s2sInfo);
    }

    /**
     * When TextUtils.isEmpty reports the stored value empty, an empty string is returned in its
     * place.
     */
    public synchronized String getS2SInfoByPlacementId(String placementId) {
        String s2sInfo = localExtraMap.get(placementId);
        return TextUtils.isEmpty(s2sInfo) ? "" : s2sInfo;
    }

    private static class SingletonHolder {
        private static final RewardS2SInfoHelper INSTANCE = new RewardS2SInfoHelper();
    }
}
