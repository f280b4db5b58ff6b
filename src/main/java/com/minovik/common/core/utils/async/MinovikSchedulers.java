/*
 * Names the three RxJava schedulers used across the code: the io pool for network work, one daemon
 * thread for other background work, and the Android main thread.
 */
package com.minovik.common.core.utils.async;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Rx schedulers the code subscribes and observes on.
 */
public class MinovikSchedulers {
    public static final Scheduler NETWORKING = Schedulers.io();
    /**
     * A single thread runs tasks one at a time, in the order they were submitted.
     */
    public static final Scheduler ASYNC = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "minovik-async");
        thread.setDaemon(true);
        return thread;
    }));
    public static final Scheduler MAIN = AndroidSchedulers.mainThread();
}
