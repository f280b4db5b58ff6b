/*
 * Stand-in for the Kuaishou ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an invalid position id gets the no-ad error), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    private boolean enabled = true;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isAdEnable() {
        return enabled;
    }

    /** Plays the whole video: start, end, dismissed. */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        FullScreenVideoAdInteractionListener l = listener;
        if (l == null || !enabled) {
            return;
        }
        enabled = false;
        KsAdSDK.MAIN.post(() -> {
            l.onVideoPlayStart();
            l.onVideoPlayEnd();
            l.onPageDismiss();
        });
    }
}
