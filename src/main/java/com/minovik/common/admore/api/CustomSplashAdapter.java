/*
 * Base class for custom splash adapters. The final internalShow stores the event listener in
 * mImpressListener before calling show on the calling thread, so show can report events through
 * it.
 */
package com.minovik.common.admore.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.listener.CustomSplashEventListener;

public abstract class CustomSplashAdapter extends AMBaseAdAdapter {

    public CustomSplashEventListener  mImpressListener;

    public abstract void show(Activity activity);
    public final void internalShow(@NonNull Activity activity, CustomSplashEventListener impressListener) {
        this.mImpressListener = impressListener;
        show(activity);
    }
}
