/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored here; the SDK passes the user id and custom data to server-side reward verification.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        GDTAdSdk.MAIN.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onError(new AdError(AdError.NO_POSITION_ID, "position id is empty"));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded;
    }

    public String checkValidity() {
        return loaded ? "VALID" : "NONE_CACHE";
    }

    /** Plays the whole video: shown, exposed, reward, complete, closed. */
    public void showAD(Activity activity) {
        showAD();
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        GDTAdSdk.MAIN.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            // transId carries the position id here; the SDK gives a per-reward transaction id for
            // server checks.
            listener.onReward(Collections.singletonMap("transId", (Object) posId));
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
