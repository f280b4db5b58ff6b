/*
 * Fetches the waterfall configuration and keeps it in memory, with a one-day cache as a fallback.
 * getConfig answers from mConfig when it is set. Otherwise it sends a signed request on the
 * networking scheduler and calls back on the main scheduler, storing and caching the result. On a
 * request error it falls back to the cached copy, or else reports the error message.
 */
package com.minovik.common.admore.backend;

import com.minovik.common.admore.beans.Config;
import com.minovik.common.admore.util.SignHelper;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.core.utils.cache.CacheManager;

public class ConfigManager {
    private static final String WATERFALL_CONFIG_CACHE_KEY = "waterfall_config_key";
    private static final String TAG = "ConfigManager";
    private Config mConfig;

    public static ConfigManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * mConfig stays null while the first request is in flight, so a second call made during that
     * time starts another request.
     */
    public void getConfig(String appId, String appKey, Callback callback) {
        if (mConfig == null) {
            // The timestamp is in seconds, e.g. 1700000000123 ms gives "1700000000", and the same
            // string is used in both the signature and the query.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            AdMoreApiRetrofit.getInstance().getApiService()
                    .getWaterfallConfig(appId, appKey, SignHelper.sign(appId + ":" + appKey, timestamp), timestamp, "0,1,2,3")
                    .subscribeOn(MinovikSchedulers.NETWORKING)
                    .observeOn(MinovikSchedulers.MAIN)
                    .subscribe(configResultResponse -> {
                        // A response without data calls neither onSuccess nor onFail, so the
                        // callback gets no answer in that case.
                        if (configResultResponse != null && configResultResponse.data != null) {
                            // mConfig is assigned before onSuccess runs, and is then cached with
                            // expiry now + 86,400,000 ms.
                            callback.onSuccess(mConfig = configResultResponse.data);
                            // 缓存一天
                            CacheManager.get().putCache(WATERFALL_CONFIG_CACHE_KEY, mConfig,
                                    Config.class, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        // On error mConfig takes the cached copy, which may be null; in that case
                        // the next getConfig call tries the network again.
                        Config config  = (Config) CacheManager.get().getCache(WATERFALL_CONFIG_CACHE_KEY, Config.class);
                        mConfig = config;
                        if (config != null) {
                            callback.onSuccess(config);
                        } else {
                            callback.onFail(throwable.getMessage());
                        }
                    });
        } else {
            callback.onSuccess(mConfig);
        }
    }

    public void getConfigFromNetwork() {

    }

    public void getConfigFromLocal() {

    }

    public interface Callback {
        void onSuccess(Config config);

        void onFail(String message);
    }

    private static class Singleton {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }
}
