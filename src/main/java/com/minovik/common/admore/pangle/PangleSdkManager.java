/*
 * Keeps one process-wide Pangle SDK manager that describes the network and performs SDK
 * initialisation. initSdk skips the work when the SDK already reports init success. Otherwise it
 * fixes the download network set and posts doInit to the main looper, which builds a TTAdConfig
 * and calls TTAdSdk.init. Results reach the caller's AdnInitCallback: success through a delayed
 * main-thread post, failure directly. customController and fullNetworkDownload are read during
 * init, so they must be set before it starts.
 */
package com.minovik.common.admore.pangle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.minovik.common.admore.AdNetworkSdk;
import com.minovik.common.admore.listener.AdnInitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PangleSdkManager extends AdNetworkSdk {
    public static final String TAG = "c";
    private static PangleSdkManager instance;
    public TTCustomController customController;

    private boolean fullNetworkDownload = true;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the single instance; it is synchronized so that concurrent first calls still
     * share one object.
     */
    public static synchronized PangleSdkManager getInstance() {
        if (instance == null) {
            instance = new PangleSdkManager();
        }
        return instance;
    }

    private PangleSdkManager() {
    }

    @Override
    public String getNetworkName() {
        return "Pangle(Tiktok)";
    }

    @Override
    public String getSdkClassName() {
        return "com.bytedance.sdk.openadsdk.TTAdSdk";
    }

    @Override
    public String getSdkVersion() {
        return PangleConfig.getSdkVersion();
    }
    @Override
    public List<String> getProviders() {
        // A new list is built on each call, holding two SDK provider class names.
        List<String> providerList = new ArrayList<>();
        String MultiProvider = "com.bytedance.sdk.openadsdk.multipro.TTMultiProvider";
        String FileProvider = "com.bytedance.sdk.openadsdk.TTFileProvider";
        providerList.add(MultiProvider);
        providerList.add(FileProvider);
        return providerList;
    }

    public void setCustomController(TTCustomController customController) {
        this.customController = customController;
    }


    @Override
    public void init(Context context, Map<String, Object> serverExtras) {
        // Initialises with no callback, so the init outcome is not reported anywhere.
        initSdk(context, serverExtras, null);
    }

    public void initSdk(Context context, Map<String, Object> serverExtras, final AdnInitCallback callback) {
        if (!TTAdSdk.isInitSuccess()) {
            String app_id = (String) serverExtras.get("app_id");
            int[] linkedNetworkType;
            // The choice between the five-entry and the one-entry network set is made here, at
            // call time, so calling setFullNetworkDownload after this point does not change a
            // pending init.
            if (fullNetworkDownload) {
                linkedNetworkType = new int[]{1, 2, 3, 4, 5};
            } else {
                linkedNetworkType = new int[]{2};
            }
        // Init always runs on the main thread through the handler, even when called from the main
        // thread, so the callback arrives asynchronously.
        handler.post(() -> doInit(app_id,context,linkedNetworkType,callback));
        } else {
            if (callback != null) {
                // An SDK that is already initialised answers synchronously on the caller's thread.
                callback.onSuccess();
            }
        }
    }
    private void doInit(String app_id,Context context,int[] linkedNetworkType,final AdnInitCallback callback){
        try {
            TTAdConfig.Builder builder = new TTAdConfig.Builder()
                    .appId(app_id)
                    .useTextureView(false) //Whether to use TextureView to play the video
                    .appName(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString())
                    .titleBarTheme(1)
                    //Set the network types on which the sdk may download directly
                    .directDownloadNetworkType(linkedNetworkType)
                    .supportMultiProcess(false);

            if (this.customController != null) {
                // The controller is attached only if it was set before doInit runs.
                builder.customController(customController);
            }

            TTAdSdk.init(context.getApplicationContext(), builder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    // Success is relayed 100 ms later on the main thread, while failure below is
                    // relayed on whatever thread the SDK uses to call fail.
                    handler.postDelayed(() -> notifySuccess(callback), 100L);
                }

                @Override
                public void fail(int code, String msg) {
                    if (callback != null) {
                        callback.onError(String.valueOf(code), msg);
                    }
                }

                private void notifySuccess(AdnInitCallback callback) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } catch (Throwable throwable) {
            // Any Throwable while building the config or calling init becomes error -1 with the
            // exception message.
            if (callback != null) {
                callback.onError("-1", throwable.getMessage());
            }
        }


    }

    public void setFullNetworkDownload(boolean fullNetworkDownload) {
        this.fullNetworkDownload = fullNetworkDownload;
    }
}
