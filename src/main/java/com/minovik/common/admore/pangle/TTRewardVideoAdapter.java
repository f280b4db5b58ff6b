/*
 * Loads and shows one rewarded video ad through the ad SDK, forwarding SDK callbacks to the load,
 * impression and download listeners inherited from CustomRewardVideoAdapter. loadCustomNetworkAd
 * checks the server config, has PangleSdkManager initialise the SDK, and then requests the ad with
 * rewardVideoAdListener, which stores the returned ad. show must come after that: it attaches
 * rewardAdInteractionListener and downloadListener to the stored ad before playing it in the given
 * activity. The three SDK listeners are instance fields built with the adapter, and they read the
 * inherited listener fields only when a callback fires.
 */
package com.minovik.common.admore.pangle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.helper.AdUtils;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.listener.CustomAdapterDownloadListener;

import java.util.Map;

public class TTRewardVideoAdapter extends CustomRewardVideoAdapter {
    private static final String TAG = "TTAdapter";
    private TTRewardVideoAd rewardVideoAd;
    private String slotId = "";
    /**
     * Set on the first verified reward, so onReward fires at most once for this adapter instance.
     * Nothing in this class resets it.
     */
    private boolean rewardVerified;

    @Override
    public void destroy() {
        if (rewardVideoAd != null) {
            // Detaches the interaction listener from the ad before dropping it, then clears both
            // listener fields.
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
        rewardVideoAdListener = null;
        rewardAdInteractionListener = null;
    }

    @Override
    public long getExpireTimestamp() {
        // Uses the ad's own expiration time from the SDK, converted by AdUtils.toElapsedRealtime,
        // or 0 when no ad is held.
        if (rewardVideoAd != null) {

            return AdUtils.toElapsedRealtime(rewardVideoAd.getExpirationTimestamp());
        }
        return 0;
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
        return rewardVideoAd != null && !isExpired();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        String newAppId = (String) serverExtra.get("app_id");
        slotId = (String) serverExtra.get("slot_id");

        // An empty or missing app_id or slot_id ends the load with code -1 before any SDK work.
        // The init error path below passes the SDK's own code through.
        if (TextUtils.isEmpty(newAppId) || TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "app_id or slot_id is empty!");
            }
            return;
        }

        PangleSdkManager.getInstance().initSdk(context, serverExtra, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                loadAd(context);
            }

            @Override
            public void onError(String code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, message);
                }
            }
        });

    }

    private void loadAd(Context context) {
        // Every request carries an express size of 500 x 500, vertical orientation, and fixed user
        // id and media extra strings.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID("tag123")
                .setMediaExtra("media_extra") //extra
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Load results arrive at rewardVideoAdListener, which stores the ad for show.
        mTTAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    @Override
    public void show(Activity activity) {
        // A missing activity, or an ad not yet loaded or already dropped by destroy, is reported
        // as a play failure with code -1, and nothing is shown.
        if (activity == null || rewardVideoAd == null) {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "activity or rewardVideoAd is null");
            }
            return;
        }
        // Listeners are attached just before showRewardVideoAd, so playback and download callbacks
        // reach this adapter.
        rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
        rewardVideoAd.setDownloadListener(downloadListener);
        rewardVideoAd.showRewardVideoAd(activity);
    }

    public TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        @Override
        public void onAdShow() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayStart();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayClicked();
            }
        }

        @Override
        public void onAdClose() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayEnd();
            }
        }

        @Override
        public void onVideoError() {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "Callback VideoError");
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String msg) {
            // Needs a verified reward and a non-null listener. If the listener is null, the flag
            // stays false, so a later verified callback can still deliver the reward.
            if (rewardVerify && !rewardVerified && mImpressionListener != null) {
                rewardVerified = true;
                mImpressionListener.onReward();
            }
        }


        @Override
        public void onSkippedVideo() {

        }
    };

    public TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), message);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // Storing the ad makes isAdReady true. Cache completion is reported separately,
            // through onRewardVideoCached with the ad argument.
            rewardVideoAd = ad;
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }
        }

        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
        }
    };
    /**
     * Tells the first active-download callback apart from later ones.
     */
    private boolean downloading = false;
    public TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The first active callback is forwarded as onDownloadStart and every later one as
            // onDownloadUpdate. The flag is never cleared here, so progress after a pause or
            // failure keeps arriving as updates.
            if (!downloading) {
                downloading = true;
                // Download events reach mDownloadListener only when it is a
                // CustomAdapterDownloadListener; otherwise they are dropped.
                if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                    ((CustomAdapterDownloadListener) mDownloadListener).onDownloadStart(totalBytes, currBytes, fileName, appName);
                }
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
            // Install completion carries no byte counts, only the file and app names.
            if (mDownloadListener != null && mDownloadListener instanceof CustomAdapterDownloadListener) {
                ((CustomAdapterDownloadListener) mDownloadListener).onInstalled(fileName, appName);
            }
        }
    };
}
