/*
 * Rewarded-video callbacks for the host. Load success, or failure with an AdError, is followed by
 * play start, end, click, reward and close, each with the AdSource. A play failure carries both
 * the AdError and the AdSource.
 */
package com.minovik.common.admore.listener;

import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.beans.AdSource;

public interface AMRewardVideoListener extends AdListener{

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);

    void onRewardedVideoAdPlayStart(AdSource adSource);

    void onRewardedVideoAdPlayEnd(AdSource adSource);

    void onRewardedVideoAdPlayFailed(AdError adError, AdSource adSource);

    void onRewardedVideoAdClosed(AdSource adSource);

    void onRewardedVideoAdPlayClicked(AdSource adSource);

    void onReward(AdSource adSource);


}
