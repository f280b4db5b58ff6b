/*
 * Loads one native express ad through the ad SDK and forwards its load, render, interaction and
 * video events to the listeners inherited from CustomNativeAdapter. A load starts in
 * loadCustomNetworkAd, which checks the server config, waits for PangleSdkManager to initialise
 * the SDK and then requests the ad. The first ad returned is kept in expressAd. render must come
 * after a successful load: it binds the event listeners to that ad and starts rendering, and does
 * nothing while expressAd is null. destroy releases the ad, after which isAdReady reports false.
 */
package com.minovik.common.admore.pangle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.core.utils.Utils;

import java.util.List;
import java.util.Map;

public class TTNativeAdapter extends CustomNativeAdapter {
    private static final String TAG = "TTATNativeAdapter";
    /**
     * Placement id read from the server config's slot_id during load, also returned as the network
     * placement id.
     */
    public String slotId;
    /**
     * Holds the server config's layout_type after a load, or "0" when that key is absent.
     */
    public String layoutType;
    public String isVideo;
    public TTNativeExpressAd expressAd;
    public TTAdNative adNative;
    /**
     * Expiry time on the SystemClock.elapsedRealtime clock, set one hour after a successful load
     * and 0 until then.
     */
    private long expireTimestamp;
    private boolean downloading = false;

    @Override
    public void destroy() {
        // The null check means a second destroy, or a destroy before any load, has no effect.
        // Clearing the field makes isAdReady return false afterwards.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public String getNetworkName() {
        return PangleSdkManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return PangleSdkManager.getInstance().getSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        // Ready only when an ad was loaded and not destroyed, and the inherited isExpired does not
        // report it expired.
        return expressAd != null && !isExpired();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        // Both ids are required, and a value that is not a String fails the cast with
        // ClassCastException. If either one is missing or empty, the load ends with error code -1
        // and the SDK is never called.
        String newAppId = (String) serverExtra.get("app_id");
        slotId = (String) serverExtra.get("slot_id");
        if (TextUtils.isEmpty(newAppId) || TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "toutiao app_id or slot_id is empty!");
            }
            return;
        }
        layoutType = "1";
        // A config without layout_type gets "0".
        if (serverExtra.containsKey("layout_type")) {
            layoutType = (String) serverExtra.get("layout_type");
        } else {
            layoutType = "0";
        }
        if (serverExtra.containsKey("is_video")) {
            // toString accepts any value type here, unlike the String casts used for the ids.
            isVideo = serverExtra.get("is_video").toString();
        }

        // The ad request is made only from the init success callback, so it never runs before the
        // SDK is ready. Init errors are reported with code -1 and the SDK's message, dropping the
        // SDK's own code.
        PangleSdkManager.getInstance().initSdk(context, serverExtra, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                loadNativeExpressAd(context);
            }

            @Override
            public void onError(String code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", message);
                }
            }
        });

    }

    @Override
    public void render(Activity activity) {
        // Before a load succeeds, or after destroy, render does nothing and no listener is
        // notified.
        if (expressAd != null) {
            // Listeners are bound before render() starts, so the render callbacks reach the
            // listener set here.
            bindAdListeners(expressAd, activity);
            expressAd.render();
        }

    }

    /**
     * Routes the ad's interaction, video and dislike callbacks, plus app-download callbacks for
     * download ads, to mImpressListener. Each forward is skipped when that listener is null.
     */
    private void bindAdListeners(TTNativeExpressAd expressAd, Activity activity) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
            public void onRenderSuccess(View view, float width, float height) {
                if (mImpressListener != null) {
                    mImpressListener.onRenderSuccess(view, width, height, 0);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (mImpressListener != null) {
                    // The SDK's (msg, code) arguments are passed on in (code, msg) order.
                    mImpressListener.onRenderFail(code, msg);
                }
            }
        });
        /**
         * Video event listeners
         */
        expressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {

            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (mImpressListener != null) {
                    // The listener takes no separate extra code, so extraCode is folded into the
                    // message text.
                    mImpressListener.onAdVideoError(errorCode, "extra code is " + extraCode);
                }
            }

            @Override
            public void onVideoAdStartPlay() {
                if (mImpressListener != null) {
                    mImpressListener.onAdVideoStart();
                }
            }

            @Override
            public void onVideoAdPaused() {
            }

            @Override
            public void onVideoAdContinuePlay() {
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (mImpressListener != null) {
                    // Converts progress to a whole percentage: current 1500 of duration 6000 gives
                    // 1500 * 100 / 6000 = 25. A zero duration gives 0, which avoids the
                    // ArithmeticException that long division by zero would throw.
                    mImpressListener.onAdVideoProgress(duration == 0 ? 0 : (int) (current * 100 / duration));
                }
            }

            @Override
            public void onVideoAdComplete() {
                if (mImpressListener != null) {
                    mImpressListener.onAdVideoEnd();
                }
            }

            @Override
            public void onClickRetry() {

            }
        });

        // Any reason picked in the dislike dialog tells the listener to remove the ad. The show
        // and cancel callbacks are ignored.
        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {

                if (mImpressListener != null) {
                    mImpressListener.onDislikeRemoved();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // The download listener is attached only to ads whose interaction type is download. For
        // other ads the method ends here, with the other three listeners already set.
        if (expressAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        expressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloading) {
                    downloading = true;
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    private void loadNativeExpressAd(Context context) {
        // The accepted width is the screen width in dp minus 20, so a screen that converts to 360
        // dp gives 340. Height is passed as 0.
        DisplayMetrics dm = Utils.res().getDisplayMetrics();
        final float expressViewWidth = Utils.px2dip(dm.widthPixels) - 20;
        float expressViewHeight = 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true) // 是否支持DeepLink
                .setAdCount(1) // 请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // A new TTAdNative is created for each load and kept in adNative.
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(String.valueOf(code), message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad in the list is kept. A null or empty list is reported as error
                // -1 and leaves expressAd unchanged.
                if (ads != null && ads.size() > 0) {
                    expressAd = ads.get(0);
                    if (mLoadListener != null) {
                        mLoadListener.onAdDataLoaded();
                        // Data-loaded and cache-loaded are reported together, right after the ad
                        // is stored.
                        mLoadListener.onAdCacheLoaded();
                    }
                    // 3600 * 1000 ms is one hour after load, measured on elapsedRealtime, which
                    // counts from boot and ignores wall-clock changes.
                    expireTimestamp = SystemClock.elapsedRealtime() + 3600 * 1000;
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("-1", "ad list is empty");
                    }
                }
            }
        });
    }
}
