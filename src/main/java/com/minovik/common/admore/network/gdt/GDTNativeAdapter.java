/*
 * Loads one native express ad through the com.qq.e SDK and passes its events to the load and
 * impression listeners inherited from CustomNativeAdapter. loadCustomNetworkAd reads the app and
 * slot ids and the video settings, then asks GDTInitManager to initialise the SDK. Only when that
 * succeeds does startLoad build a NativeExpressAD and request one ad. The shared listener keeps
 * the first returned view, marks it ready and sets a one-hour deadline. render() then renders that
 * view, and the render, exposure, close and no-ad callbacks clear the ready flag again.
 */
package com.minovik.common.admore.network.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.core.utils.Utils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class GDTNativeAdapter extends CustomNativeAdapter {

    public static String TAG = "GDTNativeAdapter";
    /**
     * Created by startLoad and reset only by destroy(). isAdReady() needs it to be non-null.
     */
    NativeExpressAD nativeExpressAD;
    /**
     * Overwritten only when serverExtra has the matching key, so a later load whose map lacks
     * "app_id" or "slot_id" keeps the id from an earlier load.
     */
    String currentAppId, currentSlotId;
    /**
     * Holds the first view from the latest non-empty load. render() and destroy() act on it, and a
     * new load destroys it before replacing it.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * Becomes true only in onADLoaded, after a view is stored. It is cleared by render success or
     * failure, exposure, close, no-ad, and destroy().
     */
    private boolean isAdReady;
    /**
     * Measured on the SystemClock.elapsedRealtime() clock, not wall time, and stays 0 until the
     * first successful load.
     */
    private long mExpireTime;
    /**
     * Both values are refreshed on every load. Without an AdSourceConf, muting is off and play
     * mode 1 is passed to setAutoPlayPolicy.
     */
    private boolean videoMuted;
    private int videoPlayMode;

    @Override
    public void loadCustomNetworkAd(Context activity, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        // A key that is present but maps to null would throw NullPointerException from toString().
        if (serverExtra.containsKey("app_id")) {
            currentAppId = serverExtra.get("app_id").toString();
        }
        if (serverExtra.containsKey("slot_id")) {
            currentSlotId = serverExtra.get("slot_id").toString();
        }

        // These are read before the id check, so they are updated even when the load is rejected.
        videoMuted = adSourceConf != null && adSourceConf.isVideoMuted();
        videoPlayMode = adSourceConf != null ? adSourceConf.getPlayMode() : 1;

        // Null or empty ids are reported as error "-1" and the SDK is never initialised.
        if (TextUtils.isEmpty(currentAppId) || TextUtils.isEmpty(currentSlotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GDT appid or slotId is empty.");
            }
        } else {
            // The full serverExtra map goes to initSDK. On error, its code and message are passed
            // to the load listener unchanged, and no ad is requested.
            GDTInitManager.getInstance().initSDK(activity, serverExtra, new AdnInitCallback() {
                @Override
                public void onSuccess() {
                    startLoad(activity, serverExtra);
                }

                @Override
                public void onError(String code, String msg) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(code, msg);
                    }
                }
            });
        }
    }

    private void startLoad(Context activity,Map<String, Object> serverExtra) {
        // The screen width in raw pixels, used to size the ad.
        DisplayMetrics metrics = Utils.res().getDisplayMetrics();
        int w = metrics.widthPixels;

        // The ad width is the screen width in dp minus 20, and the height is left to the SDK. For
        // example, if Utils.px2dip turns 1080 px into 360, the ad asks for 340 dp.
        ADSize adSize = new ADSize(Utils.px2dip(w) - 20, ADSize.AUTO_HEIGHT);
        nativeExpressAD = new NativeExpressAD(activity, adSize, currentSlotId, nativeExpressADListener);

        // -1 means the server sent no duration limit. A non-numeric "video_duration" makes
        // parseInt throw NumberFormatException, which ends startLoad before loadAD is called.
        int maxDuration = -1;
        if (serverExtra.containsKey("video_duration")) {
            maxDuration = Integer.parseInt(serverExtra.get("video_duration").toString());
        }

        // The one muted flag sets both autoplay and the detail page.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(videoMuted)
                .setDetailPageMuted(videoMuted)
                .setAutoPlayPolicy(videoPlayMode)
                .build();

        nativeExpressAD.setVideoOption(option);
        if (!(maxDuration == -1)) {
            nativeExpressAD.setMaxVideoDuration(maxDuration);
        }
        // Requests a single ad. onADLoaded uses only the first entry in any case.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Built once with the adapter and handed to every NativeExpressAD that startLoad creates. Its
     * callbacks write the adapter's fields directly.
     */
    NativeExpressAD.NativeExpressADListener nativeExpressADListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {

            // Releases and drops the view from an earlier load before the field is overwritten.
            // This also happens when the new list is empty.
            if (nativeExpressADView != null) {
                nativeExpressADView.destroy();
                nativeExpressADView = null;
                isAdReady = false;
            }
            if (list != null && list.size() > 0) {
                nativeExpressADView = list.get(0);
                // Only views whose bound data reports pattern type 2 get the media listener and a
                // video preload. Other views skip this step.
                if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {

                    AdmoreLogWarp.d(TAG, "preload video");
                    nativeExpressADView.setMediaListener(nativeExpressMediaListener);
                    nativeExpressADView.preloadVideo();
                }
                // Data-loaded and cache-loaded fire back to back without waiting for any video
                // preload to finish.
                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                    mLoadListener.onAdCacheLoaded();
                }

                // Sets the deadline 3,600,000 ms (one hour) ahead: at elapsedRealtime 10,000 it
                // becomes 3,610,000. This runs after the listener calls, so isAdReady() called
                // inside onAdCacheLoaded still sees the flag false.
                mExpireTime = SystemClock.elapsedRealtime() + 60 * 60L * 1000L;
                isAdReady = true;
            } else {
                // An empty or null list is reported as "-1", and any earlier view has already been
                // destroyed above.
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "ad list is empty");
                }
            }

            AdmoreLogWarp.d(TAG, "onADLoaded");
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            // A failed render makes the view unusable for isAdReady(), and the failure goes to the
            // impression listener as -1.
            isAdReady = false;
            AdmoreLogWarp.d(TAG, "onRenderFail");
            if (mImpressListener != null) {
                mImpressListener.onRenderFail(-1, "render failed ");
            }
            // Debug builds dump the view's eCPM, validity and bound ad data to help diagnose the
            // failure.
            if (AMSDK.isLogDebug()) {
                AdmoreLogWarp.d(TAG, nativeExpressADView.getECPMLevel());
                AdmoreLogWarp.d(TAG, String.valueOf(nativeExpressADView.isValid()));
                AdmoreLogWarp.d(TAG, String.valueOf(nativeExpressADView.getECPM()));
                AdData adData = nativeExpressADView.getBoundData();
                AdmoreLogWarp.d(TAG, adData.getECPMLevel());
                AdmoreLogWarp.d(TAG, adData.getDesc());
                AdmoreLogWarp.d(TAG, String.valueOf(adData.getECPM()));
                AdmoreLogWarp.d(TAG, adData.getTitle());
                AdmoreLogWarp.d(TAG, String.valueOf(adData.getAdPatternType()));
                AdmoreLogWarp.d(TAG, adData.getExtraInfo().toString());
                AdmoreLogWarp.d(TAG, String.valueOf(adData.getVideoDuration()));
                AdmoreLogWarp.d(TAG, nativeExpressADView.getApkInfoUrl());
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            // A successful render also clears the flag, so an ad already rendered is not offered
            // as ready again.
            isAdReady = false;
            AdmoreLogWarp.d(TAG, "onRenderSuccess");
            if (mImpressListener != null) {
                // Passes the view's current measured width and height, with 1 as the final
                // argument.
                mImpressListener.onRenderSuccess(nativeExpressADView, nativeExpressADView.getWidth(), nativeExpressADView.getHeight(), 1);
            }
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            if (mImpressListener != null) {
                mImpressListener.onAdShow();
            }
            isAdReady = false;
            AdmoreLogWarp.d(TAG, "onAdExposure");
        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            if (mImpressListener != null) {
                mImpressListener.onAdClicked();
            }
            AdmoreLogWarp.d(TAG, "onADClicked");
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            if (mImpressListener != null) {
                // A close is reported to the impression listener as a dislike removal.
                mImpressListener.onDislikeRemoved();
            }
            isAdReady = false;
            AdmoreLogWarp.d(TAG, "onADClosed");
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onADLeftApplication");
        }

        @Override
        public void onNoAD(AdError adError) {
            if (mLoadListener != null) {
                // The SDK's numeric error code is turned into a string to match the load
                // listener's signature.
                mLoadListener.onAdLoadError(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }
            isAdReady = false;
            AdmoreLogWarp.d(TAG, "onNoAD " + adError.getErrorCode() + " " + adError.getErrorMsg());

        }
    };

    /**
     * Attached only to pattern-type-2 views in onADLoaded. Start, complete and error reach the
     * impression listener, and the other events are only logged.
     */
    NativeExpressMediaListener nativeExpressMediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onVideoCached");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
            AdmoreLogWarp.d(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            if (mImpressListener != null) {
                mImpressListener.onAdVideoStart();
            }
            AdmoreLogWarp.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onVideoPause");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            if (mImpressListener != null) {
                mImpressListener.onAdVideoEnd();
            }
            AdmoreLogWarp.d(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            if (mImpressListener != null) {
                // Unlike the load path, the error code is passed here as its numeric value.
                mImpressListener.onAdVideoError(adError.getErrorCode(), adError.getErrorMsg());
            }
            AdmoreLogWarp.d(TAG, "onVideoError " + adError.getErrorCode() + " " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            AdmoreLogWarp.d(TAG, "onVideoPageClose");
        }
    };

    @Override
    public boolean isAdReady() {
        // True only when a loader exists, the ready flag is set, and the inherited expiry check
        // passes.
        return nativeExpressAD != null && isAdReady && !isExpired();
    }

    @Override
    public long getExpireTimestamp() {
        // Returns 0 before any successful load, otherwise the elapsedRealtime-based deadline from
        // onADLoaded.
        return mExpireTime;
    }

    @Override
    public void render(Activity activity) {
        // Does nothing when no view is loaded. Any exception while rendering is printed and not
        // reported to a listener.
        if (nativeExpressADView != null) {
            try {
                if (AMSDK.isLogDebug()) {
                    AdmoreLogWarp.d(TAG, "render now");
                    AdmoreLogWarp.d(TAG, nativeExpressADView.getECPMLevel());
                    AdmoreLogWarp.d(TAG, String.valueOf(nativeExpressADView.isValid()));
                    AdmoreLogWarp.d(TAG, String.valueOf(nativeExpressADView.getECPM()));
                    AdData adData = nativeExpressADView.getBoundData();
                    AdmoreLogWarp.d(TAG, adData.getECPMLevel());
                    AdmoreLogWarp.d(TAG, adData.getDesc());
                    AdmoreLogWarp.d(TAG, String.valueOf(adData.getECPM()));
                    AdmoreLogWarp.d(TAG, adData.getTitle());
                    AdmoreLogWarp.d(TAG, String.valueOf(adData.getAdPatternType()));
                    AdmoreLogWarp.d(TAG, adData.getExtraInfo().toString());
                    AdmoreLogWarp.d(TAG, String.valueOf(adData.getVideoDuration()));
                    AdmoreLogWarp.d(TAG, nativeExpressADView.getApkInfoUrl());
                }

                // The bind-status listener only logs window attach and detach events.
                nativeExpressADView.setViewBindStatusListener(new NativeExpressADView.ViewBindStatusListener() {
                    @Override
                    public void onAttachedToWindow() {
                        AdmoreLogWarp.d(TAG, "onAttachedToWindow");
                    }

                    @Override
                    public void onDetachedFromWindow() {
                        AdmoreLogWarp.d(TAG, "onDetachedFromWindow");
                    }

                    @Override
                    public void onStartTemporaryDetach() {
                        AdmoreLogWarp.d(TAG, "onStartTemporaryDetach");
                    }

                    @Override
                    public void onFinishTemporaryDetach() {
                        AdmoreLogWarp.d(TAG, "onFinishTemporaryDetach");
                    }
                });


                // The outcome arrives later through onRenderSuccess or onRenderFail.
                nativeExpressADView.render();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getNetworkName() {
        return GDTInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destroy() {
        // Runs only when a view exists. In that case the loader reference and the ready flag are
        // reset as well.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
            nativeExpressAD = null;
            isAdReady = false;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Null until a load has read a "slot_id".
        return currentSlotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return GDTInitManager.getInstance().getNetworkVersion();
    }

}
