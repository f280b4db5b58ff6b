/*
 * Loads and shows a rewarded video through the com.qq.e SDK and turns its callbacks into calls on
 * the inherited load and impression listeners. loadCustomNetworkAd checks the app and slot ids,
 * stores the slot id, and asks GDTInitManager to initialise the SDK. On success, startLoad builds
 * a RewardVideoAD with an inline listener, attaches server-side verification data and starts the
 * load. onVideoCached sets the ready flag, and showing, rewarding, closing or an error clear it.
 * isAdReady() and getExpireTimestamp() also ask the SDK object whether it is still valid.
 */
package com.minovik.common.admore.network.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.RewardS2SInfoHelper;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GDTRewardedVideoAdapter extends CustomRewardVideoAdapter {

    RewardVideoAD rewardVideoAd;
    String currentSlotId;
    private final static String TAG = "GDTAdapter";
    private boolean isAdReady;

    private boolean videoMuted;

    @Override
    public void loadCustomNetworkAd(final Context activity, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {

        AdmoreLogWarp.d(TAG, "loadCustomNetworkAd");

        // The local ids start as "", so a missing key fails the emptiness check. They do not carry
        // over between loads, and the app id is never stored in a field.
        String currentAppId = "";
        if (serverExtra.containsKey("app_id")) {
            currentAppId = serverExtra.get("app_id").toString();
        }
        // This local shadows the field, which is set only after both ids pass the check.
        String currentSlotId = "";
        if (serverExtra.containsKey("slot_id")) {
            currentSlotId = serverExtra.get("slot_id").toString();
        }

        // Passed to RewardVideoAD negated as its last argument, so an unmuted source passes true.
        videoMuted = adSourceConf != null && adSourceConf.isVideoMuted();

        if (TextUtils.isEmpty(currentAppId) || TextUtils.isEmpty(currentSlotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GTD appid or slotId is empty.");
            }
        } else {
            GDTRewardedVideoAdapter.this.currentSlotId = currentSlotId;
            GDTInitManager.getInstance().initSDK(activity, serverExtra, new AdnInitCallback() {

                @Override
                public void onSuccess() {
                    AdmoreLogWarp.d(TAG, "gdt init success");
                    // The slot id field is already set at this point, and startLoad reads it.
                    startLoad(activity);
                }

                @Override
                public void onError(String code, String msg) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(code, msg);
                    }
                }
            });
        }
    }

    private void startLoad(Context activity) {

        AdmoreLogWarp.d(TAG, "current slot id " + currentSlotId);

        // The SDK object gets the application context. The activity is supplied later, to showAD.
        rewardVideoAd = new RewardVideoAD(activity.getApplicationContext(), currentSlotId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Loading the data alone does not mark the ad ready. That waits for onVideoCached.
                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                }
                AdmoreLogWarp.d(TAG, "ad load");
            }

            @Override
            public void onVideoCached() {
                // The only place the ready flag becomes true.
                isAdReady = true;
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
                AdmoreLogWarp.d(TAG, "ad cached");
            }

            @Override
            public void onADShow() {
                // Showing clears the flag, so an ad that has started is never reported ready
                // again.
                isAdReady = false;
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
                AdmoreLogWarp.d(TAG, "ad show");
            }

            @Override
            public void onADExpose() {

                // Exposure is logged only and not forwarded to any listener.
                Log.d(TAG, "ad expose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // Rewarding also clears the flag and forwards the event with no reward details
                // from the map.
                isAdReady = false;
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
                AdmoreLogWarp.d(TAG, "ad reward");
            }

            @Override
            public void onADClick() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
                AdmoreLogWarp.d(TAG, "ad click");
            }

            @Override
            public void onVideoComplete() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
                AdmoreLogWarp.d(TAG, "ad complete");
            }

            @Override
            public void onADClose() {
                isAdReady = false;
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
                AdmoreLogWarp.d(TAG, "ad close");
            }

            @Override
            public void onError(AdError adError) {
                // SDK errors go to the load listener whether they come during loading or playback.
                isAdReady = false;
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(adError.getErrorCode() + "", adError.getErrorMsg());
                }
                AdmoreLogWarp.e(TAG, "ad error " + adError.getErrorCode() + " " + adError.getErrorMsg());
            }
        }, !videoMuted
        );

        try {
            // Attaches the SDK user id and per-placement custom data keyed by placementId. If
            // anything throws, the trace is printed and the ad loads without these options.
            ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder().setUserId(AMSDK.getUserId());
            builder.setCustomData(RewardS2SInfoHelper.get().getS2SInfoByPlacementId(placementId));
            rewardVideoAd.setServerSideVerificationOptions(builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Called after the options are set, and the results come back through the listener above.
        rewardVideoAd.loadAD();
    }


    @Override
    public String getNetworkName() {
        return GDTInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destroy() {
        // Drops the reference and clears the flag. After that, isAdReady() returns false and
        // getExpireTimestamp() returns 0.
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
            isAdReady = false;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Null until a load passes the id check.
        return currentSlotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return GDTInitManager.getInstance().getNetworkVersion();
    }


    @Override
    public long getExpireTimestamp() {
        // Expiry comes from the SDK's own state rather than a clock. It returns 0 once the ad is
        // missing, shown or invalid, and Long.MAX_VALUE otherwise.
        if (rewardVideoAd == null || rewardVideoAd.hasShown() || !rewardVideoAd.isValid()) {
            return 0;
        }
        return Long.MAX_VALUE;
    }

    @Override
    public boolean isAdReady() {

        if (rewardVideoAd == null) {
            AdmoreLogWarp.d(TAG, "rewardVideoAd is null ");
            return false;
        }

        // Logs the SDK's validity and shown state on every readiness check, which calls
        // checkValidity() each time.
        AdmoreLogWarp.d(TAG, "current slot id " + currentSlotId + " rewardVideoAd is " + rewardVideoAd.toString()
                  + " " + rewardVideoAd.checkValidity()
                  + " " + rewardVideoAd.isValid()
                  + " " + rewardVideoAd.hasShown()
        );

        // True only when the video is cached, the SDK still reports the ad valid, and the
        // inherited expiry check passes.
        return isAdReady && rewardVideoAd.isValid() && !isExpired();
    }

    @Override
    public void show(Activity activity) {

        // Does nothing when no ad has been loaded or the adapter was destroyed.
        if (rewardVideoAd != null) {
            try {
                // A null activity falls back to showAD() with no argument. An exception from showing
                // is reported as a play failure.
                if (activity != null) {
                    rewardVideoAd.showAD(activity);
                } else {
                    rewardVideoAd.showAD();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayFailed("-1", e.getMessage());
                }
            }
        }
    }

}
