/*
 * Shows short messages, either as an in-app view attached to the current activity, a top dialog or
 * a given container, or as a platform toast. KSToast.show builds the toast, which inflates its
 * view at once, then queues it with ToastManager if the text is not empty. The manager drives the
 * toast through mManagerCallback, which posts MSG_SHOW and MSG_DISMISS to a main-looper handler
 * that runs tryShow or performDismiss. Once attached and laid out, the in animation runs and
 * onShown is reported, and dismissal runs the out animation before removeToastView reports
 * onDismissed and detaches the view. Static fields hold the current toast, the dialog unregister
 * action and the default builder for all instances, and showPendingToast reuses these to carry a
 * toast's remaining time into another activity.
 */
package com.minovik.common.core.utils.widget.popup.toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minovik.common.core.R;
import com.minovik.common.core.utils.UIUtil;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.widget.popup.PopupInterface;
import com.minovik.common.core.utils.widget.popup.TopFragmentExcludedListener;
import com.minovik.common.core.utils.widget.popup.toast.safe.ToastCompat;

import java.lang.ref.WeakReference;

public class KSToast {

    /**
     * Message codes for sHandler: handleToastMessage routes MSG_SHOW to tryShow and MSG_DISMISS to
     * performDismiss, and returns false for any other code.
     */
    public static final int MSG_SHOW = 0x00;
    public static final int MSG_DISMISS = 0x01;

    /**
     * Bound to the main looper, so show and dismiss steps sent through it, including the 200 ms
     * retries in tryShow, run on the UI thread in posting order.
     */
    public static final Handler sHandler = new Handler(Looper.getMainLooper(), KSToast::handleToastMessage);

    /**
     * Stored as passed, so it is the same object the caller gave to show; getBuilder hands out a
     * clone instead.
     */
    public final Builder mBuilder;

    /**
     * Frame that wraps mToastView; this frame, not mToastView, is what gets attached to the
     * activity, dialog, container or top window and later removed.
     */
    public ViewGroup mRootView;
    /**
     * Set from elapsedRealtime when the view is attached; it stays 0 on the platform-toast path.
     */
    public long mStartShowTime;
    /**
     * The activity the toast is shown in, held weakly.
     */
    private WeakReference<Activity> mShownActivityRef;

    public View mToastView;

    /**
     * Set when tryShow attaches a view and cleared by performDismiss; showPendingToast and the
     * dialog callback read it.
     */
    public static WeakReference<KSToast> sCurrentToast;
    /**
     * Static, so only one dialog registration is tracked at a time, and each new dialog attach
     * overwrites the previous unregister action.
     */
    public static Runnable mTopFragmentUnregisterRef;
    /**
     * Together with sDefaultBuilder, this lets init store a default only once, unless the stored
     * one is null.
     */
    private static boolean sInitialized;

    private static TopFragmentExcludedListener sTopFragmentExcludedListener;
    private static Builder sDefaultBuilder;
    /**
     * Last platform toast, cancelled before the next one is shown so that they do not stack.
     */
    private static Toast sToast;
    /**
     * Minimum remaining milliseconds a toast must have for showPendingToast to show it again; the
     * default is 1000.
     */
    private static long sResidueDuration = 1000L;

    /**
     * Called at the end of tryShow, once the view is attached and filled in.
     */
    public interface ViewAddListener {
        void onViewAdded(View view, Builder builder);

    }

    /**
     * Called by removeToastView after the root view has left its parent.
     */
    public interface ViewRemoveListener {

        void onViewRemoved(View view);
    }

    /**
     * Mutable settings read by KSToast. The setters return this, cast to the caller's subtype, so
     * subclass builders can chain calls. Clones are shallow, so drawables, listeners, views and
     * activities are shared with the copy.
     */
    public static class Builder implements Cloneable {
        public Activity mActivity;

        public int mLayoutRes = R.layout.toast_layout;
        public CharSequence mText;

