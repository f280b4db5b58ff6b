/*
 * Loads and shows an interstitial ad for the mediation layer. loadCustomNetworkAd reads the ids
 * and video settings, starts the SDK through GDTInitManager, and on success startLoad builds the
 * ad with an Activity and loads it in regular or full-screen mode. The SDK listener reports load
 * results to mLoadListener and sets a one-hour expiry. show attaches the media listener and
 * displays the ad in the mode chosen at load time. Impressions, clicks, closes and video events go
 * to mImpressListener, and destroy releases the ad.
 */
package com.minovik.common.admore.network.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GDTInterstitialAdapter extends CustomInterstitialAdapter {
    public static String TAG = GDTInterstitialAdapter.class.getSimpleName();


    String currentAppId;
    String currentSlotId;
    UnifiedInterstitialAD interstitialAD;
    String isFullScreenAd;
    private boolean videoMuted;
    private int videoPlayMode;

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, final Map<String, Object> serverExtras) {

        // Ids are kept only when their keys are present, so a map without one leaves the value
        // from an earlier load in place.
        if (serverExtras.containsKey("app_id")) {
            currentAppId = serverExtras.get("app_id").toString();
        }
        if (serverExtras.containsKey("slot_id")) {
            currentSlotId = serverExtras.get("slot_id").toString();
        }
        videoMuted  = adSourceConf != null && adSourceConf.isVideoMuted();
        // Without an AdSourceConf, video is not muted and the play policy passed to the SDK is 1.
        videoPlayMode = adSourceConf != null ? adSourceConf.getPlayMode() : 1;

        // Empty or missing ids fail the load at once, before any SDK init.
        if (TextUtils.isEmpty(currentAppId) || TextUtils.isEmpty(currentSlotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GDT appid or slotId is empty.");
            }
            return;
        }
        // initSDK calls back while it still holds the manager's lock, so startLoad runs inside
        // that synchronized call.
        GDTInitManager.getInstance().initSDK(context, serverExtras, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                startLoad(context, serverExtras);
            }

            @Override
            public void onError(String code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, msg);
                }
            }
        });
    }

    private void startLoad(final Context context, final Map<String, Object> serverExtras) {

        // Resets to "0" on every load, so a full-screen choice from a previous load does not carry
        // over.
        isFullScreenAd = "0";
        if (serverExtras.containsKey("is_fullscreen")) {
            isFullScreenAd = (String) serverExtras.get("is_fullscreen");
        }

        // The ad object needs an Activity; any other Context fails the load.
        if (!(context instanceof Activity)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GDT UnifiedInterstitial's context must be activity.");
            }
        } else {
            interstitialAD = new UnifiedInterstitialAD((Activity) context, currentSlotId, unifiedInterstitialADListener);
            // -1 means no limit is passed to the SDK; an extras value of "30" gives
            // setMaxVideoDuration(30).
            int maxVideoDuration = -1;
            if (serverExtras.containsKey("video_duration")) {
                maxVideoDuration = Integer.parseInt(serverExtras.get("video_duration").toString());
            }

            if (interstitialAD != null) {
                VideoOption videoOption = new VideoOption.Builder()
                        .setAutoPlayMuted(videoMuted)
                        .setDetailPageMuted(videoMuted)
                        .setAutoPlayPolicy(videoPlayMode)
                        .build();
                interstitialAD.setVideoOption(videoOption);
                if (maxVideoDuration != -1) {
                    interstitialAD.setMaxVideoDuration(maxVideoDuration);
                }
            }

            // Only the exact string "1" selects full screen; any other value, including null, uses
            // a regular load.
            if (TextUtils.equals("1", isFullScreenAd)) {
                interstitialAD.loadFullScreenAD();
            } else {
                interstitialAD.loadAD();
            }
        }
    }

    @Override
    public boolean isAdReady() {
        // Ready means an ad object exists, the SDK still reports it valid, and the base class's
        // expiry check passes.
        if (interstitialAD != null && interstitialAD.isValid() && !isExpired()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zero until an ad is received; measured on the elapsedRealtime clock, not wall-clock time.
     */
    private long mExpireTime;

    @Override
    public long getExpireTimestamp() {
        return mExpireTime;
    }

    @Override
    public void show(Activity activity) {
        // The display call must match the load mode, which isFullScreenAd remembers between
        // startLoad and show.
        if (interstitialAD != null) {
            // Video callbacks are wired only at show time, so video events arrive only after show
            // is called.
            interstitialAD.setMediaListener(interstitialMediaListener);
            if (TextUtils.equals("1", isFullScreenAd)) {
                if (activity != null) {
                    interstitialAD.showFullScreenAD(activity);
                } else {
                    // Full-screen display needs an Activity; without one, nothing is shown and
                    // only an error is logged.
                    Log.e(TAG, "Gdt (Full Screen) show fail: context need be Activity");
                }
            } else {
                if (activity != null) {
                    interstitialAD.show(activity);
                } else {
                    // Regular mode falls back to the SDK's no-argument show when no Activity is
                    // given.
                    interstitialAD.show();
                }
            }
        }
    }

    UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {
        // Fires both loaded callbacks together, then sets the expiry; a receive at elapsedRealtime
        // 1,000,000 ms gives an expiry of 4,600,000 ms.
        @Override
        public void onADReceive() {
            Log.d(TAG, "receive");
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
                mLoadListener.onAdCacheLoaded();
            }
            // the loaded ad stays valid for one hour
            mExpireTime = SystemClock.elapsedRealtime() + 3600000L;
        }

        @Override
        public void onVideoCached() {

        }

        // Passes the SDK's numeric error code on as a string, together with its message.
        @Override
        public void onNoAD(AdError adError) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }
            Log.d(TAG, "no ad");
        }

        @Override
        public void onADOpened() {
            Log.d(TAG, "opened");
        }

        // An exposure is reported to the mediation layer as the ad being shown.
        @Override
        public void onADExposure() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdShow();
            }
            Log.d(TAG, "exposure");

        }

        @Override
        public void onADClicked() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClicked();
            }
            Log.d(TAG, "clicked");

        }

        @Override
        public void onADLeftApplication() {
            Log.d(TAG, "left app");

        }

        @Override
        public void onADClosed() {
            if (null != mImpressListener) {
                mImpressListener.onInterstitialAdClose();
            }
            Log.d(TAG, "closed");
        }

        @Override
        public void onRenderSuccess() {
            Log.d(TAG, "render success");
        }

        @Override
        public void onRenderFail() {
            Log.d(TAG, "render fail");

        }
    };

    /**
     * Only start, complete and error are forwarded; the other video callbacks are left empty.
     */
    UnifiedInterstitialMediaListener interstitialMediaListener = new UnifiedInterstitialMediaListener() {

        @Override
        public void onVideoInit() {

        }

        @Override
        public void onVideoLoading() {

        }

        @Override
        public void onVideoReady(long duration) {

        }

        @Override
        public void onVideoStart() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoStart();
            }
            Log.d(TAG, "video start");

        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoComplete() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoEnd();
            }
            Log.d(TAG, "video complete");
        }

        @Override
        public void onVideoError(AdError adError) {
            if (mImpressListener != null) {
                // The numeric code is turned into a string by concatenation to match the
                // listener's signature.
                mImpressListener.onInterstitialAdVideoError(adError.getErrorCode() + "", adError.getErrorMsg());
            }
            Log.d(TAG, "video error");

        }

        @Override
        public void onVideoPageOpen() {

        }

        @Override
        public void onVideoPageClose() {

        }
    };

    @Override
    public String getNetworkName() {
        return GDTInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destroy() {
        // Detaches the media listener before destroying the ad; clearing the field then makes
        // isAdReady false and show a no-op.
        if (interstitialAD != null) {
            interstitialAD.setMediaListener(null);
            interstitialAD.destroy();
            interstitialAD = null;
        }

    }

    @Override
    public String getNetworkPlacementId() {
        // Returns the slot id from the last load that supplied one, or null if no load has
        // supplied one.
        return currentSlotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return GDTInitManager.getInstance().getNetworkVersion();
    }
}
