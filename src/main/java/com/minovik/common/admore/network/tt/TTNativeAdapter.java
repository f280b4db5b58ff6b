/*
 * Loads a single Pangle native express ad for the mediation layer and renders it on request.
 * loadCustomNetworkAd checks the app and slot ids, records the layout and video extras, and
 * initializes the SDK through TTInitManager; on success, startLoad requests one screen-wide
 * express ad and stores the first result with a one-hour expiry. render must follow a successful
 * load: it binds interaction, video, dislike and, for download-type ads, download listeners, then
 * asks the SDK to render, after which results arrive through mImpressListener. destroy releases
 * the SDK ad and clears the reference, so isAdReady turns false.
 */
package com.minovik.common.admore.network.tt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.core.utils.Utils;

import java.util.List;
import java.util.Map;

public class TTNativeAdapter extends CustomNativeAdapter {
    private static final String TAG = "TTATNativeAdapter";

    /**
     * Set to elapsedRealtime plus one hour when an ad arrives and 0 before that, so it counts time
     * since boot, not wall-clock time.
     */
    private long mExpireTime;
    /**
     * Guards the first active-download log line; it lasts for the adapter's lifetime and is not
     * reset between downloads.
     */
    private boolean mHasShowDownloadActive = false;
    TTNativeExpressAd ttNativeExpressAd;
    TTAdNative ttAdNative;
    String currentSlotId;
    String layoutType;
    String isVideo;

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adPlatConfig, Map<String, Object> serviceExtras) {
        String appId = (String) serviceExtras.get("app_id");
        currentSlotId = (String) serviceExtras.get("slot_id");

        // Rejects the load with -1 before any SDK work when either id is missing or empty.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(currentSlotId)) {
            if (mLoadListener != null)
                mLoadListener.onAdLoadError("-1", "toutiao app_id or slot_id is empty!");
            return;
        }

        // The initial 1 is always overwritten: layout_type is copied when the key is present, even
        // if its value is null, and otherwise defaults to 0; a non-String value throws
        // ClassCastException.
        layoutType = "1";
        if (serviceExtras.containsKey("layout_type")) {
            layoutType = (String) serviceExtras.get("layout_type");
        } else {
            layoutType = "0";
        }

        if (serviceExtras.containsKey("is_video")) {
            isVideo = serviceExtras.get("is_video").toString();
        }
        TTInitManager.getInstance().initSDK(context, serviceExtras, new AdnInitCallback() {
            @Override
            public final void onSuccess() {
                // There is no try/catch here, so an exception from startLoad propagates to
                // whichever thread delivered the init result.
                startLoad(context);
            }

            @Override
            public void onError(String code, String msg) {
                if (mLoadListener != null) {
                    // The SDK's own error code is replaced by -1 here; only its message is passed
                    // through.
                    mLoadListener.onAdLoadError("-1", msg);
                }

            }
        });

    }

    @Override
    public void render(Activity activity) {
        // Does nothing when no ad is loaded; listeners are bound before render so that render
        // success or failure reaches mImpressListener.
        if (ttNativeExpressAd != null) {
            bindAdListener(ttNativeExpressAd, activity);
            ttNativeExpressAd.render();
        }
    }

    private void bindAdListener(TTNativeExpressAd ad, Activity activity) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (null != mImpressListener) {
                    mImpressListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (null != mImpressListener) {
                    mImpressListener.onAdShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (null != mImpressListener) {
                    mImpressListener.onRenderFail(code, msg);
                }

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (null != mImpressListener) {
                    mImpressListener.onRenderSuccess(view, width, height,0);
                }
            }
        });

        ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoAdStartPlay() {
                if (null != mImpressListener) {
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

                if (null != mImpressListener) {
                    // Reports progress as a whole percent, and a zero duration gives 0 instead of
                    // dividing by zero; for example, 15000 of 60000 ms gives 25.
                    mImpressListener.onAdVideoProgress(duration == 0 ? 0 : (int) (current * 100 / duration));
                }
            }

            @Override
            public void onVideoAdComplete() {

                if (null != mImpressListener) {
                    mImpressListener.onAdVideoEnd();
                }
            }

            @Override
            public void onVideoLoad() {

            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (null != mImpressListener) {
                    mImpressListener.onAdVideoError(errorCode, "extra code is " + extraCode);
                }
            }

            @Override
            public void onClickRetry() {
            }
        });

        // The dislike dialog is tied to the given activity; choosing a reason tells the listener
        // to remove the ad, while cancelling only logs.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                AdmoreLogWarp.d(TAG, "点击" + value);
                if (mImpressListener != null) {
                    mImpressListener.onDislikeRemoved();
                }
            }

            @Override
            public void onCancel() {
                AdmoreLogWarp.d(TAG, "点击取消");
            }

            @Override
            public void onShow() {

            }
        });
        // 4: download-type ad
        if (ad.getInteractionType() != 4) {
            //The advertisement is not a application type
            return;
        }
        //Set app download monitoring of ads
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                //Click to download
                AdmoreLogWarp.d(TAG, "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                // Only the first active event is logged; later progress events are ignored.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    //launch the download
                    AdmoreLogWarp.d(TAG, "下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                //Click to pause
                AdmoreLogWarp.d(TAG, "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {

                //Download failed，and Click to reload from the startpoint
                AdmoreLogWarp.d(TAG, "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {

                //installing，and click to run
                AdmoreLogWarp.d(TAG, "安装完成，点击图片打开");
            }

            @ Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                //Download completed , and click to install
                AdmoreLogWarp.d(TAG, "点击安装");
            }
        });
    }


    private void startLoad(Context context) {

        // The accepted width is the screen width through px2dip minus 20, so a result of 360 gives
        // 340; the height 0 leaves the height to the SDK.
        DisplayMetrics dm = Utils.res().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(currentSlotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(Utils.px2dip(dm.widthPixels) - 20, 0) //0: adaptive height
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        // step5:create TTAdNative
        ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // step6:send request
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                if (null != mLoadListener) {
                    mLoadListener.onAdLoadError(String.valueOf(code), message);
                }

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is kept, matching the request for one; a null or empty list is
                // reported as a load error with -1.
                if (ads != null && ads.size() > 0) {
                    ttNativeExpressAd = ads.get(0);
                    if (null != mLoadListener) {
                        // Data loaded and cache loaded are reported back to back, with no separate
                        // caching callback in this flow.
                        mLoadListener.onAdDataLoaded();
                        mLoadListener.onAdCacheLoaded();
                    }
                    // Expiry is one hour, 3,600,000 ms, after arrival on the elapsedRealtime
                    // clock; getExpireTimestamp returns this value.
                    mExpireTime = SystemClock.elapsedRealtime() + 60 * 60 * 1000;
                } else {
                    if (null != mLoadListener) {
                        mLoadListener.onAdLoadError("-1", "ad list is empty");
                    }
                }
            }
        });
    }

    @Override
    public String getNetworkName() {
        return TTInitManager.getInstance().getNetworkName();
    }


    @Override
    public long getExpireTimestamp() {
        return mExpireTime;
    }

    @Override
    public void destroy() {
        // The SDK ad is destroyed and the reference cleared, so isAdReady becomes false and render
        // does nothing.
        if (ttNativeExpressAd != null) {
            ttNativeExpressAd.destroy();
            ttNativeExpressAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return currentSlotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return TTInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // Ready means an ad from the last load is held and the inherited isExpired check passes.
        return ttNativeExpressAd != null && !isExpired();
    }
}