        public Drawable mToastBackground;
        public Drawable mIcon;
        /**
         * 0 and 1 are Toast.LENGTH_SHORT and LENGTH_LONG, which getNeedShowDuration maps to 1500
         * and 2000 ms; any other value is taken as milliseconds.
         */
        public int mDuration = 0;
        public TopFragmentExcludedListener mTopFragmentExcludedListener;
        public ViewGroup mContainerView;
        public Object mTag;
        /**
         * When true, tryShow uses a platform toast even when an activity is available.
         */
        public boolean mIsOfficialToast;
        /**
         * When true, the root goes into the activity's top window through UIUtil, and
         * mWindowActivity records that activity so removeFromParent can take it out of the same
         * window.
         */
        public boolean mIsAddToWindow;
        public Activity mWindowActivity;
        public ViewAddListener mViewAddListener;
        public ViewRemoveListener mViewRemoveListener;

        /**
         * A null animator skips that animation: performShow reports shown at once, and
         * performDismiss removes the view at once.
         */
        public PopupInterface.OnAnimatorCallback mInAnimatorCallback = ToastUtil.getDefaultInAnimator();
        public PopupInterface.OnAnimatorCallback mOutAnimatorCallback = ToastUtil.getDefaultOutAnimator();
        /**
         * Lets showPendingToast show this toast's remaining time again in another activity.
         */
        public boolean mResidual = true;

        /**
         * The constructor inflates the view right away, on the calling thread.
         */
        public KSToast build() {
            return new KSToast(this);
        }

        public Activity getActivity() {
            return mActivity;
        }

        public ViewGroup getContainerView() {
            return mContainerView;
        }

        public int getDuration() {
            return mDuration;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public int getLayoutRes() {
            return mLayoutRes;
        }

        public Object getTag() {
            return mTag;
        }

        public CharSequence getText() {
            return mText;
        }

        public Drawable getToastBackground() {
            return mToastBackground;
        }

        public TopFragmentExcludedListener getTopFragmentExcludedListener() {
            return mTopFragmentExcludedListener;
        }

        public ViewAddListener getViewAddListener() {
            return mViewAddListener;
        }

        public ViewRemoveListener getViewRemoveListener() {
            return mViewRemoveListener;
        }

        /**
         * T is inferred at the call site and the cast is unchecked, so it only holds when this
         * builder really is a T.
         */
        public <T extends Builder> T setActivity(Activity activity) {
            mActivity = activity;
            return (T) this;
        }

        public <T extends Builder> T setAddToWindow(boolean addToWindow) {
            mIsAddToWindow = addToWindow;
            return (T) this;
        }

        public <T extends Builder> T setContainerView(ViewGroup containerView) {
            mContainerView = containerView;
            return (T) this;
        }

        public <T extends Builder> T setDuration(int duration) {
            mDuration = duration;
            return (T) this;
        }

        public <T extends Builder> T setIcon(Drawable icon) {
            mIcon = icon;
            return (T) this;
        }

        public <T extends Builder> T setIcon(int res) {
            return setIcon(Utils.drawable(res));
        }

        public <T extends Builder> T setLayoutRes(int layoutRes) {
            mLayoutRes = layoutRes;
            return (T) this;
        }

        public <T extends Builder> T setOfficialToast(boolean isOfficialToast) {
            mIsOfficialToast = isOfficialToast;
            return (T) this;
        }

        public <T extends Builder> T setResidual(boolean residual) {
            mResidual = residual;
            return (T) this;
        }

        public <T extends Builder> T setTag(Object tag) {
            mTag = tag;
            return (T) this;
        }

        public <T extends Builder> T setText(CharSequence text) {
            mText = text;
            return (T) this;
        }

        public <T extends Builder> T setText(int resId) {
            return setText(Utils.string(resId));
        }

        public <T extends Builder> T setToastBackground(Drawable toastBackground) {
            mToastBackground = toastBackground;
            return (T) this;
        }

        public <T extends Builder> T setToastBackground(int res) {
            return setToastBackground(Utils.drawable(res));
        }

        public <T extends Builder> T setTopFragmentExcludedListener(TopFragmentExcludedListener listener) {
            mTopFragmentExcludedListener = listener;
            return (T) this;
        }

        public <T extends Builder> T setViewAddListener(ViewAddListener listener) {
            mViewAddListener = listener;
            return (T) this;
        }

        public <T extends Builder> T setViewRemoveListener(ViewRemoveListener listener) {
            mViewRemoveListener = listener;
            return (T) this;
        }

        /**
         * Shallow copy; if cloning throws, a fresh default Builder comes back and every setting is
         * lost.
         */
        @Override
        public Builder clone() {
            try {
                return (Builder) super.clone();
            } catch (Exception ignored) {
            }
            return new Builder();
        }
    }

