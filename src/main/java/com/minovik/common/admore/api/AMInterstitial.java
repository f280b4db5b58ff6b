/*
 * Handle for one interstitial placement, built the same way as the banner handle: placement id,
 * application context, and a weak reference to a construction Activity. Queries, loads and shows
 * all go through the AdRequestManager singleton keyed by the id, and this object keeps no ad state
 * of its own. The listener field is read at each load and show call, so it must be set beforehand
 * to be handed over with that call.
 */
package com.minovik.common.admore.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovik.common.admore.AdRequestManager;
import com.minovik.common.admore.LocalExtraHelper;
import com.minovik.common.admore.listener.AMEventInterface;
import com.minovik.common.admore.listener.AMInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AMInterstitial {

    private static final String TAG = "AMInterstitial";
    private String placementId;
    private Context appContext;

    private WeakReference<Activity> activityRef;

    private AMInterstitialListener adListener;
    private AMEventInterface eventListener;

    /**
     * Returns the construction Activity while it is still reachable, else the application context,
     * so a no-argument load still has a context after the Activity is gone.
     */
    private Context resolveContext() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity != null ? activity : appContext;
    }


    public AMInterstitial(@NonNull Context context, String placementId) {
        this.appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<>(((Activity)context));
        }
        this.placementId = placementId;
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

    public void load() {
        loadAd(resolveContext(), false);
    }

    public void setAdListener(AMInterstitialListener placementAdListener) {
        this.adListener = placementAdListener;
    }

    /**
     * Extras are stored through LocalExtraHelper under the placement id rather than in this
     * object.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        LocalExtraHelper.get().setLocalExtra(placementId, localExtra);
    }

    public void show(@Nullable Activity activity) {

        // Falls back to the Activity held since construction while it is still reachable;
        // otherwise null is passed on.
        if (activity == null) {
            Context context = resolveContext();

            if (context instanceof Activity) {
                activity = (Activity)context;
            }

        }

        AdRequestManager.getInstance().showInterstitialAd(activity, placementId, adListener,null);

    }


    /**
     * Loads the ad, falling back to the stored context when none is given.
     *
     * @param context The context to load with
     */
    public void load(@Nullable Context context) {
        loadAd(context != null ? context : resolveContext(), false);
    }

    /**
     * Both public load overloads end here with a context already chosen; the listener passed along
     * is whatever setAdListener last stored.
     */
    private void loadAd(@NonNull Context context, boolean checkApi) {

        AdRequestManager.getInstance().loadInterstitialAd(context, adListener, placementId);

    }
}
