/*
 * Stand-in for the Mintegral ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty unit id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    /** Fails for an empty app id or key. */
    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        MAIN.post(() -> {
            String appId = config.get("app_id");
            String appKey = config.get("app_key");
            if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                listener.onInitFail("app id or app key is empty");
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
