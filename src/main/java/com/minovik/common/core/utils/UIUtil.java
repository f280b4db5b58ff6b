/*
 * Helpers for putting views over what the app shows. They find the top activity through
 * ActivityContext and fall back to the application context when there is none. They also find the
 * top showing dialog fragment and its content view, and add or remove views in an activity's
 * content frame. A view added with addViewInActivityTopWindow can be taken out with
 * removeViewFromActivityTopWindow, which checks the view's parent first.
 */
package com.minovik.common.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minovik.common.core.utils.activitycontext.ActivityContext;
import com.minovik.common.core.utils.widget.popup.TopFragmentExcludedListener;

import java.util.List;

/**
 * View and window helpers for popups over the running activity.
 */
public class UIUtil {

    /** The activity on top, else the application context. */
    public static Context getContext() {
        // The activity is null when none is tracked or the tracked one has been collected.
        Activity activity = ActivityContext.getInstance().getTopActivity();
        return activity != null ? activity : Utils.context();
    }

    /** Runs once, at the view's next global layout. */
    public static void runOnViewGlobalLayout(View view, Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the runnable runs, so a layout that the runnable
                // itself triggers does not run it a second time.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /** The showing dialog fragment added last to the top activity that the listener does not exclude. */
    public static DialogFragment getTopDialogFragment(TopFragmentExcludedListener listener) {
        Activity activity = ActivityContext.getInstance().getTopActivity();
        // This also covers null, since instanceof is false for it; a plain Activity has no support
        // fragment manager.
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // The walk starts at the end of the list, so the most recently added match wins.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // A dialog fragment whose dialog is gone or hidden is skipped, and a null listener
            // excludes nothing.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()
                    && (listener == null || !listener.isExcluded(fragment))) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    public static ViewGroup getDialogFragmentContentView(DialogFragment dialogFragment) {
        // Returns null when the fragment has no dialog yet or the dialog has no window.
        if (dialogFragment.getDialog() == null || dialogFragment.getDialog().getWindow() == null) {
            return null;
        }
        return dialogFragment.getDialog().getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static void addViewInActivityTopWindow(Activity activity, View view, int gravity) {
        // The params are FrameLayout ones so that gravity places the view, which is sized to wrap
        // its content.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /** Takes the view out of the activity's window; false when it was not there. */
    public static boolean removeViewFromActivityTopWindow(Activity activity, View view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Comparing the parent with the content frame stops this from detaching a view that lives
        // somewhere else.
        if (content == null || view.getParent() != content) {
            return false;
        }
        content.removeView(view);
        return true;
    }
}
