/*
 * Base class for custom rewarded-video adapters. The final internalShow sets mImpressionListener
 * and then calls show directly on the calling thread; unlike the interstitial base, there is no
 * hop to the UI thread.
 */
package com.minovik.common.admore.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.listener.CustomRewardedVideoEventListener;

public abstract class CustomRewardVideoAdapter extends AMBaseAdAdapter {
    private final static String TAG = "CustomRewardVideoAdapter";

    public CustomRewardedVideoEventListener mImpressionListener;

    public abstract void show(Activity activity);

    public final void internalShow(@NonNull Activity activity, CustomRewardedVideoEventListener impressionListener) {
        this.mImpressionListener = impressionListener;
        show(activity);
    }
}
