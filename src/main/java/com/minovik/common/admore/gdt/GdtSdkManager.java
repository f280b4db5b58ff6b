/*
 * Registers GDT as an ad network, with its required activities and service, and starts the GDT SDK
 * through one shared instance. init and initSdk are synchronized on that instance, so concurrent
 * callers see the initialized flag set by whoever ran GDTAdSdk.init first. A failed init leaves
 * the flag false, and the next call tries again. A caller that passes a callback learns the
 * outcome at once, on the calling thread.
 */
package com.minovik.common.admore.gdt;

import android.content.Context;

import com.minovik.common.admore.AdNetworkSdk;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GDT SDK 初始化
 */

public class GdtSdkManager extends AdNetworkSdk {

    public static final String TAG = "d";

    /**
     * Set only after GDTAdSdk.init returns without throwing; this class never resets it.
     */
    public boolean initialized;

    private static GdtSdkManager instance;

    public static synchronized GdtSdkManager getInstance() {
        if (instance == null) {
            instance = new GdtSdkManager();
        }
        return instance;
    }

    private GdtSdkManager() {
    }

    @Override
    public synchronized void init(Context context, Map<String, Object> params) {
        // Runs the same init without a callback, so a failure is only printed.
        initSdk(context, params, null);
    }

    @Override
    public String getSdkVersion() {
        return GdtSdkInfo.getSdkVersion();
    }

    @Override
    public String getActivityName() {
        return "com.qq.e.ads.ADActivity";
    }

    @Override
    public List<String> getActivities() {
        // A new list on each call, so callers may change it without affecting later results.
        List<String> activityClass = new ArrayList<>();
        activityClass.add("com.qq.e.ads.ADActivity");
        activityClass.add("com.qq.e.ads.PortraitADActivity");
        activityClass.add("com.qq.e.ads.LandscapeADActivity");
        activityClass.add("com.qq.e.ads.RewardvideoPortraitADActivity");
        activityClass.add("com.qq.e.ads.RewardvideoLandscapeADActivity");
        return activityClass;
    }

    @Override
    public List<String> getServices() {
        List<String> serviceClass = new ArrayList<>();
        serviceClass.add("com.qq.e.comm.DownloadService");
        return serviceClass;
    }

    @Override
    public String getNetworkName() {
        return "GDT";
    }

    public synchronized void initSdk(Context context, Map<String, Object> serverExtra, AdnInitCallback callback) {
        try {
            if (!initialized) {
                // A missing params map throws NullPointerException, which is caught, leaving
                // initialized false.
                String appId = (String) serverExtra.get("app_id");
                GDTAdSdk.init(context.getApplicationContext(), appId);
                initialized = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The callback fires even when the SDK was already started, reporting success at once.
        if (callback != null) {
            if (initialized) {
                callback.onSuccess();
            } else {
                callback.onError("-1", "GDT initSDK failed.");
            }
        }
    }

}
