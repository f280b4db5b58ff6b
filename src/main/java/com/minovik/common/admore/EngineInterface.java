/*
 * Contract of the ad engine. load fills a placement, and the show and render methods display
 * interstitial, reward, native or banner ads for it. The query methods report the ready, expired
 * and loading state of each placement id. initWaterfallConfig supplies the waterfall configuration
 * as Ad entries, and getPlacementIdListByStatus returns a placement's ad sources for a given
 * status string.
 */
package com.minovik.common.admore;

import android.app.Activity;
import android.content.Context;

import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.listener.AMBannerListener;
import com.minovik.common.admore.listener.AMEventInterface;
import com.minovik.common.admore.listener.AMInterstitialListener;
import com.minovik.common.admore.listener.AMNativeListener;
import com.minovik.common.admore.listener.AMRewardVideoListener;
import com.minovik.common.admore.listener.AdListener;

import java.util.List;

public interface EngineInterface {
    void load(Context context, AdListener listener, String placementId);

    /**
     * eventListener has the same AMEventInterface type that adapters receive through
     * setAdDownloadListener.
     */
    void showInterstitialAd(Activity activity, String placementId, AMInterstitialListener listener, AMEventInterface eventListener);

    void showRewardAd(Activity activity, String placementId, AMRewardVideoListener listener, AMEventInterface eventListener);

    void renderNativeAd(Activity activity, String placementId, AMNativeListener listener);

    void renderBannerAd(Activity activity, String placementId, AMBannerListener listener);

    boolean isAdReady(String placementId);

    boolean isAdExpired(String placementId);

    boolean isAdLoading(String placementId);

    void test(Context context, String placementId);

    List<AdSource> getPlacementIdListByStatus(String placementId, String status);

    void initWaterfallConfig(List<Ad> waterfallConfig);
}
