/*
 * Base class for custom native adapters. The final internalRender stores the event listener in
 * mImpressListener first and then calls render, so the subclass can report events through that
 * field from render onward.
 */
package com.minovik.common.admore.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.listener.CustomNativeEventListener;

public abstract class CustomNativeAdapter extends AMBaseAdAdapter {
    public CustomNativeEventListener mImpressListener;

    public abstract void render(Activity activity);

    public final void internalRender(@NonNull Activity activity, CustomNativeEventListener impressListener) {
        this.mImpressListener = impressListener;
        render(activity);
    }

}
