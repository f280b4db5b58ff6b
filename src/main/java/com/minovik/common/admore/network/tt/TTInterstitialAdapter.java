/*
 * Loads and shows a Pangle full-screen video ad as an interstitial for the mediation layer.
 * loadCustomNetworkAd checks the app and slot ids, initializes the SDK through the shared
 * TTInitManager and, on success, requests the ad in startLoad; results come back through
 * adListener, which reports that data has loaded and later stores the ad once it is cached. show
 * attaches the interaction and download listeners and displays the stored ad, turning SDK events
 * into interstitial impression and download callbacks. isAdReady needs the cached ad to be present
 * and unexpired, and destroy detaches the listener and drops the ad.
 */
package com.minovik.common.admore.network.tt;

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
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.listener.CustomAdapterDownloadListener;
import com.minovik.common.admore.util.Helper;

import java.util.Map;

public class TTInterstitialAdapter extends CustomInterstitialAdapter {
    private final String TAG = getClass().getSimpleName();
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Set from slot_id on each load and reused by startLoad and getNetworkPlacementId; it can be
     * null if the extras lack slot_id.
     */
    String currentSlotId = "";
    /**
     * Only the value 1 makes onAdShow also report a video start.
     */
    int isVideo = 0; //0: Image  1: video

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adPlatConfig, Map<String, Object> serviceExtras) {
        String appId = (String) serviceExtras.get("app_id");
        currentSlotId = (String) serviceExtras.get("slot_id");

        // Both ids must be present before the SDK is touched; if either is missing, the load fails
        // with -1 and no init is attempted.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(currentSlotId)) {
            if (mLoadListener != null)
                mLoadListener.onAdLoadError("-1", "app_id or slot_id is empty!");
            return;
        }

        if (serviceExtras.containsKey("is_video")) {
            // Parsed through toString, so both numeric and string extras work; a non-numeric value
            // throws NumberFormatException out of the load call.
            isVideo = Integer.parseInt(serviceExtras.get("is_video").toString());
        }

        TTInitManager.getInstance().initSDK(context, serviceExtras, new AdnInitCallback() {
            @Override
            public final void onSuccess() {
                // onSuccess may run on the main thread or, if the SDK was already initialized, on
                // the caller's thread; the catch turns a failure in startLoad into a load error
                // instead of an exception on that thread.
                try {
                    startLoad(context);
                } catch (Throwable throwable) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("-1", throwable.getMessage());
                    }
                }

            }

            @Override
            public void onError(String code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, msg);
                }

            }
        });
    }


    /**
     * Builds a preload request for the current slot with a 500 by 500 express size and deep links
     * enabled, and sends it with the shared adListener, so the outcome arrives asynchronously
     * rather than as a return value.
     */
    private void startLoad(Context context) {
        //step4:AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(currentSlotId)
                .setExpressViewAcceptedSize(500, 500)//express ad size
                //supportDeepLink
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(1)
                .build();

        //step5:create TTAdNative object
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);

        //step6:send request
        adNativeLoader.loadFullScreenVideoAd(adSlot, adListener);//callback for request

    }


    @Override
    public void destroy() {

        // Clearing the interaction listener before dropping the reference stops the SDK ad from
        // calling back into this adapter after destruction.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
            fullScreenVideoAd = null;
        }
        fullScreenVideoAdInteractionListener = null;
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
    public String getNetworkName() {
        return TTInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean isAdReady() {
        // Ready only after onFullScreenVideoCached has stored the ad, not after
        // onFullScreenVideoAdLoad, and only while isExpired reports false.
        return fullScreenVideoAd != null && !isExpired();
    }

    @Override
    public long getExpireTimestamp() {
        // The SDK's expiration value is converted by Helper.toClockTimestamp; with no cached ad, 0
        // is returned.
        if (fullScreenVideoAd != null)
            return Helper.toClockTimestamp(fullScreenVideoAd.getExpirationTimestamp());
        return 0;
    }

    TTAdNative.FullScreenVideoAdListener adListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public final void onError(int code, String message) {

            // Exceptions from the mediation listener are caught and printed so they do not
            // propagate back into the SDK.
            try {
                if (null != mLoadListener) {
                    mLoadListener.onAdLoadError(String.valueOf(code), message);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        @Override
        public final void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            try {
                if (null != mLoadListener) {
                    // Only signals that ad data has arrived; the ad object is not kept here, so
                    // the adapter is not yet ready to show.
                    mLoadListener.onAdDataLoaded();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        // The no-argument cached variant is left empty; the overload below, which receives the ad,
        // is the one that stores it.
        @Override
        public final void onFullScreenVideoCached() {
        }

        @Override
        public final void onFullScreenVideoCached(TTFullScreenVideoAd tTFullScreenVideoAd) {
            // Storing the ad here is what makes isAdReady true and lets show display it.
            fullScreenVideoAd = tTFullScreenVideoAd;

            try {
                if (null != mLoadListener) {
                    mLoadListener.onAdCacheLoaded();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

    };

    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

        @Override
        public final void onAdShow() {
            if (null != mImpressListener) {
                mImpressListener.onInterstitialAdShow();
            }
            // The video start event follows the show event only when the load's is_video extra was
            // 1; image interstitials report only the show.
            if (isVideo == 1) {
                if (null != mImpressListener) {
                    mImpressListener.onInterstitialAdVideoStart();
                }
            }
        }

        // The SDK's video bar click is reported as the interstitial click.
        @Override
        public final void onAdVideoBarClick() {
            if (null != mImpressListener) {
                mImpressListener.onInterstitialAdClicked();
            }
        }

        @Override
        public final void onAdClose() {
            if (null != mImpressListener) {
                mImpressListener.onInterstitialAdClose();
            }
        }

        @Override
        public final void onVideoComplete() {
            if (null != mImpressListener) {
                mImpressListener.onInterstitialAdVideoEnd();
            }

        }

        @Override
        public final void onSkippedVideo() {
        }

    };

    /**
     * Records whether the first active-download event has been seen; nothing in this class resets
     * it, so a second download through the same adapter reports only updates.
     */
    private boolean isStarted = false;

    TTAppDownloadListener appDownloadListener = new TTAppDownloadListener() {
        @Override
        public final void onIdle() {
        }

        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The first active event becomes onDownloadStart and each later one onDownloadUpdate,
            // forwarded only to a CustomAdapterDownloadListener; the flag flips even with no
            // listener, so a listener attached mid-download never gets the start.
            if (!isStarted) {
                if (null != mDownloadListener) {
                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadStart(totalBytes, currBytes, fileName, appName);
                    }
                }
                isStarted = true;
            } else {
                if (null != mDownloadListener) {
                    if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                        ((CustomAdapterDownloadListener) mDownloadListener).onDownloadUpdate(totalBytes, currBytes, fileName, appName);
                    }
                }
            }

        }

        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (null != mDownloadListener) {
                if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onDownloadPause(totalBytes, currBytes, fileName, appName);
                }
            }
        }

        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            if (null != mDownloadListener) {
                if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onDownloadFail(totalBytes, currBytes, fileName, appName);
                }
            }
        }

        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (null != mDownloadListener) {
                if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onDownloadFinish(totalBytes, fileName, appName);
                }
            }
        }

        @Override
        public final void onInstalled(String fileName, String appName) {

            if (null != mDownloadListener) {
                if (mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onInstalled(fileName, appName);
                }
            }
        }
    };

    @Override
    public void show(Activity activity) {
        try {
            // Without a cached ad or an activity, nothing happens and no callback is raised;
            // listeners are attached right before display so that this showing's events reach
            // them.
            if (fullScreenVideoAd != null && activity != null) {
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);
                fullScreenVideoAd.setDownloadListener(appDownloadListener);
                fullScreenVideoAd.showFullScreenVideoAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
