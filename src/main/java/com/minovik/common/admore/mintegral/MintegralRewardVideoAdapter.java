/*
 * Connects Mintegral's MBRewardVideoHandler to the CustomRewardVideoAdapter contract.
 * loadCustomNetworkAd reads app_id, slot_id and unit_id from serverExtra and requires all three,
 * then initializes MintegralSdkManager; on success loadAd builds a new handler for the unit and
 * slot, attaches the shared rewardVideoListener, applies mute and starts loading. That listener
 * sends load results to mLoadListener and playback, click, reward and close events to
 * mImpressionListener, and stamps a 58-minute expiry once the video is cached. show plays only
 * when isAdReady holds, otherwise it reports a play failure.
 */
package com.minovik.common.admore.mintegral;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AMCustomLoadListener;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.listener.CustomRewardedVideoEventListener;

import java.util.Map;

public class MintegralRewardVideoAdapter extends CustomRewardVideoAdapter {
    /**
     * Recreated by every loadAd call and cleared by destroy; null means nothing has been loaded.
     */
    private MBRewardVideoHandler rewardVideoHandler;
    /**
     * Both ids start as empty strings and are overwritten on every load attempt, becoming null if
     * the key is absent from serverExtra.
     */
    private String slotId = "";
    private String unitId = "";
    private boolean videoMuted;
    /**
     * Expiry in SystemClock.elapsedRealtime milliseconds, set when the video finishes caching.
     */
    private long expireTimestamp;
    private static final String TAG = "MintAdapter";

    @Override
    public void destroy() {
        // Detaches the listener and drops the handler, so isAdReady returns false until a new
        // load.
        if (this.rewardVideoHandler != null) {
            this.rewardVideoHandler.setRewardVideoListener(null);
            this.rewardVideoHandler = null;
        }
    }

    @Override
    public long getExpireTimestamp() {
        return this.expireTimestamp;
    }

    @Override
    public String getNetworkName() {
        return MintegralSdkManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns whatever the last load attempt stored, even if that attempt failed validation.
        return this.slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return MintegralSdkManager.getInstance().getNetworkSDKVersion();
    }

    @Override
    public boolean isAdReady() {
        // Requires a handler, the SDK's own readiness check and no expiry by the base class.
        return this.rewardVideoHandler != null && this.rewardVideoHandler.isReady() && !isExpired();
    }

