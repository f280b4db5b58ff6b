/*
 * Adapts the KsAdSDK rewarded video to the mediation adapter contract. loadCustomNetworkAd checks
 * app_id and slot_id, parses the slot id, records the mute and orientation settings, and asks
 * KSInitManager to initialize before startLoad requests one ad. Load outcomes go to mLoadListener,
 * and the first returned ad is kept in rewardVideoAd with a deadline one hour after load. show
 * attaches an interaction listener that forwards playback, reward, click and close events to
 * mImpressionListener, then plays the ad with the stored orientation and sound settings. destroy
 * detaches that listener and drops the ad, so isAdReady then reports false.
 */
package com.minovik.common.admore.network.ks;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.RewardS2SInfoHelper;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KSRewardedVideoAdapter extends CustomRewardVideoAdapter {
    KsRewardVideoAd rewardVideoAd;

    /**
     * Slot id parsed from slot_id. It stays 0 until a parse succeeds, and it both builds the
     * KsScene and is reported as the placement id.
     */
    long currentSlotId;

    /**
     * Captured in loadCustomNetworkAd and read only when show builds the play config; false when
     * no config is given.
     */
    boolean videoMuted;
    /**
     * Read in startLoad for the scene orientation and again in show for the landscape flag; false
     * when no config is given.
     */
    private boolean isHorizontal;
    /**
     * Deadline on the boot-relative elapsedRealtime clock, set when an ad arrives; 0 before the
     * first successful load.
     */
    private long mExpireTime;
    private static final String TAG = "KSAdapter";

    @Override
    public void loadCustomNetworkAd(Context context, final AdSourceConf config, Map<String, Object> serverExtra) {
        AdmoreLogWarp.d(TAG, "loadCustomNetworkAd");
        String appId = (String) serverExtra.get("app_id");
        String slotId = (String) serverExtra.get("slot_id");

        // Both ids are required. If either is null or empty, the load fails at once with code -1
        // and no SDK init is attempted.
        if ((!TextUtils.isEmpty(appId)) && !TextUtils.isEmpty(slotId)) {
            // A slot_id that is not a decimal long is reported as a load error.
            try {
                currentSlotId = Long.parseLong(slotId);
            } catch (NumberFormatException e) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "kuaishou slot_id is not a number.");
                }
                return;
            }
            // These values are stored before the asynchronous init, so startLoad and show read the
            // settings of this load request.
            videoMuted = config != null && config.isVideoMuted();
            isHorizontal = config != null && config.isHorizontal();
            // Loading starts only from the init success callback. An init error is passed to the
            // load listener with its code and message unchanged.
            KSInitManager.getInstance().initSDK(context.getApplicationContext(), serverExtra, new AdnInitCallback() {
                @Override
                public void onSuccess() {
                    startLoad();
                }

                @Override
                public void onError(String code, String msg) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(code, msg);
                    }
                }
            });
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou app_id or slot_id is empty.");
            }
        }
    }

    /**
     * Runs after SDK init. It must follow loadCustomNetworkAd because it reads currentSlotId and
     * isHorizontal, which are set there.
     */
    private void startLoad() {
        // The reward callback extra data carries the app user id and the server-to-server info
        // registered for this adapter's placementId.
        HashMap<String, String> jsonObject = new HashMap<>();
        jsonObject.put("thirdUserId", AMSDK.getUserId());
        jsonObject.put("extraData", RewardS2SInfoHelper.get().getS2SInfoByPlacementId(placementId));

        // Requests exactly one ad for the parsed slot id.
        KsScene scene = new KsScene.Builder(currentSlotId)
                .adNum(1)
                // 2: 横屏, 1: 竖屏
                .screenOrientation(isHorizontal ? 2 : 1)
                .rewardCallbackExtraData(jsonObject)

                .build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(String.valueOf(code), msg);
                }
            }

            // The request having returned is reported as data loaded. The ad only counts as cached
            // later, in onRewardVideoAdLoad.
            @Override
            public void onRequestResult(int adNumber) {
                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                }
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                // A null or empty list is reported as a load error.
                if (adList != null && adList.size() > 0) {

                    // Only the first ad is kept, which matches the single-ad request.
                    rewardVideoAd = adList.get(0);
                    // 60 * 60 * 1000 = 3,600,000 ms, so the ad expires one hour after it loaded,
                    // measured on the boot-relative clock rather than wall time.
                    mExpireTime = SystemClock.elapsedRealtime() + 60 * 60 * 1000;
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                } else if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "kuaishou ad list is empty.");
                }
            }
        });

    }

    @Override
    public long getExpireTimestamp() {
        return mExpireTime;
    }

    @Override
    public void destroy() {
        // Clearing the interaction listener stops further events from reaching
        // mImpressionListener. A second call finds the ad null and does nothing.
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }

    }

    @Override
    public String getNetworkPlacementId() {
        try {
            // Returns the slot id in decimal, or "0" if no slot id has been parsed yet.
            return String.valueOf(currentSlotId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getNetworkSDKVersion() {
        return KSInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return KSInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean isAdReady() {
        // Ready needs a loaded ad, the SDK's own enable check and an unexpired deadline; it is
        // false after destroy.
        return rewardVideoAd != null && rewardVideoAd.isAdEnable() && !isExpired();
    }

    @Override
    public void show(Activity activity) {
        AdmoreLogWarp.d(TAG, "show");
        // With no loaded ad or no activity, show returns without notifying any listener.
        if (rewardVideoAd != null && activity != null) {
            try {
                // The listener is attached before showRewardVideoAd, so events raised once
                // playback starts reach mImpressionListener.
                rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    /**
                     * 视频播放开始回调
                     */
                    @Override
                    public void onVideoPlayStart() {

                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayStart();
                        }

                    }

                    /**
                     * 视频播放结束回调
                     */
                    @Override
                    public void onVideoPlayEnd() {

                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayEnd();
                        }
                    }

                    /**
                     * 视频播放出错回调
                     * @param what 错误码
                     * @param extra 错误扩展码
                     */
                    @Override
                    public void onVideoPlayError(int what, int extra) {
                        // Both SDK codes are kept. For example, what 1 and extra 5 give the code
                        // "1" and the message "code is 1, extra is 5".
                        if (mImpressionListener != null)
                            mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(what), "code is " + what + ", extra is " + extra);
                    }

                    /**
                     * 视频跳过回调，此处不做处理
                     */
                    @Override
                    public void onVideoSkipToEnd(long playDuration) {

                    }

                    /**
                     * 奖励获取回调
                     */
                    @Override
                    public void onRewardVerify() {

                        // This is the only path that reports a reward to the impression listener.
                        if (mImpressionListener != null)
                            mImpressionListener.onReward();
                    }

                    /**
                     * 分阶段奖励回调，此处不做处理
                     */
                    @Override
                    public void onRewardStepVerify(int taskType, int currentTaskStatus) {

                    }

                    /**
                     * 广告点击回调
                     */
                    @Override
                    public void onAdClicked() {

                        if (mImpressionListener != null)
                            mImpressionListener.onRewardedVideoAdPlayClicked();
                    }

                    /**
                     * 广告关闭回调
                     */
                    @Override
                    public void onPageDismiss() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdClosed();
                        }
                    }
                });
                // Landscape follows isHorizontal, and sound is enabled exactly when the load
                // config did not ask for mute.
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(isHorizontal).videoSoundEnable(!videoMuted).build();
                rewardVideoAd.showRewardVideoAd(activity, config);

            } catch (Exception e) {
                // A show exception is reported to the impression listener as a play failure.
                e.printStackTrace();
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayFailed("-1", e.getMessage());
                }
            }

        }
    }

}
