/*
 * Keeps one mutable load state per placement id in a process-wide concurrent map, creating it on
 * first lookup. Every static setter looks the placement up through getHolder, so it may create a
 * default state, and then overwrites one field. AdLoadTask adds its adapter to the state's
 * adapters list when it starts a load. resetIsStatus later prunes that list, keeping only adapters
 * whose source is still "pending".
 */
package com.minovik.common.admore.placement;

import android.os.SystemClock;

import com.minovik.common.admore.AdAdapter;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.listener.AdListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  按广告位保存加载状态和相关数据（加载时间、广告适配器等）。
 */
public class AdItemHolder {
    private static final String TAG = "PlacementHolder";
    /**
     * Entries are never removed by this class, so each placement's state lasts as long as the
     * process.
     */
    private static final ConcurrentHashMap<String, AdLoadState> holders = new ConcurrentHashMap<>();

    /**
     * Never returns null: an unknown placement id gets a fresh AdLoadState with default values, so
     * any setter or reader can be called before the first load.
     */
    public static AdLoadState getHolder(String placementId) {
        // Created atomically, so two load tasks asking for a new placement share one state.
        return holders.computeIfAbsent(placementId, id -> AdLoadState.create());
    }

    /**
     * Like the other setters, this resolves the state through getHolder on each use, so it writes
     * to the same shared instance that AdLoadTask and other callers read.
     */
    public static void setIsSkipCSJRetry(String placementId, boolean isSkipCSJRetry) {
        logChange(placementId, "isSkipCsjRetry", getHolder(placementId).isSkipCSJRetry, isSkipCSJRetry);
        getHolder(placementId).isSkipCSJRetry = isSkipCSJRetry;
    }

    public static void setLoadStartTime(String placementId) {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so differences
        // between stored times are unaffected by wall-clock changes.
        getHolder(placementId).loadStartTime = SystemClock.elapsedRealtime();
    }

    public static void setStartTime(String placementId) {
        getHolder(placementId).startTime = SystemClock.elapsedRealtime();
    }

    public static void setIsTargetPressureRetry(String placementId, boolean isTargetPressureRetry) {
        logChange(placementId, "isTargetPressureRetry", getHolder(placementId).isTargetPressureRetry, isTargetPressureRetry);
        getHolder(placementId).isTargetPressureRetry = isTargetPressureRetry;
    }

    public static void setIsLoading(String placementId, boolean isLoading) {
        logChange(placementId, "isLoading", getHolder(placementId).isLoading, isLoading);
        getHolder(placementId).isLoading = isLoading;
    }

    public static void setIsStillPending(String placementId, boolean isStillPending) {
        logChange(placementId, "isStillPending", getHolder(placementId).isStillPending, isStillPending);
        getHolder(placementId).isStillPending = isStillPending;
    }
    public static void setIsTargetPressure( String placementId,boolean isTargetPressure) {
        logChange(placementId, "isTargetPressure", getHolder(placementId).isTargetPressure, isTargetPressure);
        getHolder(placementId).isTargetPressure = isTargetPressure;
    }

    /**
     * Ends a round for the placement: finished sources go back to "init" and their adapters leave
     * the list, while "pending" loads stay tracked. Example: [A pending, B hit, C init] leaves
     * [A], and B's status becomes "init".
     */
    public static void resetIsStatus(String placementId) {
        CopyOnWriteArrayList<AdAdapter> adapters = getHolder(placementId).adapters;
        if (adapters != null) {
            ArrayList<AdAdapter> pendingAdapters = new ArrayList<>();
            // The loop and the removals work on this copy, so the shared list is changed only
            // once, through removeAll.
            ArrayList<AdAdapter> snapshot = new ArrayList<>(adapters);
            for (AdAdapter adapter : snapshot) {
                AdSource adSource = adapter.getAdSource();
                String status = adSource.getStatus();
                // A source's status must not be null, because a switch on a null String throws
                // NullPointerException.
                switch (status) {
                    case "pending":
                        pendingAdapters.add(adapter);
                        break;
                    case "timeout":
                    case "miss":
                    case "failed":
                    case "hit":
                    case "used":
                        // Statuses not listed here, such as "init", are left unchanged, but their
                        // adapters are still removed below.
                        adSource.setStatus("init");
                        break;
                }
            }
            // Drops only the adapters seen above; one a load task adds meanwhile stays.
            snapshot.removeAll(pendingAdapters);
            adapters.removeAll(snapshot);
        }
    }

