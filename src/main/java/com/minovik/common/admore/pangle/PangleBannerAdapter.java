/*
 * Adapts a Pangle banner express ad to the CustomBannerAdapter contract. loadCustomNetworkAd reads
 * the app and slot ids and an aspect ratio, then starts SDK init through TTInitManager. On
 * success, loadAd requests one banner sized to the screen width. The loaded ad is kept in
 * expressAd with an expiry one hour out, and render connects the SDK interaction and dislike
 * callbacks to mImpressListener before rendering it. Load outcomes go to mLoadListener and display
 * outcomes to mImpressListener; destroy releases the ad so isAdReady turns false.
 */
package com.minovik.common.admore.pangle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.minovik.common.admore.api.CustomBannerAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.network.tt.TTInitManager;
import com.minovik.common.core.utils.Utils;

import java.util.List;
import java.util.Map;

public class PangleBannerAdapter extends CustomBannerAdapter {

    private static final String TAG = "TTBannerAdapter";
    private TTNativeExpressAd expressAd;
    private String placementId;
    private long expireTimestamp;
    /**
     * Height-to-width ratio used to size the requested banner; it is recomputed on each load.
     */
    private float aspectRatio;

    @Override
    public String getNetworkName() {
        return TTInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return TTInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // Ready needs both a loaded ad and a false result from the base class's isExpired check;
        // after destroy the null ad makes this false.
        return expressAd != null && !isExpired();
    }

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> extra) {
        String appid = (String) extra.get("app_id");
        placementId = (String) extra.get("slot_id");
        String ratio = adSourceConf.getAspectRatio();
        // The default is height over width for a 320x50 banner, 0.15625. It is kept when the
        // configured ratio is empty, does not split into exactly two parts on "x", or fails to
        // parse.
        aspectRatio = 50F / 320F; //Standard ratio value
        if (!TextUtils.isEmpty(ratio)) {
            String[] array = ratio.split("x");
            if (array.length == 2) {
                try {
                    // The config gives width first and height second, so "300x250" yields 250 /
                    // 300 ≈ 0.833.
                    aspectRatio = Float.parseFloat(array[1]) / Float.parseFloat(array[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This check runs after the ratio is set; an empty id reports error -1 and skips SDK init
        // entirely.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(placementId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "toutiao app_id or slot_id is empty!");
            }
            return;
        }

        TTInitManager.getInstance().initSDK(context, extra, new AdnInitCallback() {
            @Override
            public void onError(String code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", msg);
                }
            }

            @Override
            public void onSuccess() {
                // loadAd calls TTAdSdk.getAdManager, so the request waits until init reports
                // success.
                loadAd(context);
            }
        });

    }

    @Override
    public void render(Activity activity) {
        if (expressAd != null) {
            // Listeners are set before render so that the SDK's render success or failure
            // callbacks reach mImpressListener.
            bindAdListeners(expressAd, activity);
            expressAd.render();
        }
    }

    private void bindAdListeners(TTNativeExpressAd nativeExpressAd, Activity activity) {
        nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (mImpressListener != null) {
                    mImpressListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (mImpressListener != null) {
                    mImpressListener.onAdShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (mImpressListener != null) {
                    mImpressListener.onRenderFail(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (mImpressListener != null) {
                    // Width and height come straight from the SDK; the trailing argument is a
                    // fixed 0.
                    mImpressListener.onRenderSuccess(view, width, height, 0);
                }
            }
        });

        nativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Any dislike choice is reported as removal of the banner; showing or cancelling
                // the dislike dialog is ignored.
                if (mImpressListener != null) {
                    mImpressListener.onDislikeRemoved();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void loadAd(final Context context) {
        // Width is the screen width in pixels converted by Utils.px2dip, and height follows from
        // aspectRatio, so a 360-wide screen with the default ratio asks for 360 x 56.25.
        float expectExpressWidth = Utils.px2dip(Utils.res().getDisplayMetrics().widthPixels);
        float expectExpressHeight = expectExpressWidth * aspectRatio;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expectExpressWidth, expectExpressHeight)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(String.valueOf(code), message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() > 0) {
                    // The first ad of the list is kept and given a 30,000 ms slide interval before
                    // the load listener is told that data and cache are both ready.
                    expressAd = ads.get(0);
                    expressAd.setSlideIntervalTime(30 * 1000);
                    if (mLoadListener != null) {
                        mLoadListener.onAdDataLoaded();
                        mLoadListener.onAdCacheLoaded();
                    }
                    // Expiry is one hour (3,600,000 ms) past now on the elapsedRealtime clock; it
                    // is stamped after the listener callbacks above have returned.
                    expireTimestamp = SystemClock.elapsedRealtime() + 60 * 60 * 1000L;
                } else {
                    // A null or empty list is reported as error -1 instead of passing silently.
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("-1", "ad list is empty");
                    }
                }
            }
        });

    }
}
