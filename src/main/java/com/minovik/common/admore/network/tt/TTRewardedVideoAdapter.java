/*
 * Adapts a TT SDK rewarded video to the CustomRewardVideoAdapter contract. loadCustomNetworkAd
 * reads app_id and slot_id from serverExtra and has TTInitManager initialize the SDK. On success,
 * startLoad requests the ad with rewardVideoAdListener, which stores the returned TTRewardVideoAd
 * and reports progress to mLoadListener. show attaches the interaction and download listeners to
 * that stored ad and plays it, so it has effect only after a load has succeeded; those listeners
 * forward playback, reward and download events to mImpressionListener and mDownloadListener.
 * destroy drops the ad and nulls the load and interaction listener fields.
 */
package com.minovik.common.admore.network.tt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.listener.CustomAdapterDownloadListener;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.admore.util.Helper;

import java.util.Map;

public class TTRewardedVideoAdapter extends CustomRewardVideoAdapter {
    private static final String TAG = "TTAdapter";
    /**
     * Set only by onRewardVideoAdLoad, and null again after destroy; isAdReady, show and
     * getExpireTimestamp all depend on it.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Slot id from the latest loadCustomNetworkAd call, used as the AdSlot code id and returned by
     * getNetworkPlacementId; null if serverExtra had no slot_id.
     */
    String currentSlotId = "";

    /**
     * Once true it stays true for this instance, so later positive verifications do not call
     * onReward again.
     */
    boolean rewardVerified;

    private Map<String, Object> networkInfoMap;

    @Override
    public boolean isAdReady() {
        // Both conditions are needed: a loaded ad, and the inherited isExpired reporting false.
        return rewardVideoAd != null && !isExpired();
    }

    @Override
    public void show(Activity activity) {
        AdmoreLogWarp.d(TAG, "show");
        if (activity != null && rewardVideoAd != null) {
            // Listeners are attached when showing rather than when loading, so impression, reward
            // and download events only arrive for an ad that was actually shown.
            rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
            rewardVideoAd.setDownloadListener(downloadListener);
            rewardVideoAd.showRewardVideoAd(activity);
            AdmoreLogWarp.d(TAG, "show now "+activity.toString());
        } else {
            // Logs which precondition failed as two booleans, activity present then ad present; no
            // listener is told of this failure.
            AdmoreLogWarp.d(TAG, "show error "+(activity != null)+" "+(rewardVideoAd != null));
        }
    }

    @Override
    public String getNetworkName() {
        return TTInitManager.getInstance().getNetworkName();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        AdmoreLogWarp.d(TAG, "loadCustomNetworkAd");

        // Missing keys give null, which the empty check below rejects; a value that is not a
        // String makes these casts throw ClassCastException.
        String appId = (String) serverExtra.get("app_id");
        currentSlotId = (String) serverExtra.get("slot_id");

        // Fails with code -1 before touching the SDK when either id is null or empty.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(currentSlotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "app_id or slot_id is empty!");
            }

            return;
        }
        // Loading waits for SDK initialization; an init error passes its code and message
        // unchanged to mLoadListener.
        TTInitManager.getInstance().initSDK(context, serverExtra, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                startLoad(context);
                AdmoreLogWarp.d(TAG, "init success");
            }

            @Override
            public void onError(String code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, msg);
                }
            }
        });
    }

    private void startLoad(Context context) {
        // Only the code id varies between loads; the size, orientation, user id and media extra
        // are fixed values.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(currentSlotId)
                .setExpressViewAcceptedSize(500,500)
                .setUserID("tag123")
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();

        // The result arrives later, through rewardVideoAdListener, not as a return value.
        TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    @Override
    public void destroy() {
        // The interaction listener is detached from the ad before the reference is dropped.
        // downloadListener and currentSlotId are left as they are.
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
        rewardVideoAdListener = null;
        rewardAdInteractionListener = null;
    }

    /**
     * Translates SDK load results for mLoadListener: integer error codes become strings, a loaded
     * ad is stored and reported as data loaded, and the cached overload reports cache loaded.
     */
    TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), message);
            }
        }

        // The no-argument cached callback is ignored; only the overload that carries the ad
        // reports onAdCacheLoaded.
        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // Storing the ad is what makes isAdReady true and show possible; a later load replaces
            // it.
            rewardVideoAd = ad;

            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }
        }
    };

    /**
     * Maps each playback callback to one mImpressionListener call, except skip, which is only
     * logged.
     */
    TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            AdmoreLogWarp.d(TAG, "interaction ad show");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayStart();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            AdmoreLogWarp.d(TAG, "interaction ad vdieo bar click");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayClicked();
            }
        }

        @Override
        public void onAdClose() {
            AdmoreLogWarp.d(TAG, "interaction ad close");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            AdmoreLogWarp.d(TAG, "interaction ad complete");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayEnd();
            }
        }

        @Override
        public void onVideoError() {
            AdmoreLogWarp.d(TAG, "interaction ad error");
            if (mImpressionListener != null) {
                // The SDK callback carries no code, so a fixed -1 and message are forwarded.
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "Callback VideoError");
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            AdmoreLogWarp.d(TAG, "interaction ad reward verify "+rewardVerify);
            // Pays only on a positive verification and only once. If mImpressionListener is null
            // the flag stays false, so a later verification with a listener present can still
            // reward.
            if (rewardVerify && !rewardVerified) {
                if (mImpressionListener != null) {
                    rewardVerified = true;
                    mImpressionListener.onReward();
                }
            }
        }

        @Override
        public void onSkippedVideo() {
            AdmoreLogWarp.d(TAG, "interaction ad skip");
        }
    };

    /**
     * Splits onDownloadActive into one start event followed by update events; it is not reset, so
     * a second download on this instance reports only updates.
     */
    private boolean downloadStarted = false;

    TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloadStarted) {
                downloadStarted = true;
                // Every download callback is forwarded only when mDownloadListener is a
                // CustomAdapterDownloadListener; other listener types receive no download events.
                if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener)mDownloadListener).onDownloadStart(totalBytes, currBytes, fileName, appName);
                }
            } else {
                if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener)mDownloadListener).onDownloadUpdate(totalBytes, currBytes, fileName, appName);
                }
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener)mDownloadListener).onDownloadPause(totalBytes, currBytes, fileName, appName);
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener)mDownloadListener).onDownloadFail(totalBytes, currBytes, fileName, appName);
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener)mDownloadListener).onDownloadFinish(totalBytes, fileName, appName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener)mDownloadListener).onInstalled(fileName, appName);
            }
        }
    };

    @Override
    public String getNetworkPlacementId() {
        return currentSlotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return TTInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public long getExpireTimestamp() {
        if (rewardVideoAd != null) {
            // Helper moves the SDK expiration onto the elapsedRealtime clock, treating it as
            // wall-clock milliseconds; 0 is returned while no ad is loaded.
            return Helper.toClockTimestamp(rewardVideoAd.getExpirationTimestamp());
        }
        return 0L;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return networkInfoMap;
    }
}
