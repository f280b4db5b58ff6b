/*
 * Runs report tasks one at a time, in the order they are posted, on a single low-priority
 * background thread. The thread is created lazily on the first post.
 */
package com.minovik.common.admore;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * One background thread for event reports, so that they run in order.
 */
public class AdmoreReportThread {
    private static Handler sHandler;

    /**
     * Synchronized so that two first posts arriving at once create only one thread. That thread is
     * never quit, so it lasts for the process.
     */
    public static synchronized void post(Runnable runnable) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("admore-report-thread", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.post(runnable);
    }
}
