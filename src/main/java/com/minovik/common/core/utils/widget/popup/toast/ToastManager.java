/*
 * Queues toasts through a Callback that each caller supplies, and shares one instance among all
 * callers. At most one record is current and one is waiting. showNext makes a request current and
 * calls its show; the caller must then call onShown, which starts the timeout. Once the toast has
 * gone, the caller calls onDismissed, which clears the current record and shows the waiting one.
 * The timeout is a main-thread message that carries its Record, and dismiss or a repeat show
 * cancels it by that record.
 */
package com.minovik.common.core.utils.widget.popup.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows one toast at a time: the current one stays for its duration, and the newest request
 * waits as the next one (replacing an older waiting request).
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    /**
     * Messages are handled on the main thread, and each record serves as both the message object
     * and the cancel token.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleTimeout);
    private Record mCurrent;
    private Record mNext;

    public interface Callback {
        void show();

        void dismiss();
    }

    private static class Record {
        final Callback callback;
        int duration;

        Record(int duration, Callback callback) {
            this.duration = duration;
            this.callback = callback;
        }
    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    /**
     * Showing the current callback again only restarts its timeout with the new duration.
     */
    public synchronized void show(int duration, Callback callback) {
        if (isCurrent(callback)) {
            mCurrent.duration = duration;
            mHandler.removeCallbacksAndMessages(mCurrent);
            scheduleTimeout(mCurrent);
            return;
        }
        if (isNext(callback)) {
            mNext.duration = duration;
        } else {
            // A different callback replaces the waiting one, and the replaced callback gets no
            // call at all.
            mNext = new Record(duration, callback);
        }
        if (mCurrent == null) {
            // When nothing is showing, the request is shown at once rather than waiting for an
            // onDismissed.
            showNext();
        }
    }

    public synchronized void dismiss(Callback callback) {
        if (isCurrent(callback)) {
            // mCurrent stays set until the callback reports onDismissed, so the waiting record is
            // not shown before then.
            mHandler.removeCallbacksAndMessages(mCurrent);
            callback.dismiss();
        } else if (isNext(callback)) {
            mNext = null;
        }
    }

    public synchronized void onShown(Callback callback) {
        if (isCurrent(callback)) {
            // The timeout starts when the toast is on screen, not when it was requested.
            scheduleTimeout(mCurrent);
        }
    }

    public synchronized void onDismissed(Callback callback) {
        if (isCurrent(callback)) {
            // Only the current callback moves the queue on; an onDismissed from any other callback
            // is ignored.
            mCurrent = null;
            showNext();
        }
    }

    public synchronized boolean isCurrent(Callback callback) {
        return mCurrent != null && mCurrent.callback == callback;
    }

    public synchronized boolean isCurrentOrNext(Callback callback) {
        return isCurrent(callback) || isNext(callback);
    }

    private boolean isNext(Callback callback) {
        return mNext != null && mNext.callback == callback;
    }

    private void showNext() {
        if (mNext != null) {
            mCurrent = mNext;
            mNext = null;
            mCurrent.callback.show();
        }
    }

    /**
     * Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so a custom duration of 0 or 1 is read as one
     * of those; any other value counts as milliseconds, so 3000 waits 3000 ms.
     */
    private void scheduleTimeout(Record record) {
        // The same lengths KSToast shows: LENGTH_SHORT 1500 ms, LENGTH_LONG 2000 ms, else ms.
        long ms = record.duration == Toast.LENGTH_SHORT ? 1500
                : record.duration == Toast.LENGTH_LONG ? 2000 : record.duration;
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 0, record), ms);
    }

    private boolean handleTimeout(Message message) {
        synchronized (this) {
            // A timeout whose record is no longer current is stale and does nothing.
            if (mCurrent == message.obj) {
                mCurrent.callback.dismiss();
            }
        }
        // Returning true marks the message as handled.
        return true;
    }
}