    /**
     * Unlike the start times, this is supplied by the caller; pass a SystemClock.elapsedRealtime()
     * value so that loadEndTime - loadStartTime gives a duration.
     */
    public static void setLoadEndTime(String placementId, long loadEndTime) {
        getHolder(placementId).loadEndTime = loadEndTime;
    }

    public static void setStillPendingInitEcpm(String placementId, double stillPendingInitEcpm) {
        logChange(placementId, "stillPendingInitEcpm", getHolder(placementId).stillPendingInitEcpm, stillPendingInitEcpm);
        getHolder(placementId).stillPendingInitEcpm = stillPendingInitEcpm;
    }

    public static void setReqId(String placementId, String reqId) {
        logChange(placementId, "reqId", getHolder(placementId).reqId, reqId);
        getHolder(placementId).reqId = reqId;
    }

    /**
     * Stores the count as given, with no range check, so zero or negative values are kept.
     */
    public static void setTargetPressureRetryTimes(String placementId, int targetPressureRetryTimeLeft) {
        logChange(placementId, "targetPressureRetryTimeLeft", getHolder(placementId).targetPressureRetryTimeLeft, targetPressureRetryTimeLeft);
        getHolder(placementId).targetPressureRetryTimeLeft = targetPressureRetryTimeLeft;
    }

    public static void setIsSkipCSJ(String placementId, boolean isSkipCSJ) {
        logChange(placementId, "isSkipCSJ", getHolder(placementId).isSkipCSJ, isSkipCSJ);
        getHolder(placementId).isSkipCSJ = isSkipCSJ;
    }

    public static void setAdListener(String placementId, AdListener adListener) {
        getHolder(placementId).adListener = adListener;
    }


    private static void logChange(String placementId, String key, Object oldValue, Object newValue) {
    }

    /**
     * One instance per placement, shared by reference. Callers read and write its public fields
     * directly, as well as through the static setters.
     */
    public static class AdLoadState {
        /**
         * A copy-on-write list, so AdLoadTask can add adapters while resetIsStatus takes its
         * snapshot and removes entries.
         */
        public CopyOnWriteArrayList<AdAdapter> adapters = new CopyOnWriteArrayList<>();

        public long startTime;
        public long loadStartTime;
        public long loadEndTime;
        public boolean isLoading;
        public boolean isStillPending;
        public String reqId;
        public boolean isSkipCSJ = false;
        public boolean isSkipCSJRetry = false;
        public boolean isTargetPressure = false;
        public boolean isTargetPressureRetry = false;
        public double stillPendingInitEcpm = 0;
        /**
         * Starts at 1, so a new placement has one retry left until setTargetPressureRetryTimes
         * changes it.
         */
        public int targetPressureRetryTimeLeft = 1;

        public AdListener adListener;

        public static AdLoadState create() {
            return new AdLoadState();
        }

        /**
         * The adapters list and the listener are left out of the string.
         */
        @Override
        public String toString() {
            return "HolderItem{" +
                    ", startTime=" + startTime +
                    ", loadStartTime=" + loadStartTime +
                    ", loadEndTime=" + loadEndTime +
                    ", isLoading=" + isLoading +
                    ", reqId='" + reqId + '\'' +
                    ", isSkipCSJ=" + isSkipCSJ +
                    ", isSkipCSJRetry=" + isSkipCSJRetry +
                    ", isTargetPressure=" + isTargetPressure +
                    ", isTargetPressureRetry=" + isTargetPressureRetry +
                    ", targetPressureRetryTimeLeft=" + targetPressureRetryTimeLeft +
                    ", stillPendingInitEcpm=" + stillPendingInitEcpm +
                    ", isStillPending=" + isStillPending +
                    '}';
        }

    }
}
