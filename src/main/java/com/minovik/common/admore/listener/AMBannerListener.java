/*
 * Banner callbacks for the host: load, show and click with the AdSource, render success or
 * failure, and dislike removal.
 */
package com.minovik.common.admore.listener;

import android.view.View;

import com.minovik.common.admore.beans.AdSource;

public interface AMBannerListener extends AdListener {

    void onBannerAdLoaded();

    void onBannerAdShow(AdSource adSource);

    void onBannerAdClicked(AdSource adSource);

    void onBannerRenderFail(int adSourceId, String message);

    void onRenderSuccess(View view, float width, float height, int adSourceId);

    void onDislikeRemoved();
}
