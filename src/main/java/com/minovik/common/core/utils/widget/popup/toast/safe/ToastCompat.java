/*
 * Wraps a toast from Toast.makeText and, when that toast has a view, swaps the view's context for
 * a SafeToastContext by reflection on View's mContext field. show and cancel are passed to the
 * wrapped toast.
 */
package com.minovik.common.core.utils.widget.popup.toast.safe;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * A system toast whose view's window calls go through {@link SafeToastContext}, so a
 * BadTokenException (the activity gone before the toast shows) is swallowed instead of crashing.
 */
public final class ToastCompat extends Toast {
    private final Toast toast;

    private ToastCompat(Context context, Toast toast) {
        // super(context) builds a second toast; only show and cancel are redirected, so any other
        // Toast method called on this object acts on that second toast, which nothing shows.
        super(context);
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        // getView can return null, and then the toast is used unchanged.
        if (view != null) {
            try {
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(view, new SafeToastContext(context, toast));
            } catch (Exception ignored) {
                // The view keeps its own context.
            }
        }
        return new ToastCompat(context, toast);
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        // getText keeps any styling in the string resource.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Override
    public void show() {
        toast.show();
    }

    @Override
    public void cancel() {
        toast.cancel();
    }
}
