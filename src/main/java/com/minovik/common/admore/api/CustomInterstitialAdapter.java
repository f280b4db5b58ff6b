/*
 * Base class for custom interstitial adapters. internalShow stores the event listener on the
 * calling thread, then routes show through Utils.runOnUiThread to honour its MainThread
 * annotation. Subclasses implement only show and report through mImpressListener, which is already
 * set when show runs.
 */
package com.minovik.common.admore.api;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.listener.CustomInterstitialEventListener;
import com.minovik.common.core.utils.Utils;

public abstract class CustomInterstitialAdapter extends AMBaseAdAdapter {

    public CustomInterstitialEventListener mImpressListener;
    @MainThread
    public abstract void show(Activity activity);

    public final void internalShow(@NonNull Activity activity, CustomInterstitialEventListener impressListener) {

        this.mImpressListener = impressListener;
        Utils.runOnUiThread(() -> showOnUiThread(activity));

    }

    private void showOnUiThread(final Activity activity) {
        show(activity);
    }
}
