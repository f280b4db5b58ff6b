/*
 * Keeps per-placement state for the whole process in a concurrent map keyed by placement id; any
 * method creates the placement's HolderItem on first access. The static setters each overwrite one
 * field, and most first log the old and new values. AdLoadTask appends adapters to a holder's
 * adapterList, and resetAdAdapterStatus prunes that list between rounds: it keeps pending adapters
 * and hit adapters that are still ready, and resets the status of every other source it drops to
 * init.
 */
package com.minovik.common.admore.v2;

import android.os.SystemClock;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.listener.AdListener;
import com.minovik.common.admore.util.AdmoreLogWarp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlacementHolder {
    private static final String TAG = "PlacementHolder";
    /**
     * Entries are added only through getHolderById, and this class never removes them.
     */
    private static final ConcurrentHashMap<String, HolderItem> holderMap = new ConcurrentHashMap<>();

    public static HolderItem getHolderById(String placementId) {
        // Created atomically, so two threads asking for a new id share one item.
        return holderMap.computeIfAbsent(placementId, id -> HolderItem.defaultHolder());
    }


    public static void updateStartTime(String placementId) {
        // Uses elapsedRealtime, a monotonic clock since boot that is unaffected by wall-clock
        // changes.
        getHolderById(placementId).startTime = SystemClock.elapsedRealtime();
    }

    public static void updateLoadEndTime(String placementId, long loadEndTime) {
        // Stored as the caller passes it; unlike startTime, no clock is read here.
        getHolderById(placementId).loadEndTime = loadEndTime;
    }

    public static void updateStillPendingInitEcpm(String placementId, double initStillPendingInitEcpm) {
        // Logged before the write, so the log line shows the previous value followed by the new
        // one.
        log(placementId, "stillPendingInitEcpm", getHolderById(placementId).stillPendingInitEcpm,
                initStillPendingInitEcpm);
        getHolderById(placementId).stillPendingInitEcpm = initStillPendingInitEcpm;
    }

    public static void updateReqId(String placementId, String reqId) {
        log(placementId, "reqId", getHolderById(placementId).reqId, reqId);
        getHolderById(placementId).reqId = reqId;
    }

    public static void updateLoadingStatus(String placementId, boolean isLoading) {
        log(placementId, "isLoading", getHolderById(placementId).isLoading, isLoading);
        getHolderById(placementId).isLoading = isLoading;
    }

    public static void updateTargetPressureRetryTimeLeft(String placementId, int targetPressureRetryTimeLeft) {
        log(placementId,
                "targetPressureRetryTimeLeft", getHolderById(placementId).targetPressureRetryTimeLeft,
                targetPressureRetryTimeLeft);
        getHolderById(placementId).targetPressureRetryTimeLeft = targetPressureRetryTimeLeft;
    }

    public static void switchSkipCsj(String placementId, boolean skipCsj) {
        log(placementId, "isSkipCSJ", getHolderById(placementId).isSkipCSJ, skipCsj);
        getHolderById(placementId).isSkipCSJ = skipCsj;
    }

    public static void switchStillPending(String placementId, boolean isStillPending) {
        log(placementId, "isStillPending", getHolderById(placementId).isStillPending, isStillPending);
        getHolderById(placementId).isStillPending = isStillPending;
    }

    public static void switchSkipCsjRetry(String placementId, boolean skipCsjRetry) {
        log(placementId, "isSkipCsjRetry", getHolderById(placementId).isSkipCSJRetry, skipCsjRetry);
        getHolderById(placementId).isSkipCSJRetry = skipCsjRetry;
    }

    public static void switchTargetPressure(String placementId, boolean isTargetPressure) {
        log(placementId, "isTargetPressure", getHolderById(placementId).isTargetPressure, isTargetPressure);
        getHolderById(placementId).isTargetPressure = isTargetPressure;
    }


    public static void switchTargetPressureRetry(String placementId, boolean isTargetPressureRetry) {
        log(placementId,
                "isTargetPressureRetry", getHolderById(placementId).isTargetPressureRetry, isTargetPressureRetry);
        getHolderById(placementId).isTargetPressureRetry = isTargetPressureRetry;
    }

    public static void updateListener(String placementId, AdListener listener) {
        getHolderById(placementId).adListener = listener;
    }


    public static void resetAdAdapterStatus(String placementId) {
        // The holder item is created here if it is missing, and its list is initialised at
        // construction.
        CopyOnWriteArrayList<AMBaseAdAdapter> adapterList = getHolderById(placementId).adapterList;
        if (adapterList != null) {
            List<AMBaseAdAdapter> pendingAdapterList = new ArrayList<>();
            // Iterating and later removing against a fixed copy means adapters added by a load
            // task during this loop are neither examined nor dropped.
            List<AMBaseAdAdapter> snapshot = new ArrayList<>(adapterList);
            for (AMBaseAdAdapter tempAdapter : snapshot) {
                AdSource adSource = tempAdapter.getAdSource();
                switch (adSource.getStatus()) {
                    // 已结束的广告源重置为init，不再保留
                    case "timeout":
                    case "failed":
                    case "miss":
                    case "used":
                        adSource.setStatus("init");
                        break;
                    // Still loading: kept in the list with its status untouched, so its own
                    // callbacks can still update it.
                    case "pending":
                        pendingAdapterList.add(tempAdapter);
                        break;
                    case "hit":
                    case "survival_hit":
                        // A hit survives the reset only while its adapter still reports a showable
                        // ad; survival_hit marks a fill carried over from an earlier round.
                        if (tempAdapter.isAdReady()) {
                            // 表示确实未使用，且处于可展示状态，这种广告status需要保持，且保存到列表中
                            adSource.setStatus("survival_hit");
                            pendingAdapterList.add(tempAdapter);
                        } else {
                            // 广告虽然处于命中状态，但是却不是可展示状态，需要将状态改为init
                            adSource.setStatus("init");
                        }
                        break;
                    // Any other status, such as init, is left as is, but since the adapter is not
                    // added to the kept list it is removed below.
                    default:
                        break;
                }
            }
            // Drops only the adapters seen above and not kept; one a load task adds meanwhile
            // stays. The kept ones keep their order.
            snapshot.removeAll(pendingAdapterList);
            // For example [A pending, B failed, C hit and ready]: B is set to init and removed,
            // while A stays and C stays as survival_hit.
            adapterList.removeAll(snapshot);
        }
    }

    private static void log(String placementId, String key, Object oldValue, Object newValue) {
        AdmoreLogWarp.d(TAG, placementId + ":" + key + "：" + oldValue + "==>" + newValue);
    }

    public static class HolderItem {
        /**
         * Copy-on-write, so AdLoadTask can add adapters while resetAdAdapterStatus is copying or
         * removing from the list.
         */
        public CopyOnWriteArrayList<AMBaseAdAdapter> adapterList = new CopyOnWriteArrayList<>();
        /**
         * Set by updateStartTime from elapsedRealtime.
         */
        public long startTime;
        /**
         * 开始进行挑选的时刻
         */
        public long loadEndTime;
        public boolean isLoading;
        public String reqId;
        public AdListener adListener;
        public boolean isSkipCSJ = false;
        public boolean isSkipCSJRetry = false;
        public boolean isTargetPressure = false;
        public boolean isTargetPressureRetry = false;
        /**
         * 穿山甲扔进池子等待，但是返回快了，还未处理的广告ecpm
         */
        public double stillPendingInitEcpm = 0.0D;
        /**
         * Starts at 1 for each new placement and changes only through
         * updateTargetPressureRetryTimeLeft.
         */
        public int targetPressureRetryTimeLeft = 1;

        public boolean isStillPending;

        public static HolderItem defaultHolder() {
            return new HolderItem();
        }

        @Override
        public String toString() {
            // Leaves out adapterList and adListener, so logging a holder never prints its adapters
            // or its listener.
            return "HolderItem{" +
                    ", startTime=" + startTime +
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
