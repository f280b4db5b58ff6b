/*
 * Base class for custom banner adapters. internalRender, which subclasses cannot override, stores
 * the event listener in mImpressListener before calling render, so render and any later code can
 * report events through it.
 */
package com.minovik.common.admore.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.listener.CustomBannerEventListener;

public abstract class CustomBannerAdapter extends AMBaseAdAdapter {
    public CustomBannerEventListener mImpressListener;

    public abstract void render(Activity activity);

    public final void internalRender(@NonNull Activity activity, CustomBannerEventListener impressListener) {
        this.mImpressListener = impressListener;
        render(activity);

    }
}
