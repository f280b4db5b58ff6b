/*
 * Wraps a context for one Toast so that the toast's window add goes through a wrapped
 * WindowManager. getApplicationContext returns a wrapper whose WINDOW_SERVICE lookup yields a
 * WindowManagerWrapper around the real manager. That wrapper catches
 * WindowManager.BadTokenException from addView and reports the owning toast to the listener, while
 * every other call is forwarded unchanged. The inner classes read the outer toast and listener, so
 * the listener can be set at any time before addView runs.
 */
package com.minovik.common.core.utils.widget.popup.toast.safe;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

public final class SafeToastContext extends ContextWrapper {
    private final Toast toast;

    private BadTokenListener badTokenListener;

    public SafeToastContext(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // Builds a new wrapper on every call. Lookups made on the base context directly, not
        // through this method, get the unwrapped manager.
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
    }

    public void setBadTokenListener(BadTokenListener badTokenListener) {
        this.badTokenListener = badTokenListener;
    }

    public final class ApplicationContextWrapper extends ContextWrapper {
        // Main constructor
        private ApplicationContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            // A fresh WindowManagerWrapper is made for each WINDOW_SERVICE request; every other
            // service name falls through to the normal lookup.
            if (Context.WINDOW_SERVICE.equals(name)) {
                return new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name));
            }

            return super.getSystemService(name);
        }
    }

    public final class WindowManagerWrapper implements WindowManager {
        private final WindowManager windowManager;

        private WindowManagerWrapper(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // A BadTokenException leaves the view unadded and returns normally, calling the
            // listener only if one is set. Any other Throwable is swallowed too, so addView never
            // throws to the caller.
            try {
                windowManager.addView(view, params);
            } catch (WindowManager.BadTokenException e) {
                if (badTokenListener != null) {
                    badTokenListener.onBadTokenCaught(toast);
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public Display getDefaultDisplay() {
            return windowManager.getDefaultDisplay();
        }

        /**
         * Unlike addView, this and the other forwarding methods catch nothing, so framework
         * exceptions reach the caller.
         */
        @Override
        public void removeView(View view) {
            windowManager.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            windowManager.removeViewImmediate(view);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            windowManager.updateViewLayout(view, params);
        }

        // Hidden in the public SDK, but abstract in the framework jar this builds against.
        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public Region getCurrentImeTouchRegion() {
            return windowManager.getCurrentImeTouchRegion();
        }
    }
}
