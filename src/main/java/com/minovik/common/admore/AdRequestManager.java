/*
 * Thin facade over the engine. Each load, show and status call fetches the engine from
 * EngineWrapperHelper at the moment of the call and forwards its arguments unchanged, so this
 * class keeps no ad state.
 */
package com.minovik.common.admore;

import android.app.Activity;
import android.content.Context;

import com.minovik.common.admore.listener.AMBannerListener;
import com.minovik.common.admore.listener.AMEventInterface;
import com.minovik.common.admore.listener.AMInterstitialListener;
import com.minovik.common.admore.listener.AMNativeListener;
import com.minovik.common.admore.listener.AMRewardVideoListener;

/**
 * The public API's way into the engine: each call goes to EngineWrapperHelper's engine.
 */
public class AdRequestManager {
    /**
     * Created eagerly. Because the class holds no fields, a single shared instance serves every
     * caller.
     */
    private static final AdRequestManager INSTANCE = new AdRequestManager();

    public static AdRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * All four loads call the same engine method name. The overload is chosen by the listener's
     * static type, which tells the engine the ad format.
     */
    public void loadRewardVideoAd(Context context, AMRewardVideoListener listener, String placementId) {
        EngineWrapperHelper.getEngine().load(context, listener, placementId);
    }

    public void loadInterstitialAd(Context context, AMInterstitialListener listener, String placementId) {
        EngineWrapperHelper.getEngine().load(context, listener, placementId);
    }

    public void loadNativeAd(Context context, AMNativeListener listener, String placementId) {
        EngineWrapperHelper.getEngine().load(context, listener, placementId);
    }

    public void loadBannerAd(Context context, AMBannerListener listener, String placementId) {
        EngineWrapperHelper.getEngine().load(context, listener, placementId);
    }

    /**
     * Rewarded and interstitial shows also forward an event listener. Native and banner go to the
     * render methods and take none.
     */
    public void showRewardVideoAd(Activity activity, String placementId, AMRewardVideoListener listener, AMEventInterface eventListener) {
        EngineWrapperHelper.getEngine().showRewardAd(activity, placementId, listener, eventListener);
    }

    public void showInterstitialAd(Activity activity, String placementId, AMInterstitialListener listener, AMEventInterface eventListener) {
        EngineWrapperHelper.getEngine().showInterstitialAd(activity, placementId, listener, eventListener);
    }

    public void showNativeAd(Activity activity, String placementId, AMNativeListener listener) {
        EngineWrapperHelper.getEngine().renderNativeAd(activity, placementId, listener);
    }

    public void showBannerAd(Activity activity, String placementId, AMBannerListener listener) {
        EngineWrapperHelper.getEngine().renderBannerAd(activity, placementId, listener);
    }

    /**
     * The three status checks are answered by the engine for the given placement id.
     */
    public boolean isAdReady(String placementId) {
        return EngineWrapperHelper.getEngine().isAdReady(placementId);
    }

    public boolean isAdExpired(String placementId) {
        return EngineWrapperHelper.getEngine().isAdExpired(placementId);
    }

    public boolean isAdLoading(String placementId) {
        return EngineWrapperHelper.getEngine().isAdLoading(placementId);
    }
}
