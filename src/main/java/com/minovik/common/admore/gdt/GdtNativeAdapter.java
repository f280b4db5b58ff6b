/*
 * Wraps GDT native express ads behind the CustomNativeAdapter contract. loadCustomNetworkAd checks
 * the app and slot ids and initializes the SDK through GdtSdkManager. On success, loadAd creates a
 * NativeExpressAD sized to the screen width and requests one ad. adListener keeps the single
 * loaded NativeExpressADView, reports load results to mLoadListener and sets adReady and
 * expireTime. render then asks that view to render, and render, exposure, click and video events
 * reach mImpressListener through adListener and mediaListener. adReady is cleared by any render
 * result, exposure, close or failed load, so a loaded ad counts as ready only until it is rendered
 * or shown.
 */
package com.minovik.common.admore.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.core.utils.Utils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class GdtNativeAdapter extends CustomNativeAdapter {

    public static String TAG = GdtNativeAdapter.class.getSimpleName();
    public String slotId;

    public NativeExpressAD nativeAd;
    /**
     * The one loaded view, replaced on each successful load and released by destroy.
     */
    private NativeExpressADView expressAdView;

    /**
     * True only between a non-empty onADLoaded and the next render result, exposure, close or
     * no-ad callback.
     */
    private boolean adReady;
    private long expireTime;
    private boolean videoMuted;
    private int playMode;
    public NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            if(mImpressListener!=null){
                mImpressListener.onAdClicked();
            }
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            adReady = false;
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            adReady = false;
            if(mImpressListener!=null){
                mImpressListener.onAdShow();
            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            // The previous view is destroyed and dropped before it is replaced, so at most one view
            // is held and none once a later load comes back empty.
            if (expressAdView != null) {
                  expressAdView.destroy();
                  expressAdView = null;
                  adReady = false;
            }

            if (adList != null && adList.size() > 0) {
                expressAdView = adList.get(0);
                // video ad pattern
                if (expressAdView.getBoundData().getAdPatternType() == 2) {
                    // Only video views get the media listener and a video preload, so other
                    // patterns produce no video events.
                    expressAdView.setMediaListener(mediaListener);
                    expressAdView.preloadVideo();
                }

                if (mLoadListener != null) {
                    mLoadListener.onAdDataLoaded();
                    mLoadListener.onAdCacheLoaded();
                }
                // Expiry is one hour past load on the elapsedRealtime clock, e.g. loaded at 10,000
                // ms it expires at 3,610,000 ms.
                expireTime = SystemClock.elapsedRealtime() + 60 * 60 * 1000L;
                adReady = true;
            } else {
                // An empty or null list is reported as error "-1", and since any earlier view was
                // already destroyed above, nothing stays ready.
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "ad list is empty");
                }
            }
        }

        @Override
        public void onNoAD(AdError error) {
            adReady = false;
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(String.valueOf(error.getErrorCode()), error.getErrorMsg());
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            adReady = false;
            if(mImpressListener!=null){
                mImpressListener.onRenderFail(-1, "render failed ");
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            // A successful render also ends readiness; the rendered view and its measured width
            // and height go to the impression listener.
            adReady = false;
            if(mImpressListener!=null){
                mImpressListener.onRenderSuccess(nativeExpressADView, nativeExpressADView.getWidth(), nativeExpressADView.getHeight(), 1);
            }
        }
    };

    public NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {

        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long duration) {

        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            if(mImpressListener!=null){
                mImpressListener.onAdVideoStart();
            }

        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            if(mImpressListener!=null){
                mImpressListener.onAdVideoEnd();
            }

        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
            if(mImpressListener!=null){
                mImpressListener.onAdVideoError(error.getErrorCode(), error.getErrorMsg());
            }
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
        }
    };

    @Override
    public boolean isAdReady() {
        // Requires the ad object, the ready flag kept by adListener and the base-class expiry
        // check.
        return nativeAd != null&&adReady&&!isExpired();
    }

    @Override
    public long getExpireTimestamp() {
        return this.expireTime;
    }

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
        // A missing key gives null, which TextUtils.isEmpty treats as empty, so the load ends with
        // error "-1" without touching the SDK.
        String appId = (String) params.get("app_id");

        slotId  = (String) params.get("slot_id");
        // Without a conf, video is not muted and play mode 1 is used.
        this.videoMuted = conf!=null&&conf.isVideoMuted();
        this.playMode = conf!=null? conf.getPlayMode() :1;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(slotId)) {
            // The ad object is built only from the init success callback, and init errors reach
            // the load listener unchanged.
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

    @Override
    public void render(Activity activity) {

        // Does nothing before a view is loaded. The outcome arrives through onRenderSuccess or
        // onRenderFail on adListener, and exceptions thrown here are printed and swallowed, so the
        // caller sees none.
        if (expressAdView != null) {
            try {
                // Every method of this bind status listener is empty, so attach and detach events
                // are ignored.
                expressAdView.setViewBindStatusListener(new NativeExpressADView.ViewBindStatusListener() {
                    @Override
                    public void onAttachedToWindow() {
                    }

                    @Override
                    public void onDetachedFromWindow() {
                    }

                    @Override
                    public void onFinishTemporaryDetach() {
                    }

                    @Override
                    public void onStartTemporaryDetach() {
                    }
                });
                expressAdView.render();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void loadAd(Context context, Map<String,Object> params) {
        DisplayMetrics dm = Utils.res().getDisplayMetrics();
        // Width is the screen width converted to dp minus 20, and height is left to the SDK; if
        // px2dip gives 360 for the screen, the requested width is 340.
        nativeAd = new NativeExpressAD(context,  new ADSize(Utils.px2dip(dm.widthPixels) - 20, ADSize.AUTO_HEIGHT), slotId, adListener);
        int videoDuration = -1;
        if (params.containsKey("video_duration")) {
            // -1 means setMaxVideoDuration is not called; otherwise the parsed value caps video
            // length.
            videoDuration = Integer.parseInt(params.get("video_duration").toString());
        }
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(videoMuted) //自动播放时候是否静音
                .setDetailPageMuted(videoMuted)//在详情页是否静音
                .setAutoPlayPolicy(playMode)//进入详情页之后的自动播放策略
                .build();

        nativeAd.setVideoOption(videoOption);
        if(videoDuration!=-1) {
            nativeAd.setMaxVideoDuration(videoDuration);
        }
        GdtExtraData.applyExtraUserData();
        // Requests one ad, which fits onADLoaded using only the first view.
        nativeAd.loadAD(1);


    }


    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public void destroy() {
        // Cleanup runs only when a view is held: the view is destroyed and both it and the ad
        // object are dropped, so isAdReady reports false. With no view held, nativeAd and adReady
        // stay as they are.
        if (this.expressAdView != null) {
            this.expressAdView.destroy();
            this.expressAdView = null;
            this.nativeAd = null;
            this.adReady = false;
        }
    }
}
