/*
 * Loads and shows a GDT reward video for the mediation layer. loadCustomNetworkAd records the slot
 * and the mute flag, checks the extras and has GdtSdkManager initialise the SDK. After that,
 * loadAd builds a RewardVideoAD, attaches server-side verification options and starts the load.
 * The SDK listener drives two flags: cached marks a downloaded video that has not yet been shown,
 * closed or failed, and playPending decides whether an error is a load error or a play failure.
 * isAdReady combines cached with the SDK's validity, and getExpireTimestamp takes expiry from the
 * ad's own state rather than from a clock.
 */
package com.minovik.common.admore.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdExtraDataHelper;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardVideoAdapter extends CustomRewardVideoAdapter {
    private static final String TAG = "GDTAdapter";
    /**
     * Holds the raw slot_id string, set on every load even when validation then fails.
     */
    public String slotId;
    /**
     * True from onVideoCached until show, reward, close, error or destroy; isAdReady requires it.
     */
    private boolean cached;
    /**
     * Set on the first onVideoCached and not cleared anywhere in this class, so after that every
     * onError goes to the impression listener.
     */
    private boolean playPending;
    public RewardVideoAD rewardVideoAd;
    private boolean videoMuted;

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        String appId = (String) serverExtra.get("app_id");
        // Assigned before the empty check, so getNetworkPlacementId returns it even for a rejected
        // load.
        slotId = (String) serverExtra.get("slot_id");
        videoMuted = adSourceConf != null && adSourceConf.isVideoMuted();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GTD appid or slotId is empty.");
            }
            return;
        }
        // loadAd runs only after initialisation succeeds; init errors go straight to
        // mLoadListener.
        GdtSdkManager.getInstance().initSdk(context, serverExtra, new AdnInitCallback() {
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

    @Override
    public void show(Activity activity) {
        // With no ad, the failure is reported on the impression side, not as a load error.
        if (rewardVideoAd != null) {
            if (activity != null) {
                rewardVideoAd.showAD(activity);
            } else {
                // Without an Activity, the SDK's no-argument showAD is used.
                rewardVideoAd.showAD();
            }
        } else {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "rewardVideoAd is null");
            }
        }
    }

    private void loadAd(Context context) {
        // The ad is built with the application context rather than the given one; the last
        // argument, !videoMuted, turns sound on unless muted.
        rewardVideoAd = new RewardVideoAD(context.getApplicationContext(), slotId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Ad data has arrived, but the video may still be downloading until onVideoCached.
                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                }
            }

            @Override
            public void onVideoCached() {
                cached = true;
                // From here on, errors count as play failures: an onError after caching calls
                // onRewardedVideoAdPlayFailed instead of onAdLoadError.
                playPending = true;
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onADShow() {
                // Clearing cached makes isAdReady false once the ad is on screen, so the same ad
                // is not offered again.
                cached = false;
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                cached = false;
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onADClick() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onVideoComplete() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
            }

            @Override
            public void onADClose() {
                cached = false;
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onError(AdError adError) {
                cached = false;
                // Before any video has been cached, an error is reported through mLoadListener,
                // with the integer code turned into text.
                if (playPending) {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayFailed("" + adError.getErrorCode(), adError.getErrorMsg());
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("" + adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
            }
        }, !videoMuted);

        // Any Throwable while building or applying the verification options is printed, and the
        // load still goes ahead.
        try {
            // The user id comes from AMSDK, and the custom data is looked up by this adapter's
            // placementId.
            ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder().setUserId(AMSDK.getUserId());
            builder.setCustomData(AdExtraDataHelper.getInstance().getCustomData(placementId));
            ServerSideVerificationOptions options = builder.build();
            rewardVideoAd.setServerSideVerificationOptions(options);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Extra user data is applied just before loadAD starts the request.
        GdtExtraData.applyExtraUserData();
        rewardVideoAd.loadAD();
    }

    @Override
    public void destroy() {
        // Clears both the ad and cached; playPending keeps its value.
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
            cached = false;
        }
    }

    @Override
    public long getExpireTimestamp() {
        // Long.MAX_VALUE while the ad exists, has not been shown and is still valid per the SDK,
        // otherwise 0; for example, once hasShown() is true the value drops to 0.
        return rewardVideoAd != null && !rewardVideoAd.hasShown() && rewardVideoAd.isValid() ? Long.MAX_VALUE : 0;
    }

    @Override
    public String getNetworkName() {
        return GdtSdkManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return GdtSdkManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // Needs an ad, a cached video, the SDK's isValid() and the inherited expiry check; destroy
        // or any callback that clears cached makes this false.
        boolean isReady = rewardVideoAd != null;
        if (isReady) {
            isReady = cached && rewardVideoAd.isValid() && !isExpired();
        }
        return isReady;
    }

}
