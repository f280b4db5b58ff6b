/*
 * Loads and shows one Kuaishou interstitial for the mediation layer, either a plain interstitial
 * or a full-screen video as chosen by the is_video extra. loadCustomNetworkAd checks app_id and
 * slot_id, records the slot and mute setting, and asks KSInitManager to init the SDK. startLoad
 * runs only on init success and requests one ad through the matching load listener. The listeners
 * keep the first ad returned and set an expiry one EXPIRE_INTERNAL ahead on the elapsed-realtime
 * clock. show wires interaction events to mImpressListener, and isAdReady and destroy act on the
 * stored ads.
 */
package com.minovik.common.admore.network.ks;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;

import java.util.List;
import java.util.Map;

/**
 * Kuaishou interstitial adapter
 */
public class KSInterstitialAdapter extends CustomInterstitialAdapter {

    private static final String TAG = "KSInterAdapter";

    /**
     * Set only by the full-screen video load path; show plays it whenever it is non-null, whatever
     * isVideo currently says.
     */
    KsFullScreenVideoAd fullScreenVideoAd;
    KsInterstitialAd interstitialAd;
    boolean isVideoMuted;
    long currentSlotId;
    /**
     * 0 selects the plain interstitial and any other value selects full-screen video. The value
     * carries over when a later load omits is_video.
     */
    int isVideo = 0;
    /**
     * Elapsed-realtime deadline in milliseconds, zero until the first successful load; a load at
     * 5,000 ms stores 3,605,000.
     */
    private long mExpireTime;

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf mixAdSourceConf, Map<String, Object> extraParams) {
        String appId = (String) extraParams.get("app_id");
        String slotId = (String) extraParams.get("slot_id");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou app_id or slot_id is empty.");
            }
            return;
        }
        // A slot_id that is not a decimal long is reported as a load error.
        try {
            currentSlotId = Long.parseLong(slotId);
        } catch (NumberFormatException e) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou slot_id is not a number.");
            }
            return;
        }
        // A null config means sound stays on.
        isVideoMuted = mixAdSourceConf != null && mixAdSourceConf.isVideoMuted();
        if (extraParams.containsKey("is_video")) {
            // Parsed from the value's string form, so "1" and Integer 1 both give 1. A non-integer
            // value throws NumberFormatException here, because only slot_id parsing is caught.
            isVideo = Integer.parseInt(extraParams.get("is_video").toString());
        }
        // The callback runs synchronously if the SDK is already initialized, otherwise later on
        // the main thread after the init task.
        KSInitManager.getInstance().initSDK(context, extraParams, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                startLoad();
            }

            @Override
            public void onError(String code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, message);
                }
            }
        });
    }

    private void startLoad() {
        // adNum(1) asks for one ad, and the listeners keep only the first element in any case.
        KsScene scene = new KsScene.Builder(currentSlotId).adNum(1).build();
        if (isVideo == 0) {
            KsAdSDK.getLoadManager().loadInterstitialAd(scene, interstitialAdListener);
        } else {
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, fullScreenVideoAdListener);
        }
    }

    KsLoadManager.InterstitialAdListener interstitialAdListener = new KsLoadManager.InterstitialAdListener() {
        @Override
        public void onError(int code, String msg) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), msg);
            }
        }

        // onAdDataLoaded is sent here and onAdCacheLoaded is sent once the list arrives, so the
        // mediation layer sees the two steps separately; adNumber is not used.
        @Override
        public void onRequestResult(int adNumber) {
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }
        }

        @Override
        public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
            // A null or empty list keeps the previous ad and expiry and is reported as a load error.
            if (list != null && list.size() > 0) {
                interstitialAd = list.get(0);
                // For example, elapsedRealtime 10,000 ms gives an expiry of 3,610,000 ms.
                mExpireTime = SystemClock.elapsedRealtime() + KSConst.EXPIRE_INTERNAL;
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou ad list is empty.");
            }
        }
    };

    KsLoadManager.FullScreenVideoAdListener fullScreenVideoAdListener = new KsLoadManager.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(code), msg);
            }
        }

        @Override
        public void onRequestResult(int adNumber) {
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
            // Same rule as the interstitial list: the first element is kept, and a null or empty
            // list leaves the previous ad and expiry in place.
            if (list != null && list.size() > 0) {
                fullScreenVideoAd = list.get(0);
                mExpireTime = SystemClock.elapsedRealtime() + KSConst.EXPIRE_INTERNAL;
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou ad list is empty.");
            }
        }
    };

    @Override
    public void show(Activity activity) {
        // One play config serves both ad kinds; the 30-second skip is off and sound follows
        // isVideoMuted.
        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                .skipThirtySecond(false)
                .videoSoundEnable(!isVideoMuted)
                .build();

        // The two branches are independent, so if separate loads left both ads set, both are
        // shown.
        if (fullScreenVideoAd != null && activity != null) {
            // FullScreenVideo
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onPageDismiss() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClose();
                    }
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    if (mImpressListener != null) {
                        // The SDK's extra code is dropped here, while the interstitial branch
                        // forwards it as the message.
                        mImpressListener.onInterstitialAdVideoError(String.valueOf(code), "");
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    // Video start doubles as the impression for full-screen video, so show is sent
                    // before video start.
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdShow();
                        mImpressListener.onInterstitialAdVideoStart();
                    }
                }

                @Override
                public void onSkippedVideo() {

                }
            });
            fullScreenVideoAd.showFullScreenVideoAd(activity, config);
        }

        if (interstitialAd != null && activity != null) {
            // Interstitial
            interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onAdShow() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onPageDismiss() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClose();
                    }
                }

                @Override
                public void onSkippedAd() {

                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoError(String.valueOf(code), String.valueOf(extra));
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoStart();
                    }
                }
            });
            interstitialAd.showInterstitialAd(activity, config);
        }
    }

    @Override
    public boolean isAdReady() {
        // Readiness follows the current isVideo, not the kind of ad actually held. The video path
        // also asks the SDK whether the ad is still enabled.
        if (isVideo == 0) {
            return interstitialAd != null && !isExpired();
        } else {
            return fullScreenVideoAd != null && fullScreenVideoAd.isAdEnable() && !isExpired();
        }
    }

    @Override
    public long getExpireTimestamp() {
        return mExpireTime;
    }

    @Override
    public String getNetworkName() {
        return KSInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destroy() {
        // Each ad's listener is cleared before its reference is dropped.
        if (interstitialAd != null) {
            interstitialAd.setAdInteractionListener(null);
            interstitialAd = null;
        }
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
            fullScreenVideoAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns the parsed slot in decimal, or "0" if no load has parsed one yet.
        try {
            return String.valueOf(currentSlotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getNetworkSDKVersion() {
        return KSInitManager.getInstance().getNetworkVersion();
    }
}
