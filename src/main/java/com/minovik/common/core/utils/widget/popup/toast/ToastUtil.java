/*
 * Static entry points for showing toasts. The info, alert and notify overloads differ only in
 * their icon (none, the error drawable, the success drawable) and in optional params. All of them
 * go through showWithParams into showInternal, which fills the default KSToast builder and hands
 * it to KSToast.show. Resource-id overloads resolve their text with Utils.text first. The debug
 * and showOfficialInQueue paths skip KSToast and show a ToastCompat directly, and the animator
 * getters supply the fade-and-scale pair used to show and hide a popup.
 */
package com.minovik.common.core.utils.widget.popup.toast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.minovik.common.core.R;
import com.minovik.common.core.utils.ApkUtils;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.widget.popup.PopupInterface;
import com.minovik.common.core.utils.widget.popup.toast.safe.ToastCompat;

public class ToastUtil {
    /**
     * Private constructor: the class only offers static methods and is never instantiated.
     */
    private ToastUtil() {
    }

    public static KSToast info(int id) {
        return info(Utils.text(id));
    }

    public static KSToast info(CharSequence text) {
        return showWithIcon(text, null);
    }

    /**
     * Only duration is set here, but because params is non-null, showInternal also copies the
     * other three defaults (residual true, addToWindow false, officialToast false) onto the
     * builder.
     */
    public static KSToast info(CharSequence text, int duration) {
        KSToastParams toastParams = new KSToastParams();
        toastParams.setDuration(duration);
        return showWithParams(text, null, toastParams);
    }

    public static KSToast alert(int id) {
        return alert(Utils.text(id));
    }

    public static KSToast alert(CharSequence text) {
        return alert(text, null);
    }

    public static KSToast alert(CharSequence text, int duration) {
        KSToastParams toastParams = new KSToastParams();
        toastParams.setDuration(duration);
        return alert(text, toastParams);
    }

    public static KSToast alertInActivity(int id) {
        return alertInActivity(Utils.text(id));
    }

    /**
     * Equivalent to alert with residual false and duration 0; the other two flags keep their false
     * defaults.
     */
    public static KSToast alertInActivity(CharSequence text) {
        return alert(text, new KSToastParams(false));
    }

    public static KSToast notify(int id) {
        return notify(Utils.text(id));
    }

    public static KSToast notify(CharSequence text) {
        return notify(text, null);
    }

    public static KSToast notify(CharSequence text, int duration) {
        KSToastParams toastParams = new KSToastParams();
        toastParams.setDuration(duration);
        return notify(text, toastParams);
    }

    /**
     * No icon and default duration; the only change is the officialToast flag passed on to the
     * builder.
     */
    public static KSToast showOfficial(CharSequence text) {
        KSToastParams toastParams = new KSToastParams();
        toastParams.setOfficialToast(true);
        return showWithParams(text, null, toastParams);
    }

    private static KSToast showWithIcon(CharSequence text, Drawable icon) {
        return showWithParams(text, icon, null);
    }

    private static KSToast showWithDuration(CharSequence text, int duration) {
        KSToastParams toastParams = new KSToastParams();
        toastParams.setDuration(duration);
        return showWithParams(text, null, toastParams);
    }

    public static KSToast alert(CharSequence text, KSToastParams params) {
        return showWithParams(text, Utils.drawable(R.drawable.toast_error), params);
    }

    public static KSToast notify(CharSequence text, KSToastParams params) {
        return showWithParams(text, Utils.drawable(R.drawable.toast_success), params);
    }

    private static KSToast showWithParams(CharSequence text, Drawable icon, KSToastParams params) {
        return showInternal(text, icon, params, null);
    }

