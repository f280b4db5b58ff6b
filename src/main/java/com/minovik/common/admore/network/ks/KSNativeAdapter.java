/*
 * Loads one Kuaishou feed ad and turns it into a rendered view for the mediation layer.
 * loadCustomNetworkAd checks app_id and slot_id and records the slot and mute setting. It then
 * starts the load only after KSInitManager reports the SDK ready. startLoad keeps the first feed
 * ad returned, with an expiry one EXPIRE_INTERNAL ahead on the elapsed-realtime clock. render
 * takes the feed view from that ad, forwards its interaction events to mImpressListener and
 * reports render success or failure. isAdReady and destroy act on the same stored ad.
 */
package com.minovik.common.admore.network.ks;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;

import java.util.List;
import java.util.Map;

public class KSNativeAdapter extends CustomNativeAdapter {
    private static final String TAG = "KsAdapter";

    /**
     * Stays zero until a slot_id parses, in which case getNetworkPlacementId returns "0".
     */
    long currentSlotId;
    boolean isVideoMuted;
    KsFeedAd ksFeedAd;
    /**
     * Elapsed-realtime deadline in milliseconds, refreshed on each non-empty feed load.
     */
    private long mExpireTime;

    public KSNativeAdapter() {
    }

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf mixAdSourceConf, Map<String, Object> extraParams) {
        String appId = (String) extraParams.get("app_id");
        String slotId = (String) extraParams.get("slot_id");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou app_id or slot_id is empty.");
            }
        } else {
            // A slot_id that is not a decimal long is reported as a load error.
            try {
                currentSlotId = Long.parseLong(slotId);
            } catch (NumberFormatException e) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "kuaishou slot_id is not a number.");
                }
                return;
            }
            isVideoMuted = mixAdSourceConf != null && mixAdSourceConf.isVideoMuted();
            // The callback runs synchronously if the SDK is already initialized, otherwise later
            // on the main thread.
            KSInitManager.getInstance().initSDK(context, extraParams, new AdnInitCallback() {
                @Override
                public void onSuccess() {
                    startLoad();
                }

                @Override
                public void onError(String code, String message) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(code, message);
                    }
                }
            });
        }
    }

    private void startLoad() {
        // One ad is requested; a later successful load replaces ksFeedAd and its expiry.
        KsScene scene = new KsScene.Builder(currentSlotId).adNum(1).build();
        KsAdSDK.getLoadManager().loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(String.valueOf(code), msg);
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> list) {
                // A null or empty list is reported as a load error. Otherwise data loaded and cache
                // loaded are sent together, since the feed listener has no separate request-result
                // step.
                if (list != null && list.size() > 0) {
                    ksFeedAd = list.get(0);
                    mExpireTime = SystemClock.elapsedRealtime() + KSConst.EXPIRE_INTERNAL;
                    if (mLoadListener != null) {
                        mLoadListener.onAdDataLoaded();
                        mLoadListener.onAdCacheLoaded();
                    }
                } else if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-1", "kuaishou ad list is empty.");
                }
            }
        });
    }

    @Override
    public void render(Activity activity) {
        AdmoreLogWarp.d(TAG, "render now");
        android.util.Log.d(TAG, "render now " + System.currentTimeMillis());
        // With no stored ad or a null activity, render sends neither success nor failure.
        if (ksFeedAd != null && activity != null) {
            android.util.Log.d(TAG, "set interaction listener");
            // Sound is set from the mute flag before the view is created, and the interaction
            // listener is attached after.
            ksFeedAd.setVideoSoundEnable(!isVideoMuted);
            View mFeedView = ksFeedAd.getFeedView(activity);

            ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (mImpressListener != null) {
                        mImpressListener.onAdClicked();
                    }
                    AdmoreLogWarp.d(TAG, "ad clicked");
                }

                @Override
                public void onAdShow() {
                    if (mImpressListener != null) {
                        mImpressListener.onAdShow();
                    }
                    AdmoreLogWarp.d(TAG, "ad show");
                }

                @Override
                public void onDislikeClicked() {
                    if (mImpressListener != null) {
                        // A dislike click is forwarded as onDislikeRemoved.
                        mImpressListener.onDislikeRemoved();
                    }
                    AdmoreLogWarp.d(TAG, "ad dislikeClick");
                }

                @Override
                public void onDownloadTipsDialogShow() {
                    AdmoreLogWarp.d(TAG, "download tips dialog show");
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                    AdmoreLogWarp.d(TAG, "download tips dialog dismiss");
                }
            });

            // Width and height are read from the view as returned, so a view not yet laid out
            // reports 0 for both. Success also needs an impress listener; a null view with a
            // listener gives onRenderFail with -1.
            if (mFeedView != null && mImpressListener != null) {
                AdmoreLogWarp.d(TAG, "render success");
                mImpressListener.onRenderSuccess(mFeedView, mFeedView.getWidth(), mFeedView.getHeight(), 2);
            } else {
                if (mImpressListener != null) {
                    mImpressListener.onRenderFail(-1, "ks render fail");
                }
            }
        }
    }

    @Override
    public boolean isAdReady() {
        // True while an ad is held and the inherited isExpired check is false.
        return ksFeedAd != null && !isExpired();
    }

    @Override
    public long getExpireTimestamp() {
        return mExpireTime;
    }

    @Override
    public String getNetworkName() {
        return KSInitManager.getInstance().getNetworkName();
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; the interaction listener set in render stays attached to
        // the ad object.
        if (ksFeedAd != null) {
            ksFeedAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        try {
            return String.valueOf(currentSlotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getNetworkSDKVersion() {
        return KSInitManager.getInstance().getNetworkVersion();
    }
}
