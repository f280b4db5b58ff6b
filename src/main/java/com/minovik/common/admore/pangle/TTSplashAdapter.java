/*
 * Loads a Pangle splash ad for the CustomSplashAdapter framework. loadCustomNetworkAd reads app_id
 * and slot_id from serverExt and initializes the SDK through PangleSdkManager. Only on init
 * success does it call requestSplashAd, which builds a full-screen AdSlot and loads with a 5000 ms
 * timeout. A loaded ad is kept in splashAd with a one-hour expiry, reported by isAdReady and
 * getExpireTimestamp. Load-stage failures go to mLoadListener, while the SDK's onError and
 * onTimeout go to mImpressListener.
 */
package com.minovik.common.admore.pangle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.api.CustomSplashAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.core.utils.Utils;

import java.util.Map;

public class TTSplashAdapter extends CustomSplashAdapter {

    private static final String TAG = "TTSplashAdapter";
    /**
     * Set on each load from serverExt and returned as the placement id.
     */
    private String slotId;
    /**
     * Non-null once a load succeeds; isAdReady tests only this, not the expiry.
     */
    private TTSplashAd splashAd;
    /**
     * Milliseconds on the elapsedRealtime clock; zero until the first successful load.
     */
    private long expireTimestamp;

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf customAdSource, Map<String, Object> serverExt) {
        // A missing key yields null, which the emptiness check below treats as empty.
        String appId = (String) serverExt.get("app_id");
        slotId = (String) serverExt.get("slot_id");
        // An empty or absent id ends the load here with code "-1"; no init or request happens.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "toutiao app_id or slot_id is empty!");
            }
        } else {
            // Running the request inside the init callback makes sure the SDK is initialized
            // before loadSplashAd. Init errors are forwarded with code "-1" and the init message.
            PangleSdkManager.getInstance().initSdk(context, serverExt, new AdnInitCallback() {
                @Override
                public void onSuccess() {
                    requestSplashAd(context);
                }

                @Override
                public void onError(String code, String message) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("-1", message);
                    }
                }
            });
        }

    }

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public boolean isAdReady() {
        return splashAd != null;
    }

    @Override
    public String getNetworkName() {
        return PangleSdkManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return PangleSdkManager.getInstance().getNetworkSDKVersion();
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public void show(Activity activity) {
    }

    @Override
    public void destroy() {

    }

    private void requestSplashAd(Context context) {
        // Screen size in pixels is also converted to dp. Image ads get the pixel size and express
        // views get the dp size.
        DisplayMetrics res = Utils.res().getDisplayMetrics();
        float widthDp = Utils.px2dip(res.widthPixels);
        float heightDp = Utils.px2dip(res.heightPixels);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setImageAcceptedSize(res.widthPixels, res.heightPixels)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // The SDK's int error code is turned into a string inside AdError. The final argument is
        // the 5000 ms load timeout.
        TTAdSdk.getAdManager().createAdNative(context).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                if (mImpressListener != null) {
                    mImpressListener.onNoAdError(new AdError("", "", String.valueOf(code), message));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad counts as a load error and leaves splashAd and expireTimestamp
                // unchanged.
                if (ttSplashAd == null) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("-1", "load ad is null");
                    }
                    return;
                }
                // 3600 * 1000 = 3,600,000 ms, one hour, so an ad loaded at 10,000 ms expires at
                // 3,610,000 ms.
                expireTimestamp = SystemClock.elapsedRealtime() + 3600 * 1000;
                splashAd = ttSplashAd;
                if (mLoadListener != null) {
                    // Data-loaded and cache-loaded fire back to back, data first, from this single
                    // load callback.
                    mLoadListener.onAdDataLoaded();
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onTimeout() {
                if (mImpressListener != null) {
                    mImpressListener.onAdLoadTimeout();
                }
            }

        }, 5000);
    }
}
