/*
 * Runs submitted tasks on a cached pool of daemon threads; idle threads are reused, and none of
 * them keeps the process alive.
 */
package com.minovik.common.core.utils.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread.
 */
public class Async {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "minovik-submit");
        thread.setDaemon(true);
        return thread;
    });

    public static void submit(Runnable runnable) {
        // The Future is dropped, so an exception from the runnable stays inside it and is never
        // reported.
        EXECUTOR.submit(runnable);
    }
}
