/*
 * Loads and shows a GDT unified banner for the mediation layer. loadCustomNetworkAd checks app_id
 * and slot_id from serverExtra and asks GDTInitManager to start the SDK; on success, initBanner
 * builds the banner view and starts its load. The view's listener turns GDT events into calls on
 * mLoadListener and mImpressListener, and keeps adReady, isRendering and expireTime up to date;
 * isAdReady and render read these later. render draws nothing itself; it reports the already
 * loaded view, with its current width and height, to the impression listener.
 */
package com.minovik.common.admore.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.minovik.common.admore.api.CustomBannerAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.network.gdt.GDTInitManager;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * GDT Banner适配类
 */

public class GdtBannerAdapter extends CustomBannerAdapter {
    private final static String TAG = "GDTBannerAdapter";
    private UnifiedBannerView bannerView;
    private String placementId;
    /**
     * Set on the first received ad and cleared on no-fill, exposure or close, so an ad counts as
     * ready only until it is shown.
     */
    private boolean adReady;
    /**
     * Milliseconds on the SystemClock.elapsedRealtime() scale; zero until an ad is received.
     */
    private long expireTime;
    /**
     * False until the first onADReceive after a load; later receive callbacks on the same view
     * report render success instead of a new load.
     */
    private boolean isRendering;

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }

    }

    @Override
    public long getExpireTimestamp() {
        return expireTime;
    }

    @Override
    public String getNetworkName() {
        return GDTInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return GDTInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // All three must hold: a view exists, no no-fill, exposure or close has cleared adReady,
        // and GDT still reports the ad valid.
        return bannerView != null && adReady && bannerView.isValid();
    }

    @Override
    public void loadCustomNetworkAd(final Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        String appId = (String) serverExtra.get("app_id");
        placementId = (String) serverExtra.get("slot_id");
        // If either value is missing, the load fails with code "-1" before the SDK is touched; a
        // non-String value makes the cast above throw.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "GDT appid or slotId is empty.");
            }
        } else {
            // The banner is built only after the shared GDT init reports success; an init error
            // goes straight to the load listener.
            GDTInitManager.getInstance().initSDK(context, serverExtra, new AdnInitCallback() {
                @Override
                public void onSuccess() {
                    initBanner(context);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(errorCode, errorMsg);
                    }
                }
            });
        }

    }


    @Override
    public void render(Activity activity) {
        // Reports failure with -1 when isAdReady is false, for example after the ad was already
        // exposed or closed.
        if (isAdReady()) {
            mImpressListener.onRenderSuccess(bannerView, bannerView.getWidth(), bannerView.getHeight(), 1);
        } else {
            mImpressListener.onRenderFail(-1, "gdt banner not ready");
        }
    }

    private void initBanner(Context context) {
        // The context must be an Activity, since it is cast to one here; the listener below reads
        // and writes this adapter's fields.
        bannerView = new UnifiedBannerView((Activity) context, placementId, new UnifiedBannerADListener() {

            @Override
            public void onADReceive() {
                // Example: the first receive after loadAD sets adReady, flips isRendering and
                // reports data and cache loaded; any later receive on this view goes to render
                // success.
                if (!isRendering) {
                    adReady = true;
                    isRendering = true;
                    // 60 * 60 * 1000 = 3,600,000 ms, so the ad expires one hour after it was
                    // received.
                    expireTime = SystemClock.elapsedRealtime() + 60 * 60 * 1000;
                    if (mLoadListener != null) {
                        // Both load stages are reported at once, right after the banner view
                        // receives its ad.
                        mLoadListener.onAdDataLoaded();
                        mLoadListener.onAdCacheLoaded();
                    }
                } else {
                    if (mImpressListener != null) {
                        mImpressListener.onRenderSuccess(bannerView, bannerView.getWidth(), bannerView.getHeight(), 1);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                adReady = false;
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(adError.getErrorCode() + "", adError.getErrorMsg());
                }
            }

            @Override
            public void onADExposure() {
                // Exposure consumes the ad, so isAdReady turns false once it has been shown.
                adReady = false;
                if (mImpressListener != null) {
                    mImpressListener.onAdShow();
                }
            }

            @Override
            public void onADClosed() {
                adReady = false;
                if (mImpressListener != null) {
                    mImpressListener.onAdClosed();
                }
            }

            @Override
            public void onADClicked() {
                if (mImpressListener != null) {
                    mImpressListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }
        });
        // Reset before loadAD so the first onADReceive of this load is treated as a load, not a
        // re-render.
        isRendering = false;
        //设置为0表示不自动刷新
        bannerView.setRefresh(0);
        bannerView.loadAD();
    }
}
