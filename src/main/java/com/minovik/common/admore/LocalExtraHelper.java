/*
 * Per-placement store of extra key/value maps, held in a lazily created singleton.
 */
package com.minovik.common.admore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalExtraHelper {
    private LocalExtraHelper() {
    }

    public static LocalExtraHelper get() {
        return SingletonHolder.INSTANCE;
    }

    private final ConcurrentHashMap<String, Map<String, Object>> localExtraMap = new ConcurrentHashMap<>(3);

    /**
     * A null map is ignored, so that call leaves any earlier map for the placement in place.
     * placementId must be non-null, because ConcurrentHashMap rejects null keys.
     */
    public synchronized void setLocalExtra(String placementId, Map<String, Object> localExtra) {
        if (localExtra != null) {
            localExtraMap.put(placementId, localExtra);
        }
    }

    /**
     * Returns a fresh HashMap, which is empty when nothing is stored, so callers may modify it
     * without touching the stored map. The copy is shallow.
     */
    public synchronized Map<String, Object> getExtraByPlacementId(String placementId) {
        Map<String, Object> localExtras = new HashMap<>(2);
        Map<String, Object> localExtra = localExtraMap.get(placementId);
        if (localExtra != null) {
            localExtras.putAll(localExtra);
        }
        return localExtras;
    }

    private static class SingletonHolder {
        private static final LocalExtraHelper INSTANCE = new LocalExtraHelper();
    }
}
