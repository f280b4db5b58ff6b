/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onRenderSuccess();

    void onRenderFail();
}
