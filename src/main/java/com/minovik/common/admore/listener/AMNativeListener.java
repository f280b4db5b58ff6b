/*
 * Native ad callbacks for the host: load, show, click, render outcome, video start, progress, end
 * and error, and dislike removal. Show, click and video start and end carry the AdSource, progress
 * only an int id, and video error only an AdError.
 */
package com.minovik.common.admore.listener;

import android.view.View;

import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.beans.AdSource;

public interface AMNativeListener extends AdListener{

    void onNativeAdLoaded();

    void onNativeAdShow(AdSource adSource);

    void onNativeAdClicked(AdSource adSource);

    void onRenderSuccess(View view, float width, float height, int rendeId);

    void onRenderFail(int adSourceId, String message);

    void onNativeAdVideoStart(AdSource adSource);

    void onNativeAdVideoProgress(int adSourceId);

    void onNativeAdVideoEnd(AdSource adSource);

    void onNativeAdVideoError(AdError adError);

    void onDislikeRemoved();
}
