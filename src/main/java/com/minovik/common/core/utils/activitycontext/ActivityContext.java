/*
 * Tracks the most recent activity to be created or resumed, as the activity lifecycle callbacks
 * report it, and hands it out through one shared instance. The activity is held only through a
 * WeakReference, so tracking it does not keep a finished activity in memory. A destroyed activity
 * is cleared only while it is still the tracked one.
 */
package com.minovik.common.core.utils.activitycontext;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;

import java.lang.ref.WeakReference;

/**
 * Knows the activity on top; observes the process lifecycle and each activity's.
 */
public class ActivityContext implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final ActivityContext INSTANCE = new ActivityContext();

    private WeakReference<Activity> mTopActivity = new WeakReference<>(null);

    public static ActivityContext getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return mTopActivity.get();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // The activity is set on create as well as on resume, so it is known before it first
        // resumes.
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // This is an identity check, so an older activity destroyed after a newer one took over
        // leaves the newer one in place.
        if (mTopActivity.get() == activity) {
            mTopActivity = new WeakReference<>(null);
        }
    }
}
