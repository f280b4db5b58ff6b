/*
 * Adapts Pangle full-screen video ads to the CustomInterstitialAdapter contract.
 * loadCustomNetworkAd validates the ids, reads the optional is_video flag and initialises the SDK
 * through PangleSdkManager. On success, loadAd starts a preload whose results arrive in
 * loadListener. The ad becomes usable only once the SDK reports it cached, which is when
 * fullScreenAd is set. show attaches interactionListener and downloadListener to that ad, and
 * these translate SDK playback and download events into mImpressListener and mDownloadListener
 * calls.
 */
package com.minovik.common.admore.pangle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.helper.AdUtils;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.listener.CustomAdapterDownloadListener;

import java.util.Map;

public class PangleInterstitialAdapter extends CustomInterstitialAdapter {

    private final String className = getClass().getSimpleName();
    private TTFullScreenVideoAd fullScreenAd;
    public String placementId = "";
    /**
     * Set from the is_video extra; only the value 1 makes onAdShow also report a video start.
     */
    public int isVideo = 0;

    @Override
    public String getNetworkName() {
        return PangleSdkManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return PangleSdkManager.getInstance().getSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        return fullScreenAd != null && !isExpired();
    }

    @Override
    public long getExpireTimestamp() {
        if (fullScreenAd != null) {
            // Expiry comes from the SDK ad itself, converted by AdUtils.toElapsedRealtime; with no
            // ad the timestamp is 0.
            return AdUtils.toElapsedRealtime(fullScreenAd.getExpirationTimestamp());
        } else {
            return 0;
        }
    }

    @Override
    public void destroy() {
        if (fullScreenAd != null) {
            // The SDK listener is detached before the reference is dropped, so the ad no longer
            // calls back into this adapter.
            fullScreenAd.setFullScreenVideoAdInteractionListener(null);
            fullScreenAd = null;
        }

        interactionListener = null;
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> extra) {

        String appid = (String) extra.get("app_id");
        placementId = (String) extra.get("slot_id");

        // An empty id reports -1 and returns before is_video is read or the SDK is touched.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(placementId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "app_id or slot_id is empty!");
            }
            return;
        }

        if ((extra.containsKey("is_video"))) {
            // The value is parsed through toString, so both Integer and String extras work; a
            // non-numeric value throws NumberFormatException out of this method.
            isVideo = Integer.parseInt(extra.get("is_video").toString());
        }

        PangleSdkManager.getInstance().initSdk(context, extra, new AdnInitCallback() {
            @Override
            public void onError(String code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, msg);
                }
            }

            @Override
            public void onSuccess() {
                // Exceptions thrown while building or issuing the request become a -1 load error
                // carrying the exception message.
                try {
                    loadAd(context);
                } catch (Throwable th) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("-1", th.getMessage());
                    }
                }
            }
        });


    }

    @Override
    public void show(Activity activity) {
        // Without a cached ad or an activity, nothing is shown and no callback fires.
        if (fullScreenAd != null && activity != null) {
            // Listeners are attached at show time, not at load, so each show connects the current
            // interactionListener and downloadListener.
            fullScreenAd.setFullScreenVideoAdInteractionListener(interactionListener);
            fullScreenAd.setDownloadListener(downloadListener);
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * Turns the first onDownloadActive into a start event and later ones into updates; nothing in
     * this class resets it, so it stays true for the adapter's lifetime.
     */
    private boolean downloadStarted = false;

    public TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

        @Override
        public void onAdShow() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdShow();
            }

            // Video start is reported together with the show event, and only when isVideo is 1.
            if (isVideo == 1 && mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoStart();
            }

        }

        @Override
        public void onAdVideoBarClick() {
            // The SDK's video bar click is the only click signal forwarded.
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClicked();
            }

        }

        @Override
        public void onAdClose() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClose();
            }
        }

        /**
         * 视频播放完毕
         */
        @Override
        public void onVideoComplete() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoEnd();
            }
        }

        // Skipping is not forwarded; mImpressListener only hears about the later close.
        @Override
        public void onSkippedVideo() {
        }
    };

    /***
     * download listener
     */
    public TTAppDownloadListener downloadListener = new TTAppDownloadListener() {

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloadStarted) {
                // Download events are forwarded only when mDownloadListener is a
                // CustomAdapterDownloadListener; other listener types receive none of them.
                if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onDownloadStart(totalBytes, currBytes, fileName, appName);
                }
                downloadStarted = true;
            } else {
                if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onDownloadUpdate(totalBytes, currBytes, fileName, appName);
                }
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener) mDownloadListener).onDownloadPause(totalBytes, currBytes, fileName, appName);
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener) mDownloadListener).onDownloadFail(totalBytes, currBytes, fileName, appName);
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener) mDownloadListener).onDownloadFinish(totalBytes, fileName, appName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener) mDownloadListener).onInstalled(fileName, appName);
            }
        }
    };

    /**
     * The PreloadListener for getting full-screen video callback.The advertising SDK notifies the media through this interface.
     */
    public TTAdNative.FullScreenVideoAdListener loadListener = new TTAdNative.FullScreenVideoAdListener() {

        @Override
        public void onError(int code, String message) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), message);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // A load only signals that data is available; fullScreenAd is not set here, so
            // isAdReady stays false until the cached callback.
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }
        }

        // This no-argument variant does nothing; only the variant that receives the ad stores it.
        @Override
        public void onFullScreenVideoCached() {

        }

        /**
         * 视频缓存成功
         */
        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            // Storing the ad before notifying means isAdReady already holds when onAdCacheLoaded
            // runs; a listener exception is printed and swallowed, and the ad stays stored.
            fullScreenAd = ad;
            try {
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    };

    private void loadAd(Context context) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(1)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Results come back through the loadListener field instead of a new listener for each
        // request.
        mTTAdNative.loadFullScreenVideoAd(adSlot, loadListener);

    }

}
