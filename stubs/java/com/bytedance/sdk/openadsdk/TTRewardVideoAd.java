/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty code id gets the error callback), a show plays its
 * callbacks in order, ads expire an hour after load, and no price comes from here.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final long expirationTimestamp;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    /** Plays the whole video: shown, reward, complete, closed. */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdSdk.MAIN.post(() -> {
            l.onAdShow();
            l.onRewardVerify(true, 1, "reward", 0, "");
            l.onVideoComplete();
            l.onAdClose();
        });
    }
}