    @Override
    public void loadCustomNetworkAd(Context context, AdSourceConf adSourceConf, Map<String, Object> serverExtra) {
        String appId = (String) serverExtra.get("app_id");
        // The ids are stored before validation, so a rejected load still replaces the previous
        // values.
        this.slotId = (String) serverExtra.get("slot_id");
        this.unitId = (String) serverExtra.get("unit_id");
        // A null adSourceConf means sound on.
        this.videoMuted = adSourceConf != null ? adSourceConf.isVideoMuted() : false;
        // Any of the three values null or empty stops the load with code "-1" before the SDK is
        // touched.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(this.slotId) || TextUtils.isEmpty(this.unitId)) {
            if (this.mLoadListener != null) {
                this.mLoadListener.onAdLoadError("-1", "app_id or slot_id or unit_id is empty!");
            }
            return;
        }
        // If another init is in progress the manager replies through onError with "mint sdk is
        // initializing", which goes to the load listener like any load error.
        MintegralSdkManager.getInstance().init(context, serverExtra, new AdnInitCallback() {
            @Override
            public final void onError(String code, String message) {
                if (getLoadErrorCheckListener(MintegralRewardVideoAdapter.this) != null) {
                    getLoadErrorListener(MintegralRewardVideoAdapter.this)
                            .onAdLoadError(code, message);
                }
            }

            @Override
            public final void onSuccess() {
                // The original context is passed on; loadAd takes its application context for the
                // handler.
                startLoad(MintegralRewardVideoAdapter.this, context);
            }
        });
    }

    public static AMCustomLoadListener getLoadErrorCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getLoadErrorListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    @Override
    public void show(Activity activity) {
        // Because this uses isAdReady, an expired ad or one the SDK does not report ready is
        // refused here as well as a null activity, all with code "-1".
        if (activity == null || !this.isAdReady()) {
            if (this.mImpressionListener != null) {
                this.mImpressionListener.onRewardedVideoAdPlayFailed("-1", "activity is null or not ready");
                return;
            }
            return;
        }
        // Playback events from here on reach mImpressionListener through rewardVideoListener.
        this.rewardVideoHandler.show();
    }

    public static void startLoad(MintegralRewardVideoAdapter adapter, Context context) {
        adapter.loadAd(context);
    }

    public static long setExpireTimestamp(MintegralRewardVideoAdapter mintegralRewardVideoAdapter, long expireTimestamp) {
        mintegralRewardVideoAdapter.expireTimestamp = expireTimestamp;
        return expireTimestamp;
    }

    /**
     * One listener instance per adapter, attached to each new handler in loadAd so callbacks
     * always route to this adapter's current listeners.
     */
    public RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            // The reward is sent only when the SDK reports a complete view, and it is sent before
            // the close event.
            if (rewardInfo.isCompleteView()
                    && getRewardCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getRewardListener(MintegralRewardVideoAdapter.this).onReward();
            }
            if (getCloseCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getCloseListener(MintegralRewardVideoAdapter.this).onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {

        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            if (getPlayEndCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getPlayEndListener(MintegralRewardVideoAdapter.this).onRewardedVideoAdPlayEnd();
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            getSlotId(MintegralRewardVideoAdapter.this);
            getUnitId(MintegralRewardVideoAdapter.this);
            // onLoadSuccess maps to data loaded, while onVideoLoadSuccess below maps to cache
            // loaded, so a full load gives two load-listener events.
            if (getDataLoadedCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getDataLoadedListener(MintegralRewardVideoAdapter.this).onAdDataLoaded();
            }
        }

        @Override
        public void onShowFail(MBridgeIds ids, String msg) {
            if (getPlayFailCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getPlayFailListener(MintegralRewardVideoAdapter.this)
                        .onRewardedVideoAdPlayFailed("-1", msg);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            if (getClickCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getClickListener(MintegralRewardVideoAdapter.this).onRewardedVideoAdPlayClicked();
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String msg) {
            if (getLoadFailCheckListener(MintegralRewardVideoAdapter.this) != null) {
                // The SDK gives no numeric code here, so the failure is reported as "-1" with the
                // SDK's message.
                getLoadFailListener(MintegralRewardVideoAdapter.this)
                        .onAdLoadError(-1 + "", msg);
            }
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            if (getPlayStartCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getPlayStartListener(MintegralRewardVideoAdapter.this).onRewardedVideoAdPlayStart();
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            if (getCacheLoadedCheckListener(MintegralRewardVideoAdapter.this) != null) {
                getCacheLoadedListener(MintegralRewardVideoAdapter.this).onAdCacheLoaded();
            }
            // 60 * 1000 * 58 is 3,480,000 ms, 58 minutes; with elapsedRealtime at 10,000 the
            // expiry becomes 3,490,000.
            MintegralRewardVideoAdapter.setExpireTimestamp(MintegralRewardVideoAdapter.this, SystemClock.elapsedRealtime() + (60 * 1000 * 58));
        }

    };

    /**
     * Each Check and non-Check pair returns the same listener field; playback accessors return
     * mImpressionListener and load accessors return mLoadListener.
     */
    public static CustomRewardedVideoEventListener getPlayEndCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayEndListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayFailCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayFailListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getClickCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getClickListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getCloseCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getCloseListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getRewardCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getRewardListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayStartListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static CustomRewardedVideoEventListener getPlayStartCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mImpressionListener;
    }

    public static AMCustomLoadListener getLoadFailCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getLoadFailListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getCacheLoadedCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getCacheLoadedListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getDataLoadedCheckListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    public static AMCustomLoadListener getDataLoadedListener(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.mLoadListener;
    }

    /**
     * Returns the stored slot id, which may be empty or null as described at the field.
     */
    public static String getSlotId(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.slotId;
    }

    public static String getUnitId(MintegralRewardVideoAdapter mintegralRewardVideoAdapter) {
        return mintegralRewardVideoAdapter.unitId;
    }

    private void loadAd(Context activity) {
        // A fresh handler per load, so a handler from an earlier load is replaced rather than
        // reused.
        rewardVideoHandler = new MBRewardVideoHandler(activity.getApplicationContext(), unitId, slotId);
        rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
        rewardVideoHandler.setRewardPlus(true);
        // Passes 1 when muted and 2 otherwise.
        rewardVideoHandler.playVideoMute(this.videoMuted ? 1 : 2);
        // Results come back through rewardVideoListener, starting with onLoadSuccess and then
        // onVideoLoadSuccess or onVideoLoadFail.
        rewardVideoHandler.load();
    }
}