    /**
     * Every caller in this class passes a null activity, so the builder always gets
     * setActivity(null) from here.
     */
    private static KSToast showInternal(CharSequence text, Drawable icon, KSToastParams params, Activity activity) {
        KSToast.Builder builder = KSToast.getDefaultBuilder()
                .setText(text)
                .setActivity(activity)
                .setIcon(icon);
        // With non-null params, all four values overwrite whatever getDefaultBuilder set, even
        // ones the caller never touched; with null params, the default builder's values stand
        // unchanged.
        if (params != null) {
            builder.setDuration(params.getDuration());
            builder.setResidual(params.isResidual());
            builder.setAddToWindow(params.isAddToWindow());
            builder.setOfficialToast(params.isOfficialToast());
        }
        return KSToast.show(builder);
    }

    // for debugging
    public static void debug(CharSequence text) {
        // Shows only when ApkUtils.isDebug() is true; in other builds the text is dropped with no
        // output.
        if (ApkUtils.isDebug())
            showOfficialInQueue(Utils.context(), text, 0);
    }

    /**
     * Each call makes a new ToastCompat and shows it at once, then returns it so the caller keeps
     * a handle to that instance.
     */
    public static ToastCompat showOfficialInQueue(final Context context, int resId, int duration) {
        ToastCompat toastCompat = ToastCompat.makeText(context, resId, duration);
        toastCompat.show();
        return toastCompat;
    }

    public static ToastCompat showOfficialInQueue(final Context context, CharSequence text, int duration) {
        ToastCompat toastCompat = ToastCompat.makeText(context, text, duration);
        toastCompat.show();
        return toastCompat;
    }

    public static PopupInterface.OnAnimatorCallback getDefaultInAnimator() {
        return ToastUtil::animateIn;
    }

    public static PopupInterface.OnAnimatorCallback getDefaultOutAnimator() {
        return ToastUtil::animateOut;
    }

    /**
     * Fades in from transparent and grows from 80% to full size over 300 ms.
     * DecelerateInterpolator(1.5f) maps time t to 1-(1-t)^3, so at t=0.5 the progress is 0.875:
     * alpha 0.875 and scale 0.8+0.2*0.875=0.975. The listener is attached before start so it
     * receives the start callback as well as the end.
     */
    private static void animateIn(View contentView, Animator.AnimatorListener onAnimatorListener) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView, View.ALPHA, 0.0f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 0.8f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator(1.5f));
        set.addListener(onAnimatorListener);
        set.start();
    }

    /**
     * Mirror of animateIn with a shorter 240 ms run; it leaves the view at alpha 0 and scale 0.8,
     * and the caller's listener learns of the end through onAnimationEnd.
     */
    private static void animateOut(View contentView, Animator.AnimatorListener onAnimatorListener) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1.0f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 1.0f, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 1.0f, 0.8f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(240);
        set.setInterpolator(new DecelerateInterpolator(1.5f));
        set.addListener(onAnimatorListener);
        set.start();
    }

    /**
     * Mutable set of overrides for one toast; a fresh instance means residual true, addToWindow
     * false, officialToast false and duration 0.
     */
    public static class KSToastParams {

        /**
         * Defaults to true; only the boolean constructors or setResidual change it.
         */
        private boolean residual = true;
        private boolean addToWindow = false;

        private boolean officialToast = false;

        /**
         * Passed straight to the builder; what 0 means is decided by KSToast, not here.
         */
        private int duration = 0;

        public KSToastParams() {
        }

        public KSToastParams(boolean residual, int duration) {
            this.residual = residual;
            this.duration = duration;
        }

        /**
         * Same as KSToastParams(residual, 0).
         */
        public KSToastParams(boolean residual) {
            this.residual = residual;
            duration = 0;
        }

        public void setResidual(boolean residual) {
            this.residual = residual;
        }

        public void setAddToWindow(boolean addToWindow) {
            this.addToWindow = addToWindow;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setOfficialToast(boolean officialToast) {
            this.officialToast = officialToast;
        }

        public boolean isAddToWindow() {
            return addToWindow;
        }

        public boolean isResidual() {
            return residual;
        }

        public int getDuration() {
            return duration;
        }

        public boolean isOfficialToast() {
            return officialToast;
        }
    }
}
