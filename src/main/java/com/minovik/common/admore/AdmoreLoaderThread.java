/*
 * A single process-wide background HandlerThread for loader work. It is created and started lazily
 * on first access under the class lock, and post and postDelayed queue Runnables on its Looper.
 */
package com.minovik.common.admore;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class AdmoreLoaderThread extends HandlerThread {
    private static AdmoreLoaderThread sInstance;
    private static Handler sHandler;

    private AdmoreLoaderThread() {
        super("admore-loader-thread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * The caller must hold the class lock. getLooper blocks until the started thread has prepared
     * its Looper, so sHandler is always bound to a live looper.
     */
    private static void ensureThreadLocked() {
        if (sInstance == null) {
            sInstance = new AdmoreLoaderThread();
            sInstance.start();
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static AdmoreLoaderThread get() {
        synchronized (AdmoreLoaderThread.class) {
            ensureThreadLocked();
            return sInstance;
        }
    }

    public static Handler getHandler() {
        synchronized (AdmoreLoaderThread.class) {
            ensureThreadLocked();
            return sHandler;
        }
    }

    public static void post(Runnable r) {
        getHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    /**
     * Both quit methods throw, so the shared thread and its handler cannot be stopped by any
     * caller.
     */
    @Override
    public boolean quitSafely() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean quit() {
        throw new UnsupportedOperationException();
    }
}
