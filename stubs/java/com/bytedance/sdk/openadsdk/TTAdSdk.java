/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty code id gets the error callback), a show plays its
 * callbacks in order, ads expire an hour after load, and no price comes from here.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean sInitSuccess;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    /** An empty app id fails; otherwise init succeeds. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        MAIN.post(() -> {
            if (config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "app id is empty");
            } else {
                sInitSuccess = true;
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
