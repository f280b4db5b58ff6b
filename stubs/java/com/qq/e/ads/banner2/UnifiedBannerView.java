/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/** The banner's view: a plain placeholder creative that reports its exposure once on screen. */
public class UnifiedBannerView extends TextView {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean valid;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setText("GDT banner ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x8E, 0x24, 0xAA));
        setMinHeight(100);
    }

    /**
     * Ignored here, so the banner never refreshes; the SDK reloads it on this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        GDTAdSdk.MAIN.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(new AdError(AdError.NO_POSITION_ID, "position id is empty"));
                return;
            }
            valid = true;
            listener.onADReceive();
        });
    }

    public boolean isValid() {
        return valid;
    }

    public void destroy() {
        valid = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach here; the SDK reports exposure once per ad, when visible.
        listener.onADExposure();
    }
}
