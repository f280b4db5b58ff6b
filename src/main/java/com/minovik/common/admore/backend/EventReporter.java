/*
 * Queues ad events in a persistent cache and uploads them in batches. report adds each event to
 * the cached set on the report thread. It starts an upload when none is running and one of three
 * things holds: no upload has succeeded yet, the set holds BATCH_MAX_SIZE or more, or more than
 * REPORT_TIME_MAX_STEP has passed since the last success. On success the sent events are removed
 * from the cache; on failure they stay cached for a later batch. reportCustomEvent sends a single
 * event without caching.
 */
package com.minovik.common.admore.backend;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdmoreReportThread;
import com.minovik.common.admore.beans.Config;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.core.api.beans.ResultResponse;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.core.utils.cache.CacheManager;

import io.reactivex.functions.Consumer;

import java.util.Set;

public class EventReporter {
    private static final String TAG = "EventReporter";
    private static final String EVENT_BODY_LIST_CACHE_KEY = "event_body_list";
    /**
     * 48 hours in ms. The cache expiry is reset to now plus this value on every write.
     */
    private static final int EXPIRE_TIME = 1000 * 60 * 60 * 48;
    private static final int BATCH_MAX_SIZE = 80;
    /**
     * 10 minutes in ms, measured with elapsedRealtime against latestReportTimestamp.
     */
    private static final int REPORT_TIME_MAX_STEP = 1000 * 60 * 10;
    /**
     * Set on the report thread and cleared either on the main scheduler (failure) or the report
     * thread (success); volatile so each thread sees the other's writes.
     */
    volatile boolean isReporting;
    /**
     * elapsedRealtime of the last successful upload; it stays 0 until the first one.
     */
    long latestReportTimestamp;
    /**
     * False until the first successful upload, so every qualifying check before then triggers an
     * upload regardless of size or elapsed time.
     */
    boolean isReported = false;

    public static EventReporter get() {
        return Singleton.INSTANCE;
    }

    /**
     * 1. 优先存入缓存，进程被杀后尝试读取缓存继续上报
     * 2. 如果此刻有上报的任务，不需要处理，也不能影响缓存读取的情况
     *
     * @param eventBody body
     */
    public synchronized void report(Event.EventBody eventBody) {
        // Events are dropped, not cached, while the user id or app id is empty; the upload sends
        // both as query parameters.
        if (TextUtils.isEmpty(AMSDK.getUserId()) || TextUtils.isEmpty(AMSDK.getAdmoreAppID())) {
            AdmoreLogWarp.e(TAG, "user id or app id is null");
            return;
        }

        // The cache update and the upload decision run later on the report thread; report itself
        // returns right after posting.
        AdmoreReportThread.post(() -> {
            Event.EventList eventList = (Event.EventList) CacheManager.get().getCache(EVENT_BODY_LIST_CACHE_KEY, Event.EventList.class);
            Set<Event.EventBody> eventBodyList;
            if (eventList == null) {
                // ArraySet keeps a single copy of events that are equal by EventBody's equals.
                eventBodyList = new ArraySet<>();
                eventList = new Event.EventList(eventBodyList);
            } else {
                eventBodyList = eventList.getBodyList();
            }
            eventBodyList.add(eventBody);
            eventList.setBodyList(eventBodyList);

            // Each addition rewrites the whole set and pushes its expiry forward, so older events
            // survive as long as new ones keep arriving within 48 hours.
            CacheManager.get().putCache(EVENT_BODY_LIST_CACHE_KEY, eventList, Event.EventList.class, System.currentTimeMillis() + EXPIRE_TIME);

            // E.g. after a success 3 minutes ago with 79 events queued, adding the 80th triggers
            // an upload; with 10 queued, nothing is sent until more than 10 minutes have passed.
            if (eventList.getBodyList() != null && !isReporting && (!isReported || eventList.getBodyList().size() >= BATCH_MAX_SIZE
                    || SystemClock.elapsedRealtime() - latestReportTimestamp > REPORT_TIME_MAX_STEP)) {
                isReporting = true;
                // The batch stays cached until the server has it, so a failed or cut-off upload is
                // sent again with a later batch. Events arriving during the request stay cached.
                final Event.EventList batch = eventList;
                // The response arrives after this report-thread task has finished; isReporting
                // blocks further uploads until a result comes back.
                AdMoreApiRetrofit.getInstance().getApiService()
                        .event(AMSDK.getUserId(), AMSDK.getAdmoreAppID(), eventList)
                        .subscribeOn(MinovikSchedulers.NETWORKING)
                        .observeOn(MinovikSchedulers.MAIN)
                        .subscribe(new Consumer<ResultResponse<Config>>() {
                            @Override
                            public void accept(ResultResponse<Config> configResultResponse) throws Exception {
                                // The timestamp and isReported change only on success, so a
                                // failure leaves the first-upload, size and time checks as they
                                // were.
                                latestReportTimestamp = SystemClock.elapsedRealtime();
                                isReported = true;
                                AdmoreReportThread.post(() -> {
                                    // Reading the cache again picks up events added during the
                                    // request; removeAll takes out only the sent ones, matched by
                                    // equals.
                                    Event.EventList cached = (Event.EventList) CacheManager.get().getCache(EVENT_BODY_LIST_CACHE_KEY, Event.EventList.class);
                                    if (cached != null) {
                                        cached.getBodyList().removeAll(batch.getBodyList());
                                        CacheManager.get().putCache(EVENT_BODY_LIST_CACHE_KEY, cached, Event.EventList.class, System.currentTimeMillis() + EXPIRE_TIME);
                                    }
                                    // isReporting is cleared only after the cache has been
                                    // trimmed, so the next upload does not include events already
                                    // sent.
                                    isReporting = false;
                                });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // The batch stays in the cache and isReporting is cleared, so the
                                // next qualifying report call resends it along with new events.
                                isReporting = false;
                            }
                        });
            }
        });
    }

    /**
     * Sent straight to the server with no caching or batching. The result is only logged on the
     * ASYNC scheduler, and a failed event is not retried.
     */
    public void reportCustomEvent(CustomEvent customEvent) {
        AdMoreApiRetrofit.getInstance().getApiService()
                .customEvent(customEvent)
                .subscribeOn(MinovikSchedulers.NETWORKING)
                .observeOn(MinovikSchedulers.ASYNC)
                .subscribe(customEventResultResponse -> {
                    AdmoreLogWarp.d(TAG, "custom event report success");
                }, throwable -> {
                    AdmoreLogWarp.d(TAG, "custom event report failed");
                    throwable.printStackTrace();
                });
    }

    private static class Singleton {
        private static final EventReporter INSTANCE = new EventReporter();
    }
}
