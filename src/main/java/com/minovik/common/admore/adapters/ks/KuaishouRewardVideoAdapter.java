/*
 * Connects the Kuaishou reward video SDK to the CustomRewardVideoAdapter contract.
 * loadCustomNetworkAd checks app_id and slot_id from serverExtra, parses the slot id, records mute
 * and orientation, then initializes KsSdkInitializer; only its onSuccess starts loadRewardVideoAd,
 * which requests one ad and keeps the first one returned, with an expiry one hour ahead. show
 * attaches a listener that forwards SDK playback, click, reward and close events to
 * mImpressionListener, then plays the ad with the stored orientation and sound settings. Load and
 * init outcomes go to mLoadListener. The static accessors at the end return those two listener
 * fields for the anonymous callbacks.
 */
package com.minovik.common.admore.adapters.ks;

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
import com.minovik.common.admore.AdExtraDataHelper;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AMCustomLoadListener;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.listener.CustomRewardedVideoEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KuaishouRewardVideoAdapter extends CustomRewardVideoAdapter {
    /**
     * The ad kept from the last load; null before a load succeeds and after destroy, which makes
     * isAdReady and show treat the adapter as empty.
     */
    private KsRewardVideoAd rewardVideoAd;
    /**
     * Parsed from slot_id in loadCustomNetworkAd and stays 0 until a parse succeeds; both the
     * scene builder and getNetworkPlacementId read it.
     */
    private long slotId;
    /**
     * Captured at load time and applied only when show builds the play config.
     */
    private boolean videoMuted;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds, set when an ad is cached; 0 until then.
     */
    private long expireTimestamp;
    /**
     * Read by loadRewardVideoAd for the scene orientation and by show for the play config, so both
     * use the same value.
     */
    private boolean landscape;
    private static final String TAG = "KSAdapter";

    @Override
    public void destroy() {
        // Clears the listener attached in show and drops the ad, so isAdReady returns false until
        // the next successful load.
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
    }

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public String getNetworkName() {
        return KsSdkInitializer.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        String pid = "";
        try {
            // Gives the slot id in decimal, for example 123456 becomes "123456"; before any parse
            // it is "0".
            pid = String.valueOf(slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    @Override
    public String getNetworkSDKVersion() {
        return KsSdkInitializer.getInstance().getNetworkSDKVersion();
    }

    @Override
    public boolean isAdReady() {
        // All three must hold: an ad was loaded, the SDK still reports it enabled, and the base
        // class does not consider it expired.
        return rewardVideoAd != null && rewardVideoAd.isAdEnable() && !isExpired();
    }

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {

        // Both values are read as Strings; a missing key gives null, which TextUtils.isEmpty
        // treats as empty, so the error path runs and nothing else is set.
        String appId = (String) serverExtra.get("app_id");
        String slot_id = (String) serverExtra.get("slot_id");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot_id)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou app_id or slot_id is empty.");
            }
            return;
        }
        // A slot_id that is not a decimal long is reported as a load error.
        try {
            slotId = Long.parseLong(slot_id);
        } catch (NumberFormatException e) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou slot_id is not a number.");
            }
            return;
        }
        // A null adSourceConf falls back to sound on and portrait.
        videoMuted = adSourceConf != null ? adSourceConf.isVideoMuted() : false;
        landscape = adSourceConf != null ? adSourceConf.isHorizontal() : false;
        // The ad request starts only from onSuccess below, so slotId, videoMuted and landscape are
        // already set when loadRewardVideoAd reads them.
        KsSdkInitializer.getInstance().init(context.getApplicationContext(), serverExtra, new AdnInitCallback() {
            @Override
            public final void onError(String code, String message) {
                // Init failures reach the same load listener as ad load errors, with the code and
                // message from the initializer unchanged.
                if (getInitErrorCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                    getInitErrorListener(KuaishouRewardVideoAdapter.this).onAdLoadError(code, message);
                }
            }

            @Override
            public final void onSuccess() {
                startLoad(KuaishouRewardVideoAdapter.this);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        if (rewardVideoAd != null) {
            if (activity != null) {

                // A new listener is attached on every show and replaces the previous one; destroy
                // removes it.
                rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public final void onAdClicked() {
                        if (getClickCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                            getClickListener(KuaishouRewardVideoAdapter.this).onRewardedVideoAdPlayClicked();
                        }
                    }

                    @Override
                    public final void onPageDismiss() {
                        if (getCloseCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                            getCloseListener(KuaishouRewardVideoAdapter.this).onRewardedVideoAdClosed();
                        }
                    }

                    // Step-level reward progress is not forwarded; the reward is reported only
                    // through onRewardVerify.
                    @Override
                    public void onRewardStepVerify(int taskType, int currentTaskStatus) {

                    }

                    @Override
                    public final void onRewardVerify() {
                        if (getRewardCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                            getRewardListener(KuaishouRewardVideoAdapter.this).onReward();
                        }
                    }

                    @Override
                    public final void onVideoPlayEnd() {
                        if (getPlayEndCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                            getPlayEndListener(KuaishouRewardVideoAdapter.this).onRewardedVideoAdPlayEnd();
                        }
                    }

                    @Override
                    public final void onVideoPlayError(int code, int extra) {
                        // The SDK code becomes the failure code. For example, code 2 and extra 5
                        // give code "2" and the message "code is 2, extra is 5".
                        if (getPlayFailCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                            getPlayFailListener(KuaishouRewardVideoAdapter.this)
                                    .onRewardedVideoAdPlayFailed(code + "", "code is " + code + ", extra is " + extra);
                        }
                    }

                    @Override
                    public final void onVideoPlayStart() {
                        if (getPlayStartCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                            getPlayStartListener(KuaishouRewardVideoAdapter.this).onRewardedVideoAdPlayStart();
                        }
                    }

                    // Skipping to the end is not forwarded, so no play-end event is sent for it.
                    @Override
                    public final void onVideoSkipToEnd(long playDuration) {

                    }
                });
                // Sound is on unless muted was set at load; orientation follows the same landscape
                // flag used for the request.
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                        .showLandscape(landscape)
                        .videoSoundEnable(!videoMuted)
                        .build();
                // Events from this playback arrive through the listener attached above.
                rewardVideoAd.showRewardVideoAd(activity, config);
            } else {
                // A missing activity and a missing ad are both reported as play failures with code
                // "-1", told apart by their messages.
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayFailed("-1", "activity is null");
                }
            }
        } else {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("-1", "rewardVideoAd is null");
            }
        }
    }

    private void loadRewardVideoAd() {
        // This map goes to the SDK as reward callback data, carrying the user id from AMSDK and
        // the extra data kept for this placementId.
        Map<String, String> extraData = new HashMap<>();
        extraData.put("thirdUserId", AMSDK.getUserId());
        extraData.put("extraData", AdExtraDataHelper.getInstance().getExtraData(placementId));
        // screen orientation: 2 = landscape, 1 = portrait
        KsScene scene = new KsScene.Builder(slotId)
                .adNum(1).screenOrientation(landscape ? 2 : 1)
                .rewardCallbackExtraData(extraData)
                .build();
        // The SDK calls onRewardVideoResult to signal data loaded and onRewardVideoAdLoad to hand
        // over the ads; each reports to mLoadListener.
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                if (getLoadErrorCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                    getLoadErrorListener(KuaishouRewardVideoAdapter.this)
                            .onAdLoadError(errorCode + "", msg);
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {
                if (getDataLoadedCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                    getDataLoadedListener(KuaishouRewardVideoAdapter.this).onAdDataLoaded();
                }
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                // A null or empty list is reported as a load error and leaves rewardVideoAd as
                // it was.
                if (list != null && list.size() > 0) {
                    // adNum(1) asks for a single ad, and only the first element is kept even if
                    // more arrive.
                    rewardVideoAd = list.get(0);
                    // 1000 * 3600 is 3,600,000 ms, one hour; with elapsedRealtime at 50,000 the
                    // expiry becomes 3,650,000.
                    expireTimestamp = SystemClock.elapsedRealtime() + (1000 * 3600);
                    if (getCacheLoadedCheckListener(KuaishouRewardVideoAdapter.this) != null) {
                        getCacheLoadedListener(KuaishouRewardVideoAdapter.this).onAdCacheLoaded();
                    }
                } else if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "kuaishou ad list is empty.");
                }
            }
        });
    }

    /**
     * Entry point the init callback uses to begin the ad request.
     */
    public static void startLoad(KuaishouRewardVideoAdapter adapter) {
        adapter.loadRewardVideoAd();
    }

    /**
     * Each Check and non-Check pair returns the same field, so the null check and the call that
     * follows read the same listener.
     */
    public static AMCustomLoadListener getCacheLoadedCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mLoadListener;
    }

    public static AMCustomLoadListener getCacheLoadedListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mLoadListener;
    }

    public static AMCustomLoadListener getLoadErrorCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mLoadListener;
    }

    public static AMCustomLoadListener getLoadErrorListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mLoadListener;
    }

    public static AMCustomLoadListener getDataLoadedCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mLoadListener;
    }

    public static AMCustomLoadListener getDataLoadedListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mLoadListener;
    }

    /**
     * The accessors from here on return mImpressionListener, used for playback events; the earlier
     * ones return mLoadListener.
     */
    public static CustomRewardedVideoEventListener getPlayStartCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayStartListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayEndCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayEndListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayFailCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayFailListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getRewardCheckListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getRewardListener(KuaishouRewardVideoAdapter adapter) {
        return adapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getClickListener(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter) {
        return kuaishouRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getClickCheckListener(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter) {
        return kuaishouRewardVideoAdapter.mImpressionListener;
    }

    public static AMCustomLoadListener getInitErrorCheckListener(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter) {
        return kuaishouRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getInitErrorListener(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter) {
        return kuaishouRewardVideoAdapter.mLoadListener;
    }

    public static CustomRewardedVideoEventListener getCloseCheckListener(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter) {
        return kuaishouRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getCloseListener(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter) {
        return kuaishouRewardVideoAdapter.mImpressionListener;
    }

    /**
     * Writes the ad field from outside an instance method and returns the value it wrote.
     */
    public static KsRewardVideoAd setRewardVideoAd(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter, KsRewardVideoAd ksRewardVideoAd) {
        kuaishouRewardVideoAdapter.rewardVideoAd = ksRewardVideoAd;
        return ksRewardVideoAd;
    }

    /**
     * Writes the expiry field and returns the value it wrote.
     */
    public static long setExpireTimestamp(KuaishouRewardVideoAdapter kuaishouRewardVideoAdapter, long expireTimestamp) {
        kuaishouRewardVideoAdapter.expireTimestamp = expireTimestamp;
        return expireTimestamp;
    }
}
