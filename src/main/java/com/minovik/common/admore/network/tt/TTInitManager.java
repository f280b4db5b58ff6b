/*
 * Lazily creates one shared manager that initializes the Pangle ad SDK and reports the result to
 * an optional callback, and supplies fixed network details to the mediation layer. initSDK reads
 * the app id from the server extras and posts the actual TTAdSdk.init onto the main thread; if the
 * SDK already reports success, it answers at once instead. A custom controller and the
 * direct-download flag are stored on the singleton and read only when an init runs, so they must
 * be set before the first initSDK call to take effect.
 */
package com.minovik.common.admore.network.tt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.minovik.common.admore.AMInitMediation;
import com.minovik.common.admore.listener.AdnInitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TTInitManager extends AMInitMediation {
    public static final String TAG = "TTInitManager";

    private static TTInitManager initManager;

    private TTInitManager() {
    }

    /**
     * Synchronized so two threads racing on the first call cannot each construct a manager; every
     * later call returns the same instance, so controller and flag settings are shared by all
     * adapters.
     */
    public synchronized static TTInitManager getInstance() {
        if (initManager == null) {
            initManager = new TTInitManager();
        }
        return initManager;
    }

    TTCustomController ttCustomController;

    public void setTtCustomController(TTCustomController ttCustomController) {
        this.ttCustomController = ttCustomController;
    }

    /**
     * Bound to the main looper, so both the init work and the delayed success callback run on the
     * UI thread, whichever thread called initSDK.
     */
    Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initSDK(Context context, Map<String, Object> serverExtra) {
        // Delegates with a null callback, so the result of initialization is simply not reported.
        initSDK(context, serverExtra, null);
    }

    public void initSDK(Context context, Map<String, Object> serverExtra, AdnInitCallback callback) {
        // When the SDK already reports success, no init is posted and the callback fires
        // synchronously on the caller's thread, unlike the posted path.
        if (!TTAdSdk.isInitSuccess()) {
            // A non-String app_id would throw ClassCastException here, before anything is posted;
            // a missing one yields null and is passed to the builder as is.
            String appid = (String) serverExtra.get("app_id");

            // Chosen on the caller's thread when initSDK runs, so a later setIsOpenDirectDownload
            // call does not change an init that is already posted.
            final int[] ttDirectDownloadNetworkType = isOpenDirectDownload ? new int[]{1, 2, 3, 4, 5}
                    : new int[]{2};

            mainThreadHandler.post(() -> {
                try {

                    TTAdConfig.Builder builder = new TTAdConfig.Builder()
                            .appId(appid)
                            .useTextureView(false)
                            .appName(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString())
                            .titleBarTheme(1)
                            .directDownloadNetworkType(ttDirectDownloadNetworkType)
                            .supportMultiProcess(false);

                    if (ttCustomController != null) {
                        builder.customController(ttCustomController);
                    }
                    TTAdSdk.init(context.getApplicationContext(), builder.build(), new TTAdSdk.InitCallback() {
                        @Override
                        public final void success() {
                            // Success is relayed 100 ms later through the main handler, while fail
                            // below is relayed directly from the SDK's callback.
                            mainThreadHandler.postDelayed(() -> {
                                if (callback != null) callback.onSuccess();
                            }, 100);

                        }

                        @Override
                        public final void fail(int code, String msg) {
                            if (callback != null) callback.onError(String.valueOf(code), msg);
                        }
                    });
                } catch (Throwable e) {
                    // Any throwable while building the config or calling init, such as one from
                    // reading the app label, is reported with code -1 so the caller still gets an
                    // answer.
                    if (callback != null) callback.onError(String.valueOf(-1), e.getMessage());
                }
            });

        } else {
            if (callback != null) callback.onSuccess();
        }
    }

    // Selects the network types on which direct downloads are allowed
    private boolean isOpenDirectDownload = true;

    public void setIsOpenDirectDownload(boolean isOpenDirectDownloadSet) {
        this.isOpenDirectDownload = isOpenDirectDownloadSet;
    }

    @Override
    public String getNetworkVersion() {
        return TTConst.getNetworkVersion();
    }

    @Override
    public List<String> getProviderStatus() {
        // Builds a fresh list on each call, so callers may change it without affecting later
        // results.
        List<String> providerList = new ArrayList<>();
        providerList.add("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider");
        providerList.add("com.bytedance.sdk.openadsdk.TTFileProvider");
        return providerList;
    }

    @Override
    public String getNetworkName() {
        return "Pangle(Tiktok)";
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.bytedance.sdk.openadsdk.TTAdSdk";
    }
}
