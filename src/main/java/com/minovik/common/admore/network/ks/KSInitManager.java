/*
 * Initializes the Kuaishou SDK through a lazily created singleton shared by the adapters. initSDK
 * reads app_id from the server extras and posts a task to the main thread. That task builds an
 * SdkConfig, applies the privacy switches and custom controller from any KSCustomController set
 * earlier, and reports the result to the callback. After one success, later calls answer the
 * callback at once without posting a task.
 */
package com.minovik.common.admore.network.ks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.minovik.common.admore.AMInitMediation;
import com.minovik.common.admore.listener.AdnInitCallback;

import java.util.Map;

public class KSInitManager extends AMInitMediation {
    private static final String TAG = "KSInitManager";

    private static KSInitManager initManager;

    /**
     * Handler bound to the main looper, so SDK init runs on the main thread whichever thread calls
     * initSDK.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the main-thread task writes it, while callers on other threads read it
     * under lock.
     */
    private volatile boolean isInitSuccess;
    /**
     * Read when the posted task runs, not when initSDK is called, so a controller must be set
     * before that task runs to affect the config.
     */
    private KSCustomController customController;

    private final Object lock = new Object();

    private KSInitManager() {
    }

    /**
     * Synchronized so concurrent first calls share a single instance.
     */
    public synchronized static KSInitManager getInstance() {
        if (initManager == null) {
            initManager = new KSInitManager();
        }
        return initManager;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> serverExtra) {
        // With no callback, the outcome is only recorded in isInitSuccess.
        initSDK(context, serverExtra, null);
    }

    public void initSDK(Context context, Map<String, Object> serverExtra, AdnInitCallback callback) {
        // The lock covers only the flag check and the post. The flag is set inside the posted
        // task, so calls made before that task runs each post a task; only the first inits.
        synchronized (lock) {
            if (isInitSuccess) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
            // The cast throws ClassCastException if app_id is present but is not a String.
            String appId = (String) serverExtra.get("app_id");
            if (!TextUtils.isEmpty(appId)) {
                mainHandler.post(() -> {
                    SdkConfig.Builder builder = new SdkConfig.Builder().appId(appId);
                    if (customController != null) {
                        builder.canReadICCID(customController.getCanReadICCID());
                        builder.canReadMacAddress(customController.getCanReadMacAddress());
                        builder.canReadNearbyWifiList(customController.getCanReadNearbyWifiList());
                        if (customController.getKsCustomController() != null) {
                            builder.customController(customController.getKsCustomController());
                        }
                    }
                    // A task posted before an earlier one succeeded does not init the SDK again.
                    if (isInitSuccess || KsAdSDK.init(context, builder.build())) {
                        isInitSuccess = true;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("-1", "Kuaishou init failed");
                        }
                    }
                });
            }
        }
    }

    /**
     * Null arguments are ignored, so this method cannot clear a controller once it is set.
     */
    public void setKSATCustomController(KSCustomController customController) {
        if (customController != null) {
            this.customController = customController;
        }
    }

    @Override
    public String getNetworkVersion() {
        return KSConst.getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return "Kuaishou";
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.kwad.sdk.api.KsAdSDK";
    }
}
