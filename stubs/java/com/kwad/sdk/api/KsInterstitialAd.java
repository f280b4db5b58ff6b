/*
 * Stand-in for the Kuaishou ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an invalid position id gets the no-ad error), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsInterstitialAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Shows the whole ad: shown, video start and end, closed, dismissed. */
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        AdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        KsAdSDK.MAIN.post(() -> {
            l.onAdShow();
            l.onVideoPlayStart();
            l.onVideoPlayEnd();
            l.onAdClosed();
            l.onPageDismiss();
        });
    }
}
