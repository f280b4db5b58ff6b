/*
 * Splash events: no-ad error with an AdError, show, click, load timeout, dismiss.
 */
package com.minovik.common.admore.listener;

import com.minovik.common.admore.api.AdError;

public interface CustomSplashEventListener {

    void onNoAdError(AdError adError);

    void onAdShow();

    void onAdClick();

    void onAdLoadTimeout();

    void onAdDismiss();


}
