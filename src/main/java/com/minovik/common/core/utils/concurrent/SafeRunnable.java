package com.minovik.common.core.utils.concurrent;

/**
 * Runs {@link #doRun()} and prints any throwable instead of propagating it.
 */
@Deprecated
public abstract class SafeRunnable implements Runnable {

    /**
     * Final so subclasses cannot skip the catch; subclasses put their work in doRun instead.
     */
    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    public abstract void doRun();
}
