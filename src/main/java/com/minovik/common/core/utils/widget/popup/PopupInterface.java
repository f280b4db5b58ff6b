/*
 * Holds a callback that animates a popup view and reports its progress to an animator listener.
 */
package com.minovik.common.core.utils.widget.popup;

import android.animation.Animator;
import android.view.View;

public class PopupInterface {

    public interface OnAnimatorCallback {

        void onStartAnimator(View popupView, Animator.AnimatorListener listener);
    }
}
