/*
 * Stand-in for the Mintegral ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty unit id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private final boolean missingUnit;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.missingUnit = unitId == null || unitId.isEmpty();
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void setRewardPlus(boolean rewardPlus) {
    }

    /**
     * Ignored here; the SDK mutes or unmutes playback by this flag.
     */
    public void playVideoMute(int mute) {
    }

    public void load() {
        RewardVideoListener l = listener;
        MBridgeSDK.MAIN.post(() -> {
            if (missingUnit) {
                l.onVideoLoadFail(ids, "unit id is empty");
                return;
            }
            ready = true;
            l.onLoadSuccess(ids);
            l.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the whole video: shown, complete, closed with the reward earned. */
    public void show() {
        RewardVideoListener l = listener;
        if (!ready || l == null) {
            return;
        }
        ready = false;
        MBridgeSDK.MAIN.post(() -> {
            l.onAdShow(ids);
            l.onVideoComplete(ids);
            // Always a completed view here; the SDK reports false when the user quits before the
            // reward.
            l.onAdClose(ids, new RewardInfo(true));
        });
    }
}
