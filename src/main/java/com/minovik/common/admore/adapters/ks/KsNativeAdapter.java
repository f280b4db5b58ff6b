/*
 * Loads one Kuaishou feed ad and turns it into a View for the mediation layer's native slot.
 * loadCustomNetworkAd checks and parses the extras, then starts the shared KsSdkInitializer, whose
 * success runs loadFeedAd. The feed listener keeps the first ad, sets expireTime one hour ahead on
 * the elapsedRealtime clock and reports data-loaded and cache-loaded together. render needs a
 * prior successful load: it applies the mute flag, builds the feed view, wires the interaction
 * callbacks to mImpressListener and reports render success or failure. destroy drops the ad, so
 * isAdReady turns false.
 */
package com.minovik.common.admore.adapters.ks;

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

import java.util.List;
import java.util.Map;

public class KsNativeAdapter extends CustomNativeAdapter {
    private static final String TAG = "KsAdapter";
    public long slotId;
    public KsFeedAd feedAd;
    public boolean videoMuted;
    private long expireTime;

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        // Both extras are cast to String, so a non-String value throws ClassCastException before
        // the empty check.
        String appId = (String) serverExtra.get("app_id");
        String slotIdString = (String) serverExtra.get("slot_id");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slotIdString)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou app_id or slot_id is empty.");
            }
            return;
        }

        // A slot_id that is not a decimal long is reported as a load error.
        try {
            // Stored before init so that loadFeedAd can build its scene from the parsed value.
            slotId = Long.parseLong(slotIdString);
        } catch (NumberFormatException e) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-1", "kuaishou slot_id is not a number.");
            }
            return;
        }
        // A missing AdSourceConf means sound on; render reads this flag.
        videoMuted = adSourceConf != null && adSourceConf.isVideoMuted();

        // If the SDK is already initialised, onSuccess runs synchronously; otherwise it arrives
        // later from the main looper.
        KsSdkInitializer.getInstance().init(context, serverExtra, new AdnInitCallback() {
            @Override
            public void onSuccess() {
                loadFeedAd();
            }

            @Override
            public void onError(String code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(code, message);
                }
            }
        });

    }

    @Override
    public void render(Activity activity) {
        System.currentTimeMillis();
        // With no ad or no Activity, render returns without calling either render callback.
        if (feedAd != null && activity != null) {
            // 设置视频静音
            feedAd.setVideoSoundEnable(!videoMuted);
            // 获取广告的视图
            View adView = feedAd.getFeedView(activity);
            // The listener is set after the view is obtained and replaces any listener from an
            // earlier render.
            feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {   // 广告点击回调
                    if (mImpressListener != null) {
                        mImpressListener.onAdClicked();
                    }
                }

                @Override
                public void onAdShow() {  // 广告展示回调
                    if (mImpressListener != null) {
                        mImpressListener.onAdShow();
                    }
                }

                @Override
                public void onDislikeClicked() {  // 用户点击不喜欢
                    // A dislike tap is forwarded as onDislikeRemoved.
                    if (mImpressListener != null) {
                        mImpressListener.onDislikeRemoved();
                    }
                }

                @Override
                public void onDownloadTipsDialogShow() { // 下载合规弹窗显示时触发

                }

                @Override
                public void onDownloadTipsDialogDismiss() { // 下载合规弹窗消失时触发

                }
            });

            // Success needs both a view and a listener; the width and height are the view's
            // current size, which is 0 for a view that has not been laid out yet.
            if (adView != null && mImpressListener != null) {
                mImpressListener.onRenderSuccess(adView, adView.getWidth(), adView.getHeight(), 2);
            } else {
                // A null view with a listener present is reported as render failure -1.
                if (mImpressListener != null) {
                    mImpressListener.onRenderFail(-1, "ks render fail");
                }
            }
        }
    }

    private void loadFeedAd() {
        // Requests a single ad for the parsed slot; only the first list entry is kept.
        KsScene scene = new KsScene.Builder(slotId).adNum(1).build();
        KsAdSDK.getLoadManager().loadFeedAd(scene, new KsLoadManager.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(String.valueOf(code), message);
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> adList) {
                // A null or empty list stores nothing and is reported as a load error. Otherwise
                // data-loaded and cache-loaded are fired together.
                if (adList != null && adList.size() > 0) {
                    feedAd = adList.get(0);
                    // For example, elapsedRealtime 2,000,000 ms gives expireTime 5,600,000 ms.
                    expireTime = SystemClock.elapsedRealtime() + KsConstants.AD_VALID_DURATION_MS;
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
    public void destroy() {
        // Only the ad reference is dropped; expireTime stays, and isAdReady turns false because
        // feedAd is null.
        if (feedAd != null) {
            feedAd = null;
        }
    }

    @Override
    public long getExpireTimestamp() {
        return expireTime;
    }

    @Override
    public String getNetworkName() {
        return KsSdkInitializer.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        try {
            // Before any successful parse slotId is 0, which gives "0".
            return String.valueOf(slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getNetworkSDKVersion() {
        return KsSdkInitializer.getInstance().getNetworkVersion();
    }

    @Override
    public boolean isAdReady() {
        // render does not clear feedAd, so a rendered ad stays ready until it expires or destroy
        // runs.
        return feedAd != null && (!isExpired());
    }
}
