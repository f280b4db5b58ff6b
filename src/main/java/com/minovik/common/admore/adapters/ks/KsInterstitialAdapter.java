/*
 * Loads and shows one Kuaishou interstitial ad for the mediation layer. loadCustomNetworkAd checks
 * and parses the server extras, then asks the shared KsSdkInitializer to start the SDK, and its
 * success callback runs loadAd, whose result arrives in interstitialAdListener. That listener
 * keeps the first returned ad and sets expireTime one hour ahead on the elapsedRealtime clock,
 * which isAdReady and getExpireTimestamp read. show acts only once an ad is stored and an Activity
 * is given, and it forwards the SDK's interaction events to mImpressListener. Load outcomes go to
 * mLoadListener and display outcomes go to mImpressListener.
 */
package com.minovik.common.admore.adapters.ks;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;

import java.util.List;
import java.util.Map;

public class KsInterstitialAdapter extends CustomInterstitialAdapter {
    private static final String TAG = "KSInterAdapter";
    private long slotId;
    private long expireTime;
    private boolean videoMuted;
    private KsInterstitialAd ksInterstitialAd;

    /**
     * Releases nothing: ksInterstitialAd and expireTime keep their values, so isAdReady still
     * depends on them after this call.
     */
    @Override
    public void destroy() {

    }

    @Override
    public long getExpireTimestamp() {
        return expireTime;
    }

    @Override
    public String getNetworkName() {
        return KsSdkInitializer.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        // String.valueOf on a long returns its decimal text; before any successful parse slotId is
        // 0, which gives "0".
        try {
            return String.valueOf(slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getNetworkSDKVersion() {
        return KsSdkInitializer.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // Ready means the load listener stored an ad and the inherited expiry check has not
        // tripped; show does not clear the ad, so it stays ready until it expires.
        return ksInterstitialAd != null && (!isExpired());
    }

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        // Both extras are cast to String, so a non-String value throws ClassCastException before
        // the empty check is reached.
        String appId = (String) serverExtra.get("app_id");
        String slotIdString = (String) serverExtra.get("slot_id");
        // Returning here means the SDK is not initialised for this request and no loadAd follows.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotIdString)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou app_id or slot_id is empty.");
            }
            return;
        }
        // A slot_id that is not a decimal long is reported as a load error.
        try {
            // For example "8000001" becomes 8000001L; it is stored before init so that loadAd can
            // build its scene from it.
            slotId = Long.parseLong(slotIdString);
        } catch (NumberFormatException e) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou slot_id is not a number.");
            }
            return;
        }
        // A missing AdSourceConf means sound on; show reads this flag later.
        videoMuted = adSourceConf != null && adSourceConf.isVideoMuted();
        // If the SDK is already initialised, onSuccess runs synchronously on this thread;
        // otherwise doInit is posted to the main looper and onSuccess or onError arrives from
        // there. appId is non-empty here, so the initializer does not skip the post.
        KsSdkInitializer.getInstance().init(context, serverExtra, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                loadAd();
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
        // Thirty-second skip is turned off and sound is on unless videoMuted was set during load;
        // the config is built even when nothing can be shown.
        KsVideoPlayConfig mKsVideoPlayConfig = new KsVideoPlayConfig.Builder().skipThirtySecond(false).videoSoundEnable(!videoMuted).build();
        if (ksInterstitialAd != null && activity != null) {
            // A new listener is attached on each show, replacing any earlier one, before
            // showInterstitialAd so that the first events are caught.
            ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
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

                // Skips are not forwarded to the impression listener.
                @Override
                public void onSkippedAd() {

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
                public void onVideoPlayStart() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoStart();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoError(String.valueOf(errorCode), String.valueOf(extra));
                    }
                }
            });
            ksInterstitialAd.showInterstitialAd(activity, mKsVideoPlayConfig);
        }
    }

    private void loadAd() {
        // Requests a single ad for the parsed slot; only the first list entry is kept in any case.
        KsScene scene = new KsScene.Builder(slotId).adNum(1).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, interstitialAdListener);
    }

    /**
     * One listener object serves every load of this adapter, so a later load overwrites
     * ksInterstitialAd and expireTime.
     */
    public KsLoadManager.InterstitialAdListener interstitialAdListener = new KsLoadManager.InterstitialAdListener() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(errorCode), errorMessage);
            }
        }

        @Override
        public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
            // An empty or null list stores nothing and is reported as a load error.
            if (adList != null && adList.size() > 0) {
                ksInterstitialAd = adList.get(0);
                // For example, elapsedRealtime 5,000,000 ms gives expireTime 8,600,000 ms; this is
                // device uptime and cannot be compared with wall-clock time.
                expireTime = SystemClock.elapsedRealtime() + KsConstants.AD_VALID_DURATION_MS;
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou ad list is empty.");
            }
        }

        // Fires data-loaded when the request returns, before onInterstitialAdLoad delivers the ad;
        // adNumber is not checked.
        @Override
        public void onRequestResult(int adNumber) {
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
            }
        }
    };

}
