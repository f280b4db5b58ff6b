/*
 * Wraps the GDT unified interstitial ad behind the CustomInterstitialAdapter contract.
 * loadCustomNetworkAd reads the app and slot ids from params and initializes the SDK through
 * GdtSdkManager. On success, loadAd builds a UnifiedInterstitialAD with adListener and starts
 * either a full-screen or a normal load. adListener turns SDK events into calls on mLoadListener
 * and mImpressListener, and mediaListener, attached in show, forwards video events.
 * fullScreenFlag, set during the load, picks the matching show call, and expireTime, set on
 * receipt, bounds how long isAdReady can report true.
 */
package com.minovik.common.admore.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtInterstitialAdapter extends CustomInterstitialAdapter {
    public static String TAG = GdtInterstitialAdapter.class.getSimpleName();

    public String appId;
    public String slotId;
    /**
     * Holds "1" for the full-screen path. loadAd resets it to "0" unless params carry
     * "is_fullscreen", and show reads it so the show call matches the load call.
     */
    public String fullScreenFlag;

    private boolean videoMuted;
    private int playMode;
    /**
     * Zero until the first onADReceive, then an elapsedRealtime timestamp one hour ahead, returned
     * by getExpireTimestamp.
     */
    private long expireTime;
    public UnifiedInterstitialAD interstitialAd;

    /**
     * Built with the adapter, so it exists before loadAd hands it to the SDK; every callback
     * checks its listener for null.
     */
    public UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {

        @Override
        public void onADClicked() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClicked();
            }
        }

        @Override
        public void onADClosed() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClose();
            }
        }

        @Override
        public void onADExposure() {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdShow();
            }
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADOpened() {
        }

        @Override
        public void onADReceive() {
            // Receipt reports both load stages at once and then sets the expiry, e.g. received at
            // elapsedRealtime 5,000 ms gives expireTime 3,605,000.
            if (mLoadListener != null) {
                mLoadListener.onAdDataLoaded();
                mLoadListener.onAdCacheLoaded();
            }
            expireTime = SystemClock.elapsedRealtime() + 60 * 60 * 1000L;
        }

        @Override
        public void onNoAD(AdError error) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(error.getErrorCode()), error.getErrorMsg());
            }
        }

        @Override
        public void onRenderFail() {
        }

        @Override
        public void onRenderSuccess() {
        }

        @Override
        public void onVideoCached() {
        }

    };

    @Override
    public boolean isAdReady() {
        // Ready only while an ad object exists, the SDK still reports it valid and the base-class
        // expiry check passes; after destroy the null object makes this false.
        return interstitialAd != null && interstitialAd.isValid() && !isExpired();
    }

    @Override
    public void show(Activity activity) {


        if (interstitialAd != null) {
            // The media listener is attached only at show time, so video start, end and error are
            // forwarded only for ads shown through here.
            interstitialAd.setMediaListener(mediaListener);
            // A full-screen load is shown full-screen and needs an Activity, so with a null
            // Activity nothing is shown; the normal path falls back to the no-argument show.
            if (TextUtils.equals("1", fullScreenFlag)) {

                if (activity != null) {
                    interstitialAd.showFullScreenAD(activity);
                }
            } else {
                if (activity != null) {
                    interstitialAd.show(activity);
                } else {
                    interstitialAd.show();
                }
            }
        }


    }

    @Override
    public long getExpireTimestamp() {
        return this.expireTime;
    }

    public UnifiedInterstitialMediaListener mediaListener = new UnifiedInterstitialMediaListener() {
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
        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoComplete() {

            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoEnd();
            }

        }

        @Override
        public void onVideoError(AdError error) {

            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoError("" + error.getErrorCode(), error.getErrorMsg());
            }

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
        return GdtSdkManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkSDKVersion() {
        return GdtSdkManager.getInstance().getSdkVersion();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf conf, final Map<String, Object> params) {
        // The ids are only overwritten when their keys are present, so a missing key keeps the
        // value from an earlier load on this adapter.
        if (params.containsKey("app_id")) {
            appId = params.get("app_id").toString();
        }

        if (params.containsKey("slot_id")) {
            slotId = params.get("slot_id").toString();
        }

        // Without a conf, video is not muted and play mode 1 is used.
        this.videoMuted = conf!=null&&conf.isVideoMuted();
        this.playMode = conf!=null? conf.getPlayMode() :1;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(slotId)) {
            // The ad is built only from the init success callback, so the SDK is initialized
            // first; init errors reach the load listener unchanged.
            GdtSdkManager.getInstance().init(context, params, new AdnInitCallback() {
                @Override
                public void onSuccess() {
                    loadAd(context, params);
                }

                @Override
                public void onError(String code, String msg) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(code, msg);
                    }
                }
            });

        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GDT appid or slotId is empty.");
            }
        }


    }

    private void loadAd(Context context, Map<String, Object> params) {
        fullScreenFlag = "0";

        if (params.containsKey("is_fullscreen")) {
            Object o = params.get("is_fullscreen");
            // A null value leaves the flag null, which TextUtils.equals treats as not "1", so the
            // normal load and show are used.
            fullScreenFlag = ((String) o);
        }
        // Any context that is not an Activity ends the load with an error before anything is
        // built.
        if (context instanceof  Activity) {
            interstitialAd = new UnifiedInterstitialAD((Activity) context, slotId, adListener);
        }else{
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GDT UnifiedInterstitial's context must be activity.");
            }
            return;
        }


        // -1 means setMaxVideoDuration is not called; a value such as "30" is parsed to 30 and set
        // as the maximum video duration.
        int videoDuration = -1;
        if (params.containsKey("video_duration")) {
            videoDuration = Integer.parseInt(params.get("video_duration").toString());
        }
        //设置插屏视频
        if(interstitialAd != null) {
            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayMuted(videoMuted) //自动播放时候是否静音
                    .setDetailPageMuted(videoMuted)//在详情页是否静音
                    .setAutoPlayPolicy(playMode)//进入详情页之后的自动播放策略
                    .build();
            interstitialAd.setVideoOption(videoOption);
            if(videoDuration!=-1) {
                interstitialAd.setMaxVideoDuration(videoDuration);
            }

        }
        GdtExtraData.applyExtraUserData();
        if(TextUtils.equals("1", fullScreenFlag)) {
            interstitialAd.loadFullScreenAD();
        }
        else{
            interstitialAd.loadAD();
        }
    }


    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The media listener is cleared before destroy, and the field is nulled so isAdReady
            // and show treat the adapter as empty.
            interstitialAd.setMediaListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
