/*
 * Creates one shared instance that starts the GDT SDK with the "app_id" from the extras map and
 * reports the result to an optional callback. It also returns the network name, the SDK version
 * and the activity and service class names that the mediation layer can check. Both initSDK
 * overloads are synchronized on that instance, so concurrent callers cannot start the SDK twice.
 * The success flag is set only after GDTAdSdk.init returns normally, so a failed attempt is tried
 * again on the next call.
 */
package com.minovik.common.admore.network.gdt;

import android.content.Context;

import com.minovik.common.admore.AMInitMediation;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GDTInitManager extends AMInitMediation {

    public static final String TAG = GDTInitManager.class.getSimpleName();
    private GDTInitManager() {

    }

    /**
     * Creates the instance lazily on first call; synchronized so two threads cannot build two
     * instances.
     */
    public static synchronized GDTInitManager getInstance() {
        if (initManager == null) {
            initManager = new GDTInitManager();
        }
        return initManager;
    }

    private static GDTInitManager initManager;

    @Override
    public String getNetworkName() {
        return "GDT";
    }

    /**
     * Becomes true only after a successful init and is never reset, so once the SDK has started,
     * later calls skip init and report success at once.
     */
    boolean isInitializeSuccessed;

    @Override
    public synchronized void initSDK(Context context, Map<String, Object> serviceExtras) {
        initSDK(context, serviceExtras, null);
    }

    public synchronized void initSDK(Context context, Map<String, Object> serviceExtras, final AdnInitCallback adnInitCallback) {
        try {
            if (!isInitializeSuccessed) {

                // A null extras map or a non-String "app_id" throws here; the catch below absorbs
                // it, the flag stays false and the callback gets onError.
                String currentAppId = (String) serviceExtras.get("app_id");

                GDTAdSdk.init(context.getApplicationContext(), currentAppId); // This is where you get SDK initialized.
                isInitializeSuccessed = true;
            }
        } catch (Exception e) {
            // Reported once, by the block below.
            e.printStackTrace();
        }
        // The callback reflects the flag, not this call alone, so a caller arriving after an
        // earlier success is told success without a new init.
        if (adnInitCallback != null) {
            if (isInitializeSuccessed) {
                adnInitCallback.onSuccess();
            } else {
                adnInitCallback.onError("-1", "GDT initSDK failed.");
            }
        }


    }

    @Override
    public String getNetworkVersion() {
        return GDTConst.getNetworkVersion();
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.qq.e.ads.ADActivity";
    }

    @Override
    public List<String> getActivityStatus() {
        // Builds a new list on each call, so callers may change it freely.
        List<String> activityList = new ArrayList<>();
        activityList.add("com.qq.e.ads.ADActivity");
        activityList.add("com.qq.e.ads.PortraitADActivity");
        activityList.add("com.qq.e.ads.LandscapeADActivity");
        activityList.add("com.qq.e.ads.RewardvideoPortraitADActivity");
        activityList.add("com.qq.e.ads.RewardvideoLandscapeADActivity");
        return activityList;
    }

    @Override
    public List<String> getServiceStatus() {
        List<String> serviceList = new ArrayList<>();
        serviceList.add("com.qq.e.comm.DownloadService");
        return serviceList;
    }
}
