package com.minovik.common.admore.listener;

import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.beans.AdSource;

/**
 * Interstitial callbacks for the host; lifecycle events carry the AdSource, and load failures and
 * video errors carry only an AdError.
 */
public interface AMInterstitialListener extends AdListener {

    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdShow(AdSource adSource);

    void onInterstitialAdClicked(AdSource adSource);

    void onInterstitialAdVideoStart(AdSource adSource);

    void onInterstitialAdVideoError(AdError adError);

    void onInterstitialAdVideoEnd(AdSource adSource);

    void onInterstitialAdClose(AdSource adSource);


}