    /**
     * The callback only posts messages, so the show and dismiss work runs on the main looper
     * whichever thread ToastManager calls it from.
     */
    public KSToast(Builder builder) {
        mBuilder = builder;
        mManagerCallback = new ToastManager.Callback() {

            @Override
            public void dismiss() {
                sHandler.sendMessage(sHandler.obtainMessage(MSG_DISMISS, KSToast.this));
            }

            @Override
            public void show() {
                sHandler.sendMessage(sHandler.obtainMessage(MSG_SHOW, KSToast.this));
            }
        };
        // Inflated with Utils.context(), because no activity is known until tryShow.
        createViews();
    }

    /**
     * Runs once per attach in tryShow. The layout hook starts performShow, and the detach listener
     * cleans up if the view's window goes away while the toast is still current or queued.
     */
    private void addAttachListeners() {
        UIUtil.runOnViewGlobalLayout(mToastView, this::performShow);
        mToastView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                // do nothing.
            }

            private void removeAfterDetach() {
                // The dialog callback may have moved the toast to the decor view meanwhile.
                if (!mToastView.isAttachedToWindow()) {
                    removeToastView();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // If the view leaves the window while still current or queued, for example with
                // its activity, removal is posted. The manager then still gets onDismissed, unless
                // the view is back in a window by then.
                if (isShownOrQueued()) {
                    // Posting defers the check by one loop turn, so a move to another parent in
                    // the same pass is seen before removal.
                    sHandler.post(this::removeAfterDetach);
                }
            }
        });
    }

    /**
     * The root is passed as parent only for layout params; setupContent adds the view to the root
     * later.
     */
    private void createViews() {
        Context context = Utils.context();
        mRootView = new FrameLayout(context);
        mToastView = LayoutInflater.from(context).inflate(mBuilder.mLayoutRes, mRootView, false);
    }

    /**
     * Clears the current-toast pointer and the dialog callback before animating, so a toast in its
     * out animation is no longer returned by getCurrentToast.
     */
    private void performDismiss() {
        sCurrentToast = null;
        unregisterTopFragmentCallback();
        if (mBuilder.mOutAnimatorCallback != null) {
            startOutAnimation();
        } else {
            removeToastView();
        }
    }

    private void performShow() {
        if (mBuilder.mInAnimatorCallback != null) {
            startInAnimation();
        } else {
            notifyShown();
        }
    }

    /**
     * ToastManager decides from the duration when show and dismiss fire on the callback.
     */
    private void enqueueToast() {
        ToastManager.getInstance().show(mBuilder.mDuration, mManagerCallback);
    }

    private static boolean handleToastMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW:
                ((KSToast) msg.obj).tryShow();
                return true;

            case MSG_DISMISS:
                ((KSToast) msg.obj).performDismiss();
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Ignored once a non-null builder is stored; a first call with null leaves later calls free to
     * set one.
     */
    public static void init(Builder defaultBuilder) {
        if (sInitialized && sDefaultBuilder != null) {
            return;
        }
        sInitialized = true;
        sDefaultBuilder = defaultBuilder;
    }

    /**
     * Works on a copy made from the drawable's constant state, so the corner radius does not
     * change the original. Only a GradientDrawable copy is rounded and applied; otherwise false is
     * returned and the caller sets the original.
     */
    private boolean applyRoundedBackground(Context context, Drawable background, View toastView) {
        if (toastView == null || background == null) {
            return false;
        }
        Drawable mutateBackground = background.getConstantState().newDrawable().mutate();
        if (mutateBackground instanceof GradientDrawable) {
            ((GradientDrawable) mutateBackground).setCornerRadius(context.getResources().getDimension(R.dimen.toast_corner_radius));
            toastView.setBackground(mutateBackground);
            return true;
        }
        return false;
    }

    /**
     * Picks the parent in order: the builder's container, then the content view of the top dialog
     * fragment, then the decor view. On a dialog, a lifecycle callback can move the view back to
     * the decor view if the dialog goes away early. -1, -1 are MATCH_PARENT for width and height.
     */
    private void attachToActivity(Activity activity, View toastView) {
        ViewGroup containerView = mBuilder.mContainerView;
        if (containerView != null) {
            containerView.addView(toastView, -1, -1);
            return;
        }

        // The builder's exclusion listener wins over the global one.
        TopFragmentExcludedListener listener = mBuilder.mTopFragmentExcludedListener != null ?
                mBuilder.mTopFragmentExcludedListener : sTopFragmentExcludedListener;
        DialogFragment dialogFragment = UIUtil.getTopDialogFragment(listener);

        ViewGroup dialogContentView = null;
        if (dialogFragment != null) {
            dialogContentView = UIUtil.getDialogFragmentContentView(dialogFragment);
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (dialogContentView == null) {
            decorView.addView(toastView, -1, -1);
        } else {
            if (dialogFragment != null) {
                FragmentManager manager = dialogFragment.getFragmentManager();
                if (manager != null) {
                    // Registered without recursion on the dialog's manager; it unregisters itself
                    // on a fragment detach, or through mTopFragmentUnregisterRef when the toast is
                    // dismissed.
                    TopDialogFragmentLifecycleCallback callback = new TopDialogFragmentLifecycleCallback(decorView, toastView);
                    manager.registerFragmentLifecycleCallbacks(callback, false);
                    mTopFragmentUnregisterRef = () -> unregisterLifecycleCallback(manager, callback);
                }
            }
            dialogContentView.addView(toastView, -1, -1);
        }
    }

    private static void unregisterLifecycleCallback(FragmentManager manager, TopDialogFragmentLifecycleCallback callback) {
        manager.unregisterFragmentLifecycleCallbacks(callback);
    }

    /**
     * If the root went into the top window and UIUtil reports it was removed, that is enough;
     * otherwise the root is removed from whatever parent it has. mWindowActivity is cleared in
     * both cases.
     */
    private void removeFromParent() {
        if (mBuilder.mIsAddToWindow
                && mBuilder.mWindowActivity != null
                && UIUtil.removeViewFromActivityTopWindow(mBuilder.mWindowActivity, mRootView)) {
            mBuilder.mWindowActivity = null;
            return;
        }
        mBuilder.mWindowActivity = null;
        ViewParent toastParent = mRootView.getParent();
        if (toastParent instanceof ViewGroup) {
            ((ViewGroup) toastParent).removeView(mRootView);
        }
    }

    /**
     * Reached from the end of the out animation, straight from performDismiss, or from the detach
     * listener. The manager is told first, then the view is detached and the listener notified.
     */
    private void removeToastView() {
        ToastManager.getInstance().onDismissed(mManagerCallback);
        removeFromParent();
        if (mBuilder.mViewRemoveListener != null) {
            mBuilder.mViewRemoveListener.onViewRemoved(mToastView);
        }
    }

    /**
     * Null or empty text is dropped: nothing is queued, yet the toast is still returned.
     */
    private <T extends KSToast> T showOnUiThread() {
        if (!TextUtils.isEmpty(mBuilder.mText)) {
            Utils.runOnUiThread(this::enqueueToast);
        }
        return (T) this;
    }

    private void showToast(Context context) {
        CharSequence message = mBuilder.getText();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            if (sToast != null) {
                sToast.cancel();
            }
            // Always LENGTH_SHORT, whatever mDuration says.
            sToast = ToastCompat.makeText(context, message, Toast.LENGTH_SHORT);
            sToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int mRetryCount = 0;

    /**
     * Uses the builder's activity, else UIUtil.getContext(). A null context returns without
     * reporting anything to ToastManager.
     */
    private void tryShow() {
        Context currentContext = mBuilder.getActivity() != null ?
                mBuilder.getActivity() : UIUtil.getContext();
        if (currentContext == null) {
            return;
        }

        boolean isActivityException = !(currentContext instanceof Activity);
        // mRetryCount <= 2 allows three retries: at counts 0, 1 and 2 the message is reposted
        // after 200 ms, and the fourth try, at count 3, falls through to a platform toast if there
        // is still no activity.
        if (isActivityException && mRetryCount <= 2) {
            // no activity available yet, retry a few times after 200 ms
            sHandler.sendMessageDelayed(sHandler.obtainMessage(MSG_SHOW, this), 200);
            mRetryCount++;
            return;
        }

        // The platform path reports shown at once; when dismiss later comes, performDismiss finds
        // a root with no parent.
        if (isActivityException || mBuilder.mIsOfficialToast) {
            showToast(currentContext.getApplicationContext());
            notifyShown();
            return;
        }

        final Activity currentActivity = (Activity) currentContext;

        mStartShowTime = SystemClock.elapsedRealtime();
        mShownActivityRef = new WeakReference<>(currentActivity);

        sCurrentToast = new WeakReference<>(this);

        // Either branch attaches mRootView first; setupContent then fills it while it is already
        // in place.
        if (mBuilder.mIsAddToWindow) {
            mBuilder.mWindowActivity = currentActivity;
            UIUtil.addViewInActivityTopWindow(currentActivity, mRootView, Gravity.CENTER_VERTICAL);
        } else {
            attachToActivity(currentActivity, mRootView);
        }

        addAttachListeners();
        setupContent(currentContext);

        if (mBuilder.mViewAddListener != null) {
            mBuilder.mViewAddListener.onViewAdded(mToastView, mBuilder);
        }
    }

    private void startOutAnimation() {
        mBuilder.mOutAnimatorCallback.onStartAnimator(mToastView, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                removeToastView();
            }
        });
    }

    private void startInAnimation() {
        mBuilder.mInAnimatorCallback.onStartAnimator(mToastView, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyShown();
            }
        });
    }

    /**
     * The builder's background wins, else the layout's own; it is rounded when it is a
     * GradientDrawable. The icon is shown only when both the icon view and an icon exist, and the
     * text is set whenever the text view exists.
     */
    private void setupContent(Context context) {
        mRootView.addView(mToastView);

        Drawable background = mBuilder.mToastBackground;
        if (background == null) {
            background = mToastView.getBackground();
        }
        if (!applyRoundedBackground(context, background, mToastView) && background != null) {
            mToastView.setBackground(background);
        }

        ImageView iconView = mToastView.findViewById(R.id.toast_icon);
        if (iconView != null && mBuilder.mIcon != null) {
            iconView.setImageDrawable(mBuilder.mIcon);
            iconView.setVisibility(View.VISIBLE);
        }

        TextView messageView = mToastView.findViewById(R.id.toast_text);
        if (messageView != null) {
            messageView.setText(mBuilder.mText);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void notifyShown() {
        ToastManager.getInstance().onShown(mManagerCallback);
    }

    /**
     * Creates the default lazily and returns a clone, so callers' changes do not touch the shared
     * default.
     */
    public static Builder getDefaultBuilder() {
        if (sDefaultBuilder == null) {
            sDefaultBuilder = new Builder();
        }
        return sDefaultBuilder.clone();
    }

    public static void setResidueDuration(long duration) {
        sResidueDuration = duration;
    }

    public static void setTopFragmentExcludedListener(TopFragmentExcludedListener listener) {
        sTopFragmentExcludedListener = listener;
    }

    public void dismiss() {
        ToastManager.getInstance().dismiss(mManagerCallback);
    }

    public Builder getBuilder() {
        return mBuilder.clone();
    }

    public static KSToast getCurrentToast() {
        return sCurrentToast != null ? sCurrentToast.get() : null;
    }

    public Context getContext() {
        return mToastView.getContext();
    }

    public CharSequence getMessage() {
        return mBuilder.mText;
    }

    /**
     * Example: LENGTH_LONG (1) gives 2000, and setDuration(3000) gives 3000.
     */
    public long getNeedShowDuration() {
        if (mBuilder.mDuration == Toast.LENGTH_SHORT) {
            return 1500;

        } else if (mBuilder.mDuration == Toast.LENGTH_LONG) {
            return 2000;
        }
        return mBuilder.mDuration;
    }

    /**
     * Before tryShow attaches, mStartShowTime is 0, so this returns the time since boot.
     */
    public long getShownDuration() {
        return SystemClock.elapsedRealtime() - mStartShowTime;
    }

    public View getView() {
        return mToastView;
    }

    public boolean isShown() {
        return ToastManager.getInstance().isCurrent(mManagerCallback);
    }

    public boolean isShownOrQueued() {
        return ToastManager.getInstance().isCurrentOrNext(mManagerCallback);
    }

    public static <T extends KSToast> T show(Builder builder) {
        return builder.build().showOnUiThread();
    }

    /**
     * Example: a 2000 ms toast shown 500 ms ago has residue 1500 > 1000, so if a different
     * activity is passed, a clone with no container and duration 1500 is shown. At 1200 ms the
     * residue of 800 is too small. The original toast is not dismissed here.
     */
    public static void showPendingToast(Activity newActivity) {
        KSToast toast = getCurrentToast();
        if (toast != null && toast.mBuilder.mResidual) {
            long show = toast.getShownDuration();
            long need = toast.getNeedShowDuration();
            long residue = need - show;
            if (toast.mShownActivityRef.get() != newActivity && residue > sResidueDuration) {
                show(toast.getBuilder()
                        .setContainerView(null)
                        .setDuration((int) residue));
            }
        }
    }

    /**
     * Watches one dialog's fragment manager. On any fragment detach it unregisters itself and, if
     * the current toast is still showing and early enough, moves the toast root from the dialog to
     * the decor view. Both views are held weakly.
     */
    public static class TopDialogFragmentLifecycleCallback extends FragmentManager.FragmentLifecycleCallbacks {
        private final WeakReference<View> viewRef;
        private final WeakReference<ViewGroup> groupRef;

        public TopDialogFragmentLifecycleCallback(ViewGroup group, View view) {
            viewRef = new WeakReference<>(view);
            groupRef = new WeakReference<>(group);
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            fm.unregisterFragmentLifecycleCallbacks(this);

            KSToast currentToast = getCurrentToast();
            if (currentToast == null || !currentToast.isShown()) {
                return;
            }

            long shown = currentToast.getShownDuration();
            long need = currentToast.getNeedShowDuration();
            // Example: LENGTH_SHORT needs 1500 ms, so the move happens only within the first 500
            // ms of showing.
            if (shown < need / 3) {
                View view = viewRef.get();
                ViewGroup group = groupRef.get();
                // The identity check skips the move when a different toast has become current.
                if (group == null || view == null || currentToast.mRootView != view) {
                    return;
                }
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(view);
                }
                group.addView(view, -1, -1);
            }
        }
    }

    /**
     * Runs the stored unregister action at most once and then drops it.
     */
    private void unregisterTopFragmentCallback() {
        if (mTopFragmentUnregisterRef == null)
            return;
        mTopFragmentUnregisterRef.run();
        mTopFragmentUnregisterRef = null;
    }

    /**
     * Key for this toast in ToastManager: every manager call passes it, and it forwards show and
     * dismiss onto sHandler.
     */
    public final ToastManager.Callback mManagerCallback;
}
