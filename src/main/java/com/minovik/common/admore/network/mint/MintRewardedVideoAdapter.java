/*
 * Adapts the MBridge rewarded video handler to the mediation adapter contract. loadCustomNetworkAd
 * checks app_id, slot_id and unit_id, records the mute flag and asks MintInitManager to
 * initialize; the init success callback runs startLoad, which builds a fresh handler and starts
 * loading. The shared rewardVideoListener turns handler events into load-listener calls (data
 * loaded, cached, error) and impression-listener calls (start, click, end, reward, close, play
 * failure). It also sets the expiry deadline once the video is cached. show plays only when
 * isAdReady holds, and destroy detaches the listener and drops the handler.
 */
package com.minovik.common.admore.network.mint;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;

import java.util.Map;

public class MintRewardedVideoAdapter extends CustomRewardVideoAdapter {
    private MBRewardVideoHandler mMBRewardVideoHandler;
    private static final String TAG = "MintAdapter";

    /**
     * The slot and unit ids are read straight from serverExtras on each load and become null if
     * the keys are missing. getNetworkPlacementId returns the slot id.
     */
    String currentSlotId = "";
    String currentUnitId = "";

    /**
     * Deadline on the elapsedRealtime clock, set in onVideoLoadSuccess; 0 until a video has been
     * cached.
     */
    private long mExpireTime;
    private Map<String, Object> networkInfoMap;

    private boolean videoMuted;

    @Override
    public boolean isAdReady() {
        // Ready needs a handler, the handler's own readiness and an unexpired deadline. It is
        // false before the first load and after destroy.
        return mMBRewardVideoHandler != null && mMBRewardVideoHandler.isReady() && !isExpired();
    }

    @Override
    public void show(Activity activity) {
        AdmoreLogWarp.d(TAG, "show");
        // The activity is only checked for null and logged, because the handler's show takes no
        // activity. When the ad is not ready, the failure is only logged and no listener is told.
        if (activity != null && isAdReady()) {
            mMBRewardVideoHandler.show();
            AdmoreLogWarp.d(TAG, "show now " + activity.toString());
        } else
            AdmoreLogWarp.d(TAG, "show error " + (activity != null) + " " + isAdReady());
    }

    @Override
    public String getNetworkName() {
        return MintInitManager.getInstance().getNetworkName();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtras) {
        String applicatonId;
        applicatonId = (String) serverExtras.get("app_id");
        currentSlotId = (String) serverExtras.get("slot_id");
        currentUnitId = (String) serverExtras.get("unit_id");
        videoMuted = adSourceConf != null && adSourceConf.isVideoMuted();
        AdmoreLogWarp.d(TAG, "loadCustomNetworkAd " + applicatonId + " " + currentSlotId + " " + currentUnitId);
        // app_key is not checked here. MintInitManager rejects an empty app_key through the init
        // error callback, which reaches mLoadListener.
        if (!TextUtils.isEmpty(applicatonId) && !TextUtils.isEmpty(currentSlotId) && !TextUtils.isEmpty(currentUnitId)) {
            MintInitManager.getInstance().initSDK(context, serverExtras, new AdnInitCallback() {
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
                    AdmoreLogWarp.d(TAG, "init error " + code + " " + msg);
                }
            });


        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "app_id or slot_id or unit_id is empty!");
            }
        }
    }

    private void startLoad(Context context) {
        // A new handler is built on every load and replaces any earlier one. The constructor takes
        // the unit id before the slot id.
        mMBRewardVideoHandler = new MBRewardVideoHandler(context.getApplicationContext(), currentUnitId, currentSlotId);
        mMBRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
        mMBRewardVideoHandler.setRewardPlus(true);
        // A muted config passes 1 to playVideoMute; any other config passes 2.
        int mute = !videoMuted ? 2 : 1;
        mMBRewardVideoHandler.playVideoMute(mute);
        mMBRewardVideoHandler.load();

    }

    @Override
    public void destroy() {
        // After this, isAdReady is false and show does nothing until another load completes.
        if (mMBRewardVideoHandler != null) {
            mMBRewardVideoHandler.setRewardVideoListener(null);
            mMBRewardVideoHandler = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return currentSlotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return MintInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public long getExpireTimestamp() {
        return mExpireTime;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return networkInfoMap;
    }


    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        // Fires before the video file is ready and is reported as data loaded. The ad is cached
        // only in onVideoLoadSuccess.
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            AdmoreLogWarp.e(TAG, "onLoadSuccess: " + currentSlotId + "  " + currentUnitId);
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }

        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            AdmoreLogWarp.e(TAG, "onVideoLoadSuccess");
            if (mLoadListener != null) {
                mLoadListener.onAdCacheLoaded();
            }
            // 58 * 60 * 1000 = 3,480,000 ms, so the cached video expires 58 minutes after loading.
            // This runs after onAdCacheLoaded returns, so during that call mExpireTime still holds
            // its earlier value, which is 0 on the first load.
            mExpireTime = SystemClock.elapsedRealtime() +  58 * 60 * 1000;
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            AdmoreLogWarp.e(TAG, "onVideoLoadFail errorMsg:" + errorMsg);
            if (mLoadListener != null) {
                // The load error code is always "-1"; only the SDK message is passed on.
                mLoadListener.onAdLoadError(String.valueOf(-1), errorMsg);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            AdmoreLogWarp.e(TAG, "onShowFail=" + errorMsg);
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", errorMsg);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            AdmoreLogWarp.e(TAG, "onAdShow" + mBridgeIds);
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayStart();
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            AdmoreLogWarp.e(TAG, "onAdClose rewardinfo :" + "RewardName:" + rewardInfo.getRewardName() + "RewardAmout:" + rewardInfo.getRewardAmount() + " isCompleteView：" + rewardInfo.getRewardAlertStatus());
            // The reward is reported only when the view counted as complete, and always before the
            // close event, which fires either way.
            if (rewardInfo.isCompleteView() && mImpressionListener != null) {
                mImpressionListener.onReward();
            }

            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdClosed();
            }

        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            AdmoreLogWarp.e(TAG, "onVideoAdClicked");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayClicked();
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            AdmoreLogWarp.e(TAG, "onVideoComplete");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayEnd();
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            // The end card display is only logged; no listener is notified.
            AdmoreLogWarp.e(TAG, "onEndcardShow");
        }
    };
}
