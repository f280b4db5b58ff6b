/*
 * Static shortcuts over the application context held in GlobalConfig.CONTEXT: resource lookups, dp
 * and px conversion, main-thread posting through one shared Handler, random strings, the
 * wall-clock time and a null-safe list check. Every resource helper goes through context(), so
 * they all depend on that context being set.
 */
package com.minovik.common.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * Small shared helpers: the application context and its resources, the UI thread, ids and time.
 */
public class Utils {
    /**
     * One Handler on the main looper serves every post, so a token given to one method can cancel
     * work queued by another.
     */
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static Context context() {
        return GlobalConfig.CONTEXT;
    }

    public static Resources res() {
        return context().getResources();
    }

    public static Drawable drawable(int resId) {
        return res().getDrawable(resId, null);
    }

    public static String string(int resId) {
        return res().getString(resId);
    }

    public static CharSequence text(int resId) {
        return res().getText(resId);
    }

    public static int dip2px(int dip) {
        // Density 2.0 turns 24 dip into 48 px; the float product is rounded to the nearest pixel.
        return Math.round(dip * res().getDisplayMetrics().density);
    }

    public static int px2dip(int px) {
        // This is float division: 25 px at density 1.5 is 16.67, which rounds to 17.
        return Math.round(px / res().getDisplayMetrics().density);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside the caller's call; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMs) {
        // Work is always queued, even from the main thread, and the delay counts uptime, so time
        // in deep sleep is not counted.
        sUiHandler.postDelayed(runnable, delayMs);
    }

    /** Posts with a token, so that {@link #removeUiThreadCallbacksWithToken} can cancel it. */
    public static void runOnUiThreadDelay(Runnable runnable, String token, long delayMs) {
        sUiHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMs);
    }

    public static void removeUiThreadCallbacksWithToken(String token) {
        // Removes every pending runnable and message posted with this token; Handler treats a null
        // token as matching all of them.
        sUiHandler.removeCallbacksAndMessages(token);
    }

    public static String randomString() {
        return new RandomString().nextString();
    }

    public static String randomString(int length) {
        return new RandomString(length).nextString();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isListEmpty(List<?> list) {
        // Null counts as empty.
        return list == null || list.isEmpty();
    }
}
