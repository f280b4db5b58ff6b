/*
 * Queues analytics event bodies in CacheManager and uploads them to the backend in batches.
 * enqueueBody does its cache work on AdmoreReportThread, merging each body into the cached set and
 * deciding whether to send, while the uploading flag keeps one batch request in flight. A success
 * trims the sent bodies and then clears the flag. An error clears the flag and reports the failure
 * as a custom event. flushReady and lastFlushTime control timing: the first batch goes out at
 * once, and later ones wait for size or time.
 */
package com.minovik.common.admore.remote;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdmoreReportThread;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.core.api.beans.ResultResponse;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.core.utils.cache.CacheManager;

import java.util.Set;

/**
 * 事件上报
 */

public class EventReporter {

    /**
     * A batch is sent as soon as the cached set reaches 80 bodies, regardless of timing.
     */
    private static final int MAX_BATCH_SIZE = 80;
    /**
     * 5 * 60 * 1000 = 300,000 ms; once more time than this has passed since the last successful
     * upload, the next enqueue sends.
     */
    private static final int FLUSH_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * 2 days = 172,800,000 ms, within int range; each write pushes the cached list's expiry out
     * again.
     */
    private static final int CACHE_EXPIRE_MS = 2 * 24 * 60 * 60 * 1000;
    private static final String EVENT_CACHE_KEY = "event_body_list";
    private static final String TAG = "EventReporter";

    /**
     * Volatile because it is set on the report thread and cleared on the main scheduler after an
     * upload error.
     */
    private volatile boolean uploading;

    /**
     * False until the first successful upload, which forces the first eligible enqueue to send
     * right away.
     */
    private boolean flushReady = false;

    /**
     * elapsedRealtime of the last successful upload; it starts at 0, but flushReady already forces
     * the first send.
     */
    private long lastFlushTime;

    public static EventReporter getInstance() {
        return InstanceHolder.getInstance();
    }

    public synchronized void enqueueBody(Event.EventBody eventBody) {
        // Events are dropped, not queued, while the user id or app id is empty.
        if (TextUtils.isEmpty(AMSDK.getUserId()) || TextUtils.isEmpty(AMSDK.getAdmoreAppID())) {
            return;
        }
        // Cache reads and writes for the queue are done on AdmoreReportThread, not the caller's
        // thread.
        AdmoreReportThread.post(() -> {
            Event.EventList eventList = (Event.EventList) CacheManager.get().getCache(EVENT_CACHE_KEY, Event.EventList.class);

            Set<Event.EventBody> bodies;
            if (eventList == null) {
                bodies = new ArraySet<>();
                eventList = new Event.EventList(bodies);
            } else {
                bodies = eventList.getBodyList();
            }

            // Bodies are kept in a Set, so a body equal to one already cached is stored once.
            bodies.add(eventBody);
            eventList.setBodyList(bodies);
            CacheManager.get().putCache(EVENT_CACHE_KEY, eventList, Event.EventList.class, System.currentTimeMillis() + CACHE_EXPIRE_MS);
            // Nothing is sent while another batch is in flight; the new body just waits in the
            // cache.
            if (eventList.getBodyList() == null || uploading) return;
            // 首次上报、积攒到批量上限或距上次上报超过间隔时上报
            if (!flushReady || eventList.getBodyList().size() >= MAX_BATCH_SIZE || SystemClock.elapsedRealtime() - lastFlushTime > FLUSH_INTERVAL_MS) {
                // Example: with flushReady true and a send 4 minutes ago, the 79th body waits; the
                // 80th, or any body after minute 5, sends the whole cached set.
                Event.EventList finalEventList = eventList;
                // Set before the request so the next enqueue does not start a second upload.
                uploading = true;
                // The batch stays cached until the server has it, so a failed or cut-off upload
                // is sent again with a later batch.
                ApiClient.getInstance().getApi().reportEvents(AMSDK.getUserId(), AMSDK.getAdmoreAppID(), finalEventList)
                        .subscribeOn(MinovikSchedulers.NETWORKING)
                        .observeOn(MinovikSchedulers.MAIN)
                        .subscribe(resultResponse -> onUploadSuccess(resultResponse, finalEventList), this::onUploadError);
            }
        });
    }

    /**
     * Timing is updated at once on the main scheduler, while the cache trim and the reset of
     * uploading are posted to the report thread, so the flag stays set until the trim is done.
     */
    private void onUploadSuccess(ResultResponse resultResponse, Event.EventList batch) throws Exception {
        lastFlushTime = SystemClock.elapsedRealtime();
        flushReady = true;
        // Only what the server has leaves the cache; events enqueued meanwhile stay.
        AdmoreReportThread.post(() -> {
            Event.EventList cached = (Event.EventList) CacheManager.get().getCache(EVENT_CACHE_KEY, Event.EventList.class);
            if (cached != null) {
                // Sent bodies are matched by equals against the cached set, and the trimmed list
                // is saved with a fresh two-day expiry.
                cached.getBodyList().removeAll(batch.getBodyList());
                CacheManager.get().putCache(EVENT_CACHE_KEY, cached, Event.EventList.class, System.currentTimeMillis() + CACHE_EXPIRE_MS);
            }
            // Cleared even when no cache was found, so later enqueues can upload again.
            uploading = false;
        });
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    /**
     * Clearing the flag lets the next enqueue retry the still-cached batch; the failure message
     * goes out as a report_error custom event.
     */
    private void onUploadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        uploading = false;
        CustomEvent customEvent = new CustomEvent.Builder()
                .setEventType("report_error")
                .putExtraPair("msg", throwable.getMessage())
                .build();
        reportEvent(customEvent);
    }

    /**
     * Sends the event once, with no caching or retry: success is ignored and errors are only
     * printed.
     */
    public void reportEvent(CustomEvent customEvent) {
        ApiClient
                .getInstance()
                .getApi()
                .reportCustomEvent(customEvent)
                .subscribeOn(MinovikSchedulers.NETWORKING)
                .observeOn(MinovikSchedulers.ASYNC)
                .subscribe(EventReporter::onReportSuccess, EventReporter::logError);
    }

    private static void onReportSuccess(ResultResponse resultResponse) throws Exception {
    }

    public static class InstanceHolder {

        private static final EventReporter instance = new EventReporter();

        private InstanceHolder() {
        }

        public static EventReporter getInstance() {
            return instance;
        }
    }
}
