/*
 * Fetches the waterfall config from the backend once and keeps it in memory. Later calls answer
 * from memory without a request. A failed request falls back to the copy that CacheManager holds
 * from an earlier success, if it has not expired, and only then reports failure.
 */
package com.minovik.common.admore.remote;

import com.minovik.common.admore.beans.Config;
import com.minovik.common.admore.helper.SignUtils;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.core.utils.cache.CacheManager;

/**
 * 配置管理
 */

public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String CACHE_KEY = "waterfall_config_key";

    /**
     * Null until the first successful fetch or cache fallback; once set, fetchConfig never
     * requests again.
     */
    private Config config;

    public static ConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void prepare() {

    }

    public void fetchConfig(String app_id, String app_key, ConfigCallback callback) {
        if (config == null) {
            // Seconds, not milliseconds: 12,345,678 ms becomes "12345".
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // Requests network types "0,1,2,3"; the signature covers "app_id:app_key" and the
            // timestamp.
            ApiClient.getInstance().getApi().fetchWaterfall(app_id, app_key, SignUtils.sign(app_id + ":" + app_key, timeStamp), timeStamp, "0,1,2,3")
                    .subscribeOn(MinovikSchedulers.NETWORKING)
                    .observeOn(MinovikSchedulers.MAIN)
                    .subscribe(response -> {
                        if (response != null && response.data != null) {
                            config = response.data;
                            // The callback runs on the main scheduler before the config is written
                            // to the cache with a 24-hour expiry (86,400,000 ms).
                            callback.onConfigLoaded(config);
                            CacheManager.get().putCache(CACHE_KEY, config, Config.class, System.currentTimeMillis() + 24 * 1000 * 60 * 60);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        // A cached config still within its expiry is loaded into memory and
                        // returned as if the fetch had succeeded.
                        config = (Config) CacheManager.get().getCache(CACHE_KEY, Config.class);
                        if (config != null) {
                            callback.onConfigLoaded(config);
                            return;
                        }
                        callback.onFail(throwable.getMessage());
                    });

        } else {
            callback.onConfigLoaded(config);
        }
    }

    /**
     * On an error, exactly one of these methods is called; a response carrying data calls
     * onConfigLoaded.
     */
    public interface ConfigCallback {
        void onConfigLoaded(Config config);

        void onFail(String error);
    }

    public void release() {

    }

    public static class InstanceHolder {

        private static final ConfigManager instance = new ConfigManager();

        private InstanceHolder() {
        }

        public static ConfigManager getInstance() {
            return instance;
        }
    }
}
