/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.pi.AdData;

/** The ad's view: a plain placeholder creative that reports its exposure once on screen. */
public class NativeExpressADView extends TextView {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData boundData = new AdData();
    private ViewBindStatusListener bindStatusListener;
    private boolean valid = true;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setText("GDT native ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
        setMinHeight(150);
    }

    public interface ViewBindStatusListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();

        void onStartTemporaryDetach();

        void onFinishTemporaryDetach();
    }

    public AdData getBoundData() {
        return boundData;
    }

    /**
     * Ignored here, so no video callbacks ever fire; the SDK reports playback through it.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void preloadVideo() {
    }

    public String getECPMLevel() {
        return boundData.getECPMLevel();
    }

    public int getECPM() {
        return boundData.getECPM();
    }

    public boolean isValid() {
        return valid;
    }

    public String getApkInfoUrl() {
        return "";
    }

    public void setViewBindStatusListener(ViewBindStatusListener listener) {
        this.bindStatusListener = listener;
    }

    public void render() {
        // Always succeeds here; the SDK may call onRenderFail instead.
        GDTAdSdk.MAIN.post(() -> listener.onRenderSuccess(this));
    }

    public void destroy() {
        valid = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bindStatusListener != null) {
            bindStatusListener.onAttachedToWindow();
        }
        // Exposure fires on every attach here; the SDK reports it once per ad.
        listener.onADExposure(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bindStatusListener != null) {
            bindStatusListener.onDetachedFromWindow();
        }
    }
}
