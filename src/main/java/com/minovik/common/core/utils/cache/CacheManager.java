/*
 * Stores objects as Gson JSON through SPUtils under cache_-prefixed keys, with each entry's expiry
 * time kept in a second key beside it. putCache writes both keys, getCache returns null once the
 * expiry has passed, and remove overwrites both. All three hold the instance lock, so callers of
 * this class never see a pair that is half updated.
 */
package com.minovik.common.core.utils.cache;

import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.SPUtils;

/**
 * A persistent cache of objects (stored as JSON in the preferences), each with its own expiry.
 */
public class CacheManager {
    private static final String PREFIX = "cache_";
    private static final String EXPIRE_SUFFIX = "_expire_at";
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager get() {
        return INSTANCE;
    }

    /**
     * expireAtMs is an absolute wall-clock time, so now plus 60000 keeps the entry for one minute.
     */
    public synchronized void putCache(String key, Object value, Class<?> type, long expireAtMs) {
        SPUtils.putString(PREFIX + key, GsonHelper.GSON.toJson(value, type));
        SPUtils.putLong(PREFIX + key + EXPIRE_SUFFIX, expireAtMs);
    }

    /** The cached object, or null when there is none or it has expired. */
    public synchronized Object getCache(String key, Class<?> type) {
        String json = SPUtils.getString(PREFIX + key, null);
        // An entry that expires exactly now is still returned; a missing expiry reads as 0 and
        // counts as expired.
        if (json == null || SPUtils.getLong(PREFIX + key + EXPIRE_SUFFIX, 0) < System.currentTimeMillis()) {
            return null;
        }
        return GsonHelper.GSON.fromJson(json, type);
    }

    public synchronized void remove(String key) {
        SPUtils.putString(PREFIX + key, null);
        // An expiry of 0 on its own is enough to make getCache return null for this key from now
        // on.
        SPUtils.putLong(PREFIX + key + EXPIRE_SUFFIX, 0);
    }
}
