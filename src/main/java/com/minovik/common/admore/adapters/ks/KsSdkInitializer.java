package com.minovik.common.admore.adapters.ks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.minovik.common.admore.AdNetworkSdk;
import com.minovik.common.admore.listener.AdnInitCallback;

import java.util.Map;

/**
 * Process-wide singleton that initialises the Kuaishou SDK. Once init succeeds, later calls
 * succeed at once.
 */
public class KsSdkInitializer extends AdNetworkSdk {

    private static final String TAG = "c";
    private static KsSdkInitializer instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object initLock = new Object();

    /**
     * A null config is ignored, and the previous one is kept. A config only takes effect if set
     * before doInit runs.
     */
    public void setPrivacyConfig(KsPrivacyConfig config) {
        if (config != null) {
            this.privacyConfig = config;
        }
    }

    private KsPrivacyConfig privacyConfig;
    private volatile boolean initialized;

    private KsSdkInitializer() {
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized KsSdkInitializer getInstance() {
        if (instance == null) {
            instance = new KsSdkInitializer();
        }
        return instance;
    }

    @Override
    public void initSdk(Context context, Map<String, Object> serverExtra) {
        // No callback here, so the result of init is not reported.
        init(context, serverExtra, null);
    }

    /**
     * Used for network SDK initialization; once initialized, the callback succeeds right away.
     *
     * @param context       Context passed to the Kuaishou SDK.
     * @param serviceExtras Extras holding the "app_id".
     * @param initCallback  Callback whose onSuccess() or onError() is called when initialisation is finished.
     */
    public void init(Context context, Map<String, Object> serviceExtras, final AdnInitCallback initCallback) {
        synchronized (initLock) {
            // initialized becomes true only after a posted doInit succeeds.
            if (initialized) {
                if (initCallback != null) {
                    initCallback.onSuccess();
                }
                return;
            }
            String appId = (String) serviceExtras.get("app_id");
            // With an empty or missing app_id nothing is posted, and initCallback gets no call at
            // all.
            if (!TextUtils.isEmpty(appId)) {
                // KsAdSDK.init runs on the main thread, so initCallback is called on the main
                // thread too.
                mainHandler.post(() -> doInit(appId, context, initCallback));
            }

        }

    }

    /**
     * Init Kuaishou SDK actually.
     *
     * @param appId   Kuaishou app id.
     * @param context Required by Kuaishou SDK.
     */
    private void doInit(String appId, Context context, final AdnInitCallback initCallback) {
        SdkConfig.Builder config = new SdkConfig.Builder().appId(appId);
        // Privacy flags are applied only when a config was set. The custom controller is applied
        // only when it is non-null.
        if (privacyConfig != null) {
            config.canReadICCID(privacyConfig.canReadICCID());
            config.canReadMacAddress(privacyConfig.canReadMacAddress());
            config.canReadNearbyWifiList(privacyConfig.canReadNearbyWifiList());
            if (privacyConfig.getCustomController() != null) {
                config.customController(privacyConfig.getCustomController());
            }
        }
        // On failure initialized stays false, so the next init call tries again. A doInit posted
        // before an earlier one succeeded does not init the SDK again.
        boolean sdkInitSuccess = initialized || KsAdSDK.init(context, config.build());
        if (sdkInitSuccess) {
            initialized = true;
            if (initCallback != null) {
                initCallback.onSuccess();
            }
        } else {
            if (initCallback != null) {
                initCallback.onError("-1", "Kuaishou init failed");
            }
        }
    }

    @Override
    public String getNetworkVersion() {
        return KsConstants.getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "Kuaishou";
    }

    @Override
    public String getNetworkClassName() {
        return "com.kwad.sdk.api.KsAdSDK";
    }
}
