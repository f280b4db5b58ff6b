/*
 * Handle for one rewarded-video placement. Status queries, loading and showing go through the
 * AdRequestManager singleton keyed by the placement id. Unlike the other handles, loading has no
 * stored-context fallback and the caller must pass a Context. A download listener and S2S info can
 * also be attached: the listener is handed to showRewardVideoAd, and the S2S info is stored per
 * placement in RewardS2SInfoHelper.
 */
package com.minovik.common.admore.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovik.common.admore.RewardS2SInfoHelper;
import com.minovik.common.admore.AdRequestManager;
import com.minovik.common.admore.LocalExtraHelper;
import com.minovik.common.admore.listener.AMEventInterface;
import com.minovik.common.admore.listener.AMRewardVideoListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AMRewardVideoAd {

    private final String TAG = getClass().getSimpleName();

    private String placementId;
    private Context appContext;

    private WeakReference<Activity> activityRef;

    private AMRewardVideoListener adListener;
    private AMEventInterface downloadListener;

    public AMRewardVideoAd(@NonNull Context context, String placementId) {
        this.placementId = placementId;

        this.appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<>(((Activity)context));
        }
    }

    @NonNull
    public AMAdStatusInfo checkAdStatus() {
        return new AMAdStatusInfo(isAdLoading(), isAdReady());
    }

    public boolean isAdExpired() {
        return AdRequestManager.getInstance().isAdExpired(placementId);
    }


    public boolean isAdLoading() {
        return AdRequestManager.getInstance().isAdLoading(placementId);
    }

    public boolean isAdReady() {
        return AdRequestManager.getInstance().isAdReady(placementId);
    }

    public void load(@NonNull Context context) {
        // Uses the given context directly. The listener handed to the manager is whatever
        // setAdListener stored before this call, so set it first.
        AdRequestManager.getInstance().loadRewardVideoAd(context, adListener, placementId);

    }

    public void setAdDownloadListener(AMEventInterface listener) {
        this.downloadListener = listener;

    }

    public void setAdListener(AMRewardVideoListener placementAdListener) {
        this.adListener = placementAdListener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        LocalExtraHelper.get().setLocalExtra(placementId, localExtra);
    }

    public void setS2SInfo(String s2SInfo) {
        // Stored under the placement id through RewardS2SInfoHelper, not in this object.
        RewardS2SInfoHelper.get().putS2SInfo(placementId, s2SInfo);

    }

    public void show(@Nullable Activity activity) {

        // Falls back to the Activity held since construction while it is still reachable;
        // otherwise null is passed on.
        if (activity == null) {
            // Unlike resolveContext in the other handles, the application context is never a
            // candidate here. A non-null result is always an Activity, so the instanceof test only
            // filters out null.
            Context context = activityRef != null ? activityRef.get() : null;

            if (context instanceof Activity) {
                activity = (Activity)context;
            }

        }

        AdRequestManager.getInstance().showRewardVideoAd(activity, placementId, adListener, downloadListener);

    }

}
