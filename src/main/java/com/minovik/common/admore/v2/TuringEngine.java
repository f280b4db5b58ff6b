/*
 * Runs a waterfall ad load for each placement and, at show time, picks which loaded ad to display.
 * load() resets the per-placement state kept in PlacementHolder, turns the CSJ-skip or
 * target-pressure mode on from counters saved in SPUtils, and posts an AdLoadTaskCreatedEvent.
 * onAdLoadTaskCreated asks getAdWithSmartStrategy for sources to load and hands them to
 * AdmoreLoaderThread. Each AdLoadedEvent either ends the load at once or after a 2 s wait, and
 * onAdLoadFinallyEnd tells the listener and clears the loading flag. bidding() picks the ready
 * adapter for a show, may swap in the priciest CSJ adapter, and rewrites the saved counters that
 * set the mode of later loads. The status strings on each AdSource ("init", "pending", "hit",
 * "used" and others) are the shared state that every one of these steps reads or writes.
 */
package com.minovik.common.admore.v2;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdmoreLoaderThread;
import com.minovik.common.admore.Constant;
import com.minovik.common.admore.EngineInterface;
import com.minovik.common.admore.RewardS2SInfoHelper;
import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.api.CustomBannerAdapter;
import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.backend.AdMoreApiRetrofit;
import com.minovik.common.admore.backend.EventReporter;
import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.AdStyleType;
import com.minovik.common.admore.beans.AdnType;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.admore.listener.AMBannerListener;
import com.minovik.common.admore.listener.AMEventInterface;
import com.minovik.common.admore.listener.AMInterstitialListener;
import com.minovik.common.admore.listener.AMNativeListener;
import com.minovik.common.admore.listener.AMRewardVideoListener;
import com.minovik.common.admore.listener.AdListener;
import com.minovik.common.admore.listener.CustomBannerEventListener;
import com.minovik.common.admore.listener.CustomInterstitialEventListener;
import com.minovik.common.admore.listener.CustomNativeEventListener;
import com.minovik.common.admore.listener.CustomRewardedVideoEventListener;
import com.minovik.common.admore.util.AdBeanHelper;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.admore.util.Analyst;
import com.minovik.common.admore.util.OnlineExtraHelper;
import com.minovik.common.admore.util.SignHelper;
import com.minovik.common.admore.util.UserLogWarp;
import com.minovik.common.admore.v2.events.AdLoadFinallyEndEvent;
import com.minovik.common.admore.v2.events.AdLoadTaskCreatedEvent;
import com.minovik.common.admore.v2.events.AdLoadedEvent;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.SPUtils;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.turbo.Turbo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TuringEngine implements EngineInterface {

    private static final String TAG = "TuringEngine";
    /**
     * Measured in seconds. getAdWithSmartStrategy multiplies it by 1000 and compares it with
     * elapsedRealtime milliseconds since the placement's startTime.
     */
    private static final int MAX_TIMEOUT = 180; //3min

    /**
     * Maps a placement id to its waterfall Ad config, filled by initWaterfallConfig. Lookups for
     * an unknown id return null, and most methods then fall back to defaults or return early.
     */
    private final ConcurrentHashMap<String, Ad> placementAdMap = new ConcurrentHashMap<>();

    /**
     * Set to true once initWaterfallConfig has stored the config list.
     */
    private boolean waterfallInitSuccess = false;
    /**
     * Context from the most recent load() call for any placement. Every AdLoadTask posted later
     * gets this one context, whichever placement it serves.
     */
    private Context currentContext;

    /**
     * Holder idiom: INSTANCE is built on the first get() call, and JVM class initialization makes
     * that creation happen once across threads.
     */
    private static class Singleton {
        private static final TuringEngine INSTANCE = new TuringEngine();
    }

    private TuringEngine() {
        EventBus.getDefault().register(this);
    }

    public static TuringEngine get() {
        return Singleton.INSTANCE;
    }

    /**
     * Starts up to createTaskNum source loads for one event. When no source can be picked and
     * nothing is pending, it chooses the next phase of a skip or pressure strategy, or ends the
     * load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadTaskCreated(AdLoadTaskCreatedEvent event) {
        // isLoading turns false in onAdLoadFinallyEnd, so retries posted 100 ms earlier or late
        // events for an ended load stop here.
        if (!PlacementHolder.getHolderById(event.placementId).isLoading) {
            AdmoreLogWarp.e(TAG, "已经结束load，后续不再触发广告load请求");
            return;
        }
        // isStillPending is set in onAdLoaded when a hit arrived while pricier sources were
        // pending. During that wait no new sources are started; only the pending ones can still
        // finish.
        if (PlacementHolder.getHolderById(event.placementId).isStillPending) {
            AdmoreLogWarp.e(TAG, "已经有一个广告hit，并且触发了高层pending等待的逻辑，后续不再触发广告load请求");
            return;
        }
        AdmoreLogWarp.d(TAG, event.toString());
        // Each pass picks at most one source. getAdWithSmartStrategy marks its pick "pending", so
        // the next pass counts it as a used slot and moves on down the list.
        for (int i = 0; i < event.createTaskNum; i++) {
            AdSource adSource = getAdWithSmartStrategy(event.placementId, event.reqId, event.reason);
            if (adSource != null) {
                // The task runs on the loader thread with the context stored by the latest load(),
                // together with this load's reqId.
                AdmoreLoaderThread.post(new AdLoadTask(event.placementId, adSource, currentContext, event.reqId));
            } else {
                AdmoreLogWarp.d(TAG, "ad source is null");
                //没有可用广告源时：仍有pending则继续等待；否则按穿山甲跳过/目标压力进入下一阶段，或直接结束
                List<AdSource> adSourceSorted = getCurrentAdSourceSorted(event.placementId);
                // While any source in the current list is still "pending", or there is no config,
                // nothing happens here and the load stays open. Otherwise the load moves to a
                // strategy's next phase below. If no strategy phase is left, it ends with a
                // "muted_end" finally-end event that carries no ad source.
                if (adSourceSorted != null && !adSourceSorted.stream().anyMatch(adSource1 -> "pending".equals(adSource1.getStatus()))
                        &&
                        PlacementHolder.getHolderById(event.placementId).isLoading
                ) {
                    // Phase one of CSJ skip found no fill. Phase two gets a fresh 180 s window and
                    // reset adapters. It is re-posted after 100 ms with the config's thread count,
                    // or 2 without a config. Setting isSkipCSJRetry first makes
                    // getCurrentAdSourceSorted return getSortedAdSourceListWithCsjLast and keeps
                    // this branch from running twice.
                    if (PlacementHolder.getHolderById(event.placementId).isSkipCSJ && !PlacementHolder.getHolderById(event.placementId).isSkipCSJRetry) {
                        AdmoreLogWarp.d(TAG, "正在执行穿山甲跳过请求，并且前置层无填充，需要开启第二阶段");
                        PlacementHolder.updateStartTime(event.placementId);//完成第一阶段，重置超时时间
                        PlacementHolder.resetAdAdapterStatus(event.placementId);//完成第一阶段，重置adapter状态
                        PlacementHolder.switchSkipCsjRetry(event.placementId, true);
                        Ad ad = placementAdMap.get(event.placementId);
                        int loadThreadNumber = ad == null ? 2 : ad.getLoadThreadNumber();
                        Utils.runOnUiThreadDelay(() -> EventBus.getDefault().post(new AdLoadTaskCreatedEvent(loadThreadNumber, event.placementId, event.reqId, "_csj_skip_pressure")), 100L);
                    } else if (PlacementHolder.getHolderById(event.placementId).isTargetPressure && !PlacementHolder.getHolderById(event.placementId).isTargetPressureRetry) {
                        List<AdSource> sortedAdSourceList = getCurrentAdSourceSorted(event.placementId);
                        if (sortedAdSourceList != null) {
                            // Cost is the lowest price among CSJ sources already tried (status
                            // neither "init" nor "used"). For example, CSJ at 300 "miss", 200
                            // "failed" and 100 "init" gives 200.
                            double minCpmPrice = sortedAdSourceList.stream()
                                    .filter(new Predicate<AdSource>() {
                                        @Override
                                        public boolean test(AdSource adSource) {
                                            return adSource.getNetworkType() == AdnType.CSJ && !adSource.getStatus().equals("init") && !adSource.getStatus().equals("used");
                                        }
                                    })
                                    .mapToDouble(new ToDoubleFunction<AdSource>() {
                                        @Override
                                        public double applyAsDouble(AdSource adSource) {
                                            return adSource.getPrice();
                                        }
                                    }).min().orElse(0.0);
                            // Zero means no CSJ source was tried, or all tried ones are priced 0,
                            // so no pressure_request event is sent.
                            if (minCpmPrice > 0) {
                                AdmoreLogWarp.d(TAG, "上报穿山甲压力请求成本 " + minCpmPrice);
                                EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                                        .setEventType("pressure_request")
                                        .putExtraPair("pressure_cost", minCpmPrice)
                                        .build());
                            }
                        }
                        PlacementHolder.updateStartTime(event.placementId);//完成第一阶段，重置超时时间
                        PlacementHolder.resetAdAdapterStatus(event.placementId);//完成第一阶段，重置adapter状态
                        // Counter set in load() from targetPressureRetryLength, or 1 if that is 0.
                        // With 1 left: the first no-fill lowers it to 0 and retries with reason
                        // "_target_pressure_1". The next no-fill sees 0, sets
                        // isTargetPressureRetry, and the list becomes the plain sorted one with
                        // reason "_target_pressure_last".
                        int pressureRetry = PlacementHolder.getHolderById(event.placementId).targetPressureRetryTimeLeft;
                        String reason = "";
                        if (pressureRetry <= 0) {
                            AdmoreLogWarp.d(TAG, "正在执行压力目标请求，并且所有前置层均无填充，需要开启第二阶段");
                            PlacementHolder.switchTargetPressureRetry(event.placementId, true);
                            reason = "_target_pressure_last";
                        } else {
                            AdmoreLogWarp.d(TAG, "正在执行压力目标请求，并且前置层无填充，需要重试前置层 " + pressureRetry);
                            PlacementHolder.updateTargetPressureRetryTimeLeft(event.placementId, pressureRetry - 1);
                            reason = "_target_pressure_" + pressureRetry;
                        }
                        // The new event restarts this handler with the thread count, or 2 without
                        // a config. The reason string is only used in the status log of
                        // getAdWithSmartStrategy.
                        Ad ad = placementAdMap.get(event.placementId);
                        int loadThreadNumber = ad == null ? 2 : ad.getLoadThreadNumber();
                        final String finalReason = reason;
                        Utils.runOnUiThreadDelay(() -> EventBus.getDefault().post(new AdLoadTaskCreatedEvent(loadThreadNumber, event.placementId, event.reqId, finalReason)), 100L);
                    } else {
                        //直接结束
                        EventBus.getDefault().post(new AdLoadFinallyEndEvent(event.placementId, null, event.reqId, "muted_end"));
                    }
                }
            }
        }
    }

    /**
     * Handles one source's successful load. It ends the placement's load at once, or starts or
     * restarts a 2 s wait when pricier sources are still pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoaded(AdLoadedEvent event) {
        AdmoreLogWarp.d(TAG, event.toString());
        // A load that arrives after the end only produces a load_completion report, with the
        // milliseconds since loadEndTime, when that time was recorded.
        if (!PlacementHolder.getHolderById(event.placementId).isLoading) {
            AdmoreLogWarp.e(TAG, "已经结束load，后续不再触发广告Ad Loaded事件");
            if (PlacementHolder.getHolderById(event.placementId).loadEndTime != 0) {
                EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                        .setEventType("load_completion")//流程事件最终完成事件
                        .putExtraPair("status", "post_loaded")
                        .putExtraPair("time_interval_ms", SystemClock.elapsedRealtime() - PlacementHolder.getHolderById(event.placementId).loadEndTime)
                        .build());
            }
            return;
        }

        // Rewritten on every hit while loading, so loadEndTime holds the time of the last hit
        // before the end. load() resets it to 0.
        PlacementHolder.updateLoadEndTime(event.placementId, SystemClock.elapsedRealtime());

        // True when a source priced above this hit is still "pending". For example, a hit at 100
        // with a 300 source pending means waiting.
        boolean higherPricePending = false;
        if (event.adSource != null) {
            Ad ad = placementAdMap.get(event.placementId);
            if (ad != null) {
                higherPricePending = ad.getSortedAdSourceListByPrice().stream().anyMatch(adSource -> adSource.getPrice() > event.adSource.getPrice()
                        && adSource.getStatus().equals("pending"));
            }
        }

        // Cancels any delayed end posted with this reqId, so each new hit restarts the wait. A hit
        // at 100 at t=0 schedules the end for 2 s. A hit at 300 at 1.5 s cancels it, then ends at
        // once or schedules a new end at 3.5 s.
        Utils.removeUiThreadCallbacksWithToken(event.reqId);

        // Price of the first hit that started the wait; 0 means no wait has started during this
        // load.
        double stillPendingInitEcpm = PlacementHolder.getHolderById(event.placementId).stillPendingInitEcpm;

        if (higherPricePending) {
            // Only the first waiting hit records its price and sets isStillPending. Later hits
            // keep that base, so the gain below is always measured against the first one.
            if (stillPendingInitEcpm == 0) {
                PlacementHolder.switchStillPending(event.placementId, true);
                PlacementHolder.updateStillPendingInitEcpm(event.placementId, event.adSource.getPrice());
            }
            AdmoreLogWarp.d(TAG, "高层还有pending状态的高价广告，需要延迟2s触发结束事件");
            Utils.runOnUiThreadDelay(() -> EventBus.getDefault().post(new AdLoadFinallyEndEvent(event.placementId, event.adSource, event.reqId, "delay_load_end")), event.reqId, 2000L);
        } else {
            AdmoreLogWarp.d(TAG, "高层已经clear，直接触发load结束");
            EventBus.getDefault().post(new AdLoadFinallyEndEvent(event.placementId, event.adSource, event.reqId, "load_end"));
        }

        // Reports what the wait earned. Base 100 and a later hit at 300 give an interval of 200; a
        // hit not above the base reports nothing.
        if (stillPendingInitEcpm != 0 && event.adSource.getPrice() > stillPendingInitEcpm) {
            //等待还是有收益的
            AdmoreLogWarp.d(TAG, "等待逻辑有收益，收益是 " + (event.adSource.getPrice() - stillPendingInitEcpm));
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("wait_2s_still_pending")//改进等待时间相关的自定义事件
                    .putExtraPair("interval", event.adSource.getPrice() - stillPendingInitEcpm)
                    .putExtraPair("stillPendingInitEcpm", stillPendingInitEcpm)
                    .putExtraPair("pending_ecpm", event.adSource.getPrice())
                    .build());
        }
    }

    /**
     * Ends a placement's load once. It tells the listener, runs Analyst.compute on the current
     * list, and clears the loading flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadFinallyEnd(AdLoadFinallyEndEvent event) {
        AdmoreLogWarp.d(TAG, event.toString());
        Ad ad = placementAdMap.get(event.placementId);
        // The loading check drops duplicate ends, such as a 2 s delayed end arriving after an
        // immediate one, because the first end clears the flag.
        if (!PlacementHolder.getHolderById(event.placementId).isLoading) {
            AdmoreLogWarp.e(TAG, "已经结束load，后续不再触发广告load end事件");
            return;
        }
        if (PlacementHolder.getHolderById(event.placementId).adListener != null) {
            // With no ad ready, rewarded and interstitial listeners hear of the failure instead.
            boolean loaded = isAdReady(event.placementId);
            // Whether there is an ad comes from isAdReady over all adapters, not from
            // event.adSource. The failure branches are checked first; native and banner listeners
            // only ever get the loaded callback, even with no ready adapter.
            if (!loaded && PlacementHolder.getHolderById(event.placementId).adListener instanceof AMRewardVideoListener) {
                ((AMRewardVideoListener) PlacementHolder.getHolderById(event.placementId).adListener).onRewardedVideoAdFailed(new AdError("", "", "-1", "no ad loaded"));
            } else if (!loaded && PlacementHolder.getHolderById(event.placementId).adListener instanceof AMInterstitialListener) {
                ((AMInterstitialListener) PlacementHolder.getHolderById(event.placementId).adListener).onInterstitialAdLoadFail(new AdError("", "", "-1", "no ad loaded"));
            } else if (PlacementHolder.getHolderById(event.placementId).adListener instanceof AMRewardVideoListener) {
                ((AMRewardVideoListener) PlacementHolder.getHolderById(event.placementId).adListener).onRewardedVideoAdLoaded();
            } else if (PlacementHolder.getHolderById(event.placementId).adListener instanceof AMInterstitialListener) {
                ((AMInterstitialListener) PlacementHolder.getHolderById(event.placementId).adListener).onInterstitialAdLoaded();
            } else if (PlacementHolder.getHolderById(event.placementId).adListener instanceof AMNativeListener) {
                ((AMNativeListener) PlacementHolder.getHolderById(event.placementId).adListener).onNativeAdLoaded();
            } else if (PlacementHolder.getHolderById(event.placementId).adListener instanceof AMBannerListener) {
                ((AMBannerListener) PlacementHolder.getHolderById(event.placementId).adListener).onBannerAdLoaded();
            }
        }
        AdmoreLogWarp.d(TAG, "load end compute");
        // Runs before the loading flag is cleared, with the list for whatever strategy mode is
        // still active for this placement.
        Analyst.compute(ad, event.reqId, getCurrentAdSourceSorted(event.placementId), event.placementId);
        // Clearing this blocks all further task, loaded and end events for the placement until the
        // next load() sets it again.
        PlacementHolder.updateLoadingStatus(event.placementId, false);
    }

    @Override
    public void initWaterfallConfig(List<Ad> waterfallAdList) {
        for (Ad ad : waterfallAdList) {
            placementAdMap.put(ad.getPlacementId(), ad);
        }
        AdBeanHelper.initPlacementAdMap(placementAdMap);
        waterfallInitSuccess = true;
    }

    /**
     * Chooses the source order for the placement's current mode. Each retry flag is checked before
     * its first-phase flag so phase two wins, and target pressure is checked before CSJ skip.
     * Thresholds come from prices that bidding saved as strings, defaulting to "0".
     */
    private List<AdSource> getCurrentAdSourceSorted(String placementId) {
        Ad ad = placementAdMap.get(placementId);
        if (ad == null) {
            AdmoreLogWarp.e(TAG, "ad is null ");
            return null;
        } else {
            return PlacementHolder.getHolderById(placementId).isTargetPressureRetry ? ad.getSortedAdSourceList()
                    : PlacementHolder.getHolderById(placementId).isTargetPressure ? ad.getSortedAdSourceListTargetPressure(Double.valueOf(SPUtils.getString(placementId + "_pressure_ecpm", "0")))
                    : PlacementHolder.getHolderById(placementId).isSkipCSJRetry ? ad.getSortedAdSourceListWithCsjLast()
                    : PlacementHolder.getHolderById(placementId).isSkipCSJ ? ad.getSortedAdSourceListBySkip(Double.valueOf(SPUtils.getString(placementId + "_csj_skip_ecpm", "0")))
                    : ad.getSortedAdSourceList();
        }
    }

    /**
     * Returns the next source to load and marks it "pending", or returns null. Sources are scanned
     * in the current mode's order, and a pick is only made while fewer sources than
     * loadThreadNumber are hit, pending or survival_hit.
     */
    public AdSource getAdWithSmartStrategy(String adUnitId, String reqId, String reason) {
        long startTime = PlacementHolder.getHolderById(adUnitId).startTime;
        Ad ad = placementAdMap.get(adUnitId);
        if (ad == null) {
            AdmoreLogWarp.e(TAG, "ad is null ");
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("admore_load_error")
                    .putExtraPair("msg", "ad is null")
                    .build());
            return null;
        }
        // Timeout test: start 10000 ms, now 200000 ms gives 190000 < 200000, so past 180 s no more
        // sources are picked for this load.
        if (startTime + MAX_TIMEOUT * 1000L < SystemClock.elapsedRealtime()) {
            AdmoreLogWarp.e(TAG, "180s timeout ");
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("admore_load_timeout")
                    .putExtraPair("time", SystemClock.elapsedRealtime() - startTime)
                    .build());
            return null;
        }
        List<AdSource> sortedAdSourceList = getCurrentAdSourceSorted(adUnitId);
        if (Utils.isListEmpty(sortedAdSourceList)) {
            AdmoreLogWarp.e(TAG, "ad source list is empty");
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("admore_load_error")
                    .putExtraPair("msg", "ad source list is empty")
                    .build());
            return null;
        }
        // Maximum number of sources that may be in "hit", "pending" or "survival_hit" at once when
        // a new one is picked.
        int loadThreadNumber = ad.getLoadThreadNumber();

        AdSource chosen = null;

        boolean pendingCsj = false;
        int loading = 0;
        int hit = 0;
        int survivalHit = 0;
        int pendingCsjNum = 0;

        // Counters grow only over sources earlier in the list, so the slot and CSJ checks at a
        // candidate see only the higher-priority sources ahead of it.
        for (AdSource adSource : sortedAdSourceList) {
            String status = adSource.getStatus();
            int adnType = adSource.getNetworkType();
            // pendingCsj turns true once any CSJ source ahead, or the current one, has been tried
            // (status neither "init" nor "used").
            if (adnType == AdnType.CSJ) {
                if (!status.equals("init") && !status.equals("used")) {
                    pendingCsj = true;
                }
            }
            if (status.equals("hit")) {
                hit++;
            }
            if (status.equals("survival_hit")) {
                survivalHit++;
            }
            if (status.equals("pending")) {
                loading++;
                if (adnType == AdnType.CSJ) {
                    pendingCsjNum++;
                }
            }
            // Sources already finished, failed or in flight are never picked again; sources with
            // other statuses, such as "init", can be.
            if (status.equals("failed") || status.equals("miss") || status.equals("timeout") || status.equals("hit") || status.equals("survival_hit") || status.equals("pending")) {
                continue;
            }
            if (AMSDK.isLogDebug()) {
                // In debug logging mode, a debug network type of 0 to 3 limits picks to sources of
                // that type; any other value applies no filter.
                int debugAdType = AMSDK.getDebugAdnType();
                //调试模式下只允许选择指定adn的广告
                if ((debugAdType == 0 || debugAdType == 1 || debugAdType == 2 || debugAdType == 3) && adnType != debugAdType) {
                    continue;
                }
            }
            AdmoreLogWarp.d(TAG, "number " + loadThreadNumber + " " + hit + " " + loading + " " + survivalHit + " " + pendingCsjNum);
            // Slot test. With loadThreadNumber 2, one hit and one pending ahead, 2 > 2 fails and
            // this candidate is passed over.
            if (loadThreadNumber > hit + loading + survivalHit) {
                // A CSJ candidate is taken only if a CSJ source was already tried or nothing ahead
                // is pending. Otherwise the method returns null and schedules one "_chunk" task
                // 100 ms later to try again. For example, a pending non-CSJ first source and an
                // "init" CSJ second source cause that wait.
                if (adnType != AdnType.CSJ || pendingCsj || loading == 0) {
                    chosen = adSource;
                    adSource.setStatus("pending");
                    AdmoreLogWarp.d(TAG, "请求" + chosen.getNetworkName() + "广告");
                    break;
                } else {
                    AdmoreLogWarp.d(TAG, "CSJ 此时高层区还在pending，还不能加载任何请求，需要等待");
                    Utils.runOnUiThreadDelay(() -> EventBus.getDefault().post(new AdLoadTaskCreatedEvent(1, adUnitId, reqId, "_chunk")), 100L);
                    break;
                }
            }
        }

        // From here on the code only logs: it counts each status and builds one status line; the
        // choice made above is not changed.
        StringBuilder sb = new StringBuilder("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%_");

        int pending = 0;
        int init = 0;
        int failed = 0;
        int timeout = 0;
        int miss = 0;
        int hitTemp = 0;
        int used = 0;
        int survivalHitTemp = 0;
        int diggingHitTemp = 0;
        for (AdSource adSource : sortedAdSourceList) {
            sb.append(adSource.getStatus()).append("_");
            switch (adSource.getStatus()) {
                case "pending":
                    pending++;
                    break;
                case "init":
                    init++;
                    break;
                case "failed":
                    failed++;
                    break;
                case "timeout":
                    timeout++;
                    break;
                case "miss":
                    miss++;
                    break;
                case "hit":
                    hitTemp++;
                    break;
                case "used":
                    used++;
                    break;
                case "survival_hit":
                    survivalHitTemp++;
                    break;
                case "digging_hit":
                    diggingHitTemp++;
                    break;
            }
        }
        AdmoreLogWarp.d(TAG, "status: " + sb.toString());
        AdmoreLogWarp.d(TAG, "loading: " + PlacementHolder.getHolderById(adUnitId).isLoading + " skipping: " + PlacementHolder.getHolderById(adUnitId).isSkipCSJ);
        AdmoreLogWarp.d(TAG, "waterfall status pending: " + pending
                + ", init: " + init + ", failed: " + failed + ", timeout: " + timeout + ", miss: " + miss
                + ", hit: " + hitTemp + ", used: " + used + ", survival hit: " + survivalHitTemp + ", digging: " + diggingHitTemp + ", reason: " + reason);
        return chosen;
    }

    /**
     * Starts a fresh load. It resets this placement's holder state, decides the strategy mode,
     * reports a "request" event, sets loading, and posts the first task event.
     */
    @Override
    public void load(Context context, AdListener adListener, String adUnitId) {
        // The listener is stored per placement and called later by onAdLoadFinallyEnd.
        PlacementHolder.updateListener(adUnitId, adListener);
        // Shared by all placements; a load for another placement replaces it for every later
        // AdLoadTask.
        currentContext = context;
        // New id for each load. It tags reports and is the token used to cancel delayed end events
        // in onAdLoaded.
        String reqId = Utils.randomString();
        AdmoreLogWarp.d(TAG, "load current req id is " + reqId);
        // These resets must come before the first task event, or a leftover isStillPending or
        // stillPendingInitEcpm from the last load would block or skew this one.
        PlacementHolder.updateStartTime(adUnitId);
        PlacementHolder.updateReqId(adUnitId, reqId);
        PlacementHolder.resetAdAdapterStatus(adUnitId);
        PlacementHolder.updateLoadEndTime(adUnitId, 0L);
        PlacementHolder.updateStillPendingInitEcpm(adUnitId, 0D);
        PlacementHolder.switchStillPending(adUnitId, false);

        Ad ad = placementAdMap.get(adUnitId);
        // The skip and pressure modes are only looked at when both the SDK switch and the
        // placement's online switch allow them; otherwise the previous flag values in the holder
        // are left as they were.
        if (AMSDK.isProxyEnabled() && OnlineExtraHelper.isProxyEnabled(ad)) {
            int csjSkipTimes = 0;
            int targetPressureTimes = 0;
            if (AMSDK.isSkipEnabled() && OnlineExtraHelper.isCsjSkipEnabled(ad)) {
                // Counter armed by bidding; negative values clamp to 0. Each load with a count
                // above 0 turns the mode on and uses one. If bidding stored 4, the next four loads
                // run in skip mode and the fifth does not.
                csjSkipTimes = Math.max(SPUtils.getInt(adUnitId + "_csj_skip_times", 0), 0);
                PlacementHolder.switchSkipCsj(adUnitId, csjSkipTimes > 0);
                if (PlacementHolder.getHolderById(adUnitId).isSkipCSJ) {
                    SPUtils.putInt(adUnitId + "_csj_skip_times", --csjSkipTimes);
                }
                // Each load starts in phase one of the strategy; phase two is entered only from
                // onAdLoadTaskCreated.
                PlacementHolder.switchSkipCsjRetry(adUnitId, false);
            } else {
                AdmoreLogWarp.d(TAG, "未开启穿山甲跳过策略");
            }
            if (AMSDK.isTargetPressureEnabled() && OnlineExtraHelper.isTargetPressureEnabled(ad)) {
                targetPressureTimes = Math.max(SPUtils.getInt(adUnitId + "_pressure_times", 0), 0);
                PlacementHolder.switchTargetPressure(adUnitId, targetPressureTimes > 0);
                if (PlacementHolder.getHolderById(adUnitId).isTargetPressure) {
                    SPUtils.putInt(adUnitId + "_pressure_times", --targetPressureTimes);
                }
                PlacementHolder.switchTargetPressureRetry(adUnitId, false);
                // Pressure retries come from targetPressureRetryLength, falling back to 1 when it
                // is 0 or there is no config.
                PlacementHolder.updateTargetPressureRetryTimeLeft(adUnitId, ad != null ? (ad.getAdExtra().targetPressureRetryLength == 0 ? 1 : ad.getAdExtra().targetPressureRetryLength) : 1);
            } else {
                AdmoreLogWarp.d(TAG, "未开启目标压力请求策略");
            }
            AdmoreLogWarp.d(TAG, "csjSkipTimesLeft " + csjSkipTimes + " targetPressureTimesLeft " + targetPressureTimes);
        } else {
            AdmoreLogWarp.d(TAG, "未开启 跳过 + 压力 策略");
        }

        EventReporter.get().report(new Event.EventBody.Builder()
                .setPlacementId(adUnitId)
                .setEventType("request")
                .setSummaryReport()
                .setReqId(reqId)
                .putExtraPair("is_skip_csj_pressure", PlacementHolder.getHolderById(adUnitId).isSkipCSJ)
                .putExtraPair("is_target_pressure", PlacementHolder.getHolderById(adUnitId).isTargetPressure)
                .setAdStyle(0)
                .build());

        // bidding zeroes one counter whenever it arms the other, so both flags being on is flagged
        // as an error. Both counters and thresholds are cleared and this load runs in plain mode.
        if (PlacementHolder.getHolderById(adUnitId).isSkipCSJ && PlacementHolder.getHolderById(adUnitId).isTargetPressure) {
            SPUtils.putInt(adUnitId + "_csj_skip_times", 0);
            SPUtils.putString(adUnitId + "_csj_skip_ecpm", "0");
            SPUtils.putInt(adUnitId + "_pressure_times", 0);
            SPUtils.putString(adUnitId + "_pressure_ecpm", "0");
            PlacementHolder.switchTargetPressure(adUnitId, false);
            PlacementHolder.switchSkipCsj(adUnitId, false);
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("pressure_request_error")
                    .putExtraPair("msg", "两个同时为true，不正常")
                    .build());
        }

        // Falls back to 2 parallel loads when the placement has no config.
        int loadThreadNumber = ad == null ? 2 : ad.getLoadThreadNumber();
        // The list is used only for the log below. The loading flag is set before the first event
        // is posted, because onAdLoadTaskCreated drops events while loading is false.
        List<AdSource> sortedAdSourceList = getCurrentAdSourceSorted(adUnitId);
        AdmoreLogWarp.json(TAG, GsonHelper.get().toJsonString(sortedAdSourceList));

        //初始化loading状态
        PlacementHolder.updateLoadingStatus(adUnitId, true);
        //获取最优先待load的广告源，触发task
        EventBus.getDefault().post(new AdLoadTaskCreatedEvent(loadThreadNumber, adUnitId, reqId, "_load"));
    }

    /**
     * True only when the holder flag is set and some source in the unsorted list is "pending". An
     * unknown placement, or a load that has already ended, gives false.
     */
    @Override
    public boolean isAdLoading(String adUnitId) {
        AdmoreLogWarp.d(TAG, "is ad Loading " + adUnitId);
        boolean reallyLoading = false;
        Ad ad = placementAdMap.get(adUnitId);
        if (ad != null) {
            reallyLoading = ad.getAdSourceList().stream().anyMatch(adSource -> adSource.getStatus().equals("pending"));
        }
        boolean pretendLoading = PlacementHolder.getHolderById(adUnitId).isLoading;
        return pretendLoading && reallyLoading;
    }

    @Override
    public boolean isAdReady(String adUnitId) {
        CopyOnWriteArrayList<AMBaseAdAdapter> adapterList = PlacementHolder.getHolderById(adUnitId).adapterList;
        if (adapterList != null) {
            for (AMBaseAdAdapter adAdapter : adapterList) {
                if (adAdapter.isAdReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isAdExpired(String adUnitId) {
        CopyOnWriteArrayList<AMBaseAdAdapter> adapterList = PlacementHolder.getHolderById(adUnitId).adapterList;
        if (adapterList != null) {
            for (AMBaseAdAdapter adAdapter : adapterList) {
                if (!adAdapter.isExpired()) {
                    return false;
                }
            }
        }
        return true;
    }

    //展示前bidding
    private AMBaseAdAdapter bidding(String adUnitId) {
        // Picks the ready adapter with the highest eCPM, breaking ties by network order. It
        // records the winning network's price run, may swap in the priciest ready CSJ adapter for
        // reward or interstitial, re-arms the skip or pressure counters, and removes the winner
        // from the list so a later show cannot reuse it.
        AMBaseAdAdapter winAdapter = null;
        CopyOnWriteArrayList<AMBaseAdAdapter> adapterList = PlacementHolder.getHolderById(adUnitId).adapterList;
        AdSource mostExpensiveCsjAdSource = null;
        AMBaseAdAdapter mostExpensiveCsjAdapter = null;
        if (adapterList != null) {
            Ad ad = placementAdMap.get(adUnitId);
            if (ad != null) {
                // Compared by identity below, to find the adapter that holds this exact AdSource
                // object.
                mostExpensiveCsjAdSource = ad.getMostExpensiveCsjAdSource();
            }
            AdmoreLogWarp.d(TAG, "================= print competitors info =================");
            int winPlatform = -1;
            double ecpm = 0;
            // Network types in tie-break order: a lower index wins when eCPMs are equal. The
            // config's order is used when present, otherwise the Constant default.
            List<Integer> bidOrder = ad != null ? ad.getAdExtra().sameLayerBidOrder : Constant.SAME_LAYER_BID_ORDER;
            AdmoreLogWarp.d(TAG, "广告平台优先级列表为");
            AdmoreLogWarp.json(TAG, GsonHelper.get().toJsonString(bidOrder));
            for (AMBaseAdAdapter adAdapter : adapterList) {
                AdmoreLogWarp.d(TAG, "================= competitor ================= " + adAdapter.isAdReady() + " " + adAdapter.isExpired());
                adAdapter.printInfo();

                if (adAdapter.isAdReady()) {
                    AdSource adSource = adAdapter.getAdSource();
                    //取ecpm最高的，如果ecpm最高就出现了多个，取bidOrder里最前面的那个厂商
                    int priority1 = bidOrder.indexOf(adSource.getNetworkType());
                    // With no winner yet, priority2 is Integer.MAX_VALUE, so the first ready
                    // adapter wins even when its eCPM is 0.
                    int priority2 = (winPlatform == -1) ? Integer.MAX_VALUE : bidOrder.indexOf(winPlatform);
                    AdmoreLogWarp.d(TAG, "priority :" + priority1 + " " + priority2);
                    // Example: A at 200 of type X and B at 200 of type Y with order [Y, X]. B wins
                    // the tie with index 0 against 1. A type missing from the order gets index -1
                    // and wins ties.
                    if ((ecpm < adAdapter.getECPM()) || (ecpm == adAdapter.getECPM() && priority1 < priority2)) {
                        ecpm = adAdapter.getECPM();
                        winPlatform = adSource.getNetworkType();
                        AdmoreLogWarp.d(TAG, "ecpm is " + ecpm + " win platform is " + winPlatform);
                        winAdapter = adAdapter;
                    }
                    if (mostExpensiveCsjAdSource == adSource) {
                        mostExpensiveCsjAdapter = adAdapter;
                    }
                }
            }
        }
        if (winAdapter != null) {
            AdSource trueWinnerAdSource = winAdapter.getAdSource();
            if (trueWinnerAdSource != null) {
                int adn = trueWinnerAdSource.getNetworkType();
                // Tracks a run of wins by one network in prefs. A repeat win appends ":price", so
                // "100.0:120.0" becomes "100.0:120.0:150.0". When the network changes, the stored
                // run is reported with its size and average, then restarted with the new price.
                int lastAdn = SPUtils.getInt(adUnitId + "_win_adn_type", -1);
                String ecpms = SPUtils.getString(adUnitId + "_win_adn_ecpms", "");
                AdmoreLogWarp.d(TAG, "winAdn ecpms " + ecpms);
                if (adn == lastAdn) {
                    AdmoreLogWarp.d(TAG, "相同adn，ecpms list ++ " + adn + " " + trueWinnerAdSource.getPrice());
                    SPUtils.putString(adUnitId + "_win_adn_ecpms", ecpms + ":" + trueWinnerAdSource.getPrice());
                } else {
                    AdmoreLogWarp.d(TAG, "不同adn，current adn " + adn + " saved adn " + lastAdn);
                    SPUtils.putInt(adUnitId + "_win_adn_type", adn);
                    SPUtils.putString(adUnitId + "_win_adn_ecpms", trueWinnerAdSource.getPrice() + "");
                    if (!TextUtils.isEmpty(ecpms)) {
                        List<String> list = Arrays.stream(ecpms.split(":")).filter(new Predicate<String>() {
                            @Override
                            public boolean test(String s) {
                                return !TextUtils.isEmpty(s);
                            }
                        }).collect(Collectors.toList());
                        if (list.size() > 0) {
                            double average = -1d;
                            try {
                                // If a stored entry does not parse, the exception is printed and
                                // the reported average stays -1.
                                average = list.stream().mapToDouble(Double::parseDouble).average().orElse(0d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AdmoreLogWarp.d(TAG, "上报请求包：adn " + lastAdn + " ecpm list " + list + " avg " + average);
                            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                                    .setEventType("ad_request_bundle")
                                    .putExtraPair("adnType", lastAdn)
                                    .putExtraPair("ecpms", list)
                                    .putExtraPair("bundle_size", list.size())
                                    .putExtraPair("avg_ecpm", average)
                                    .build());
                        }
                    }
                }

                boolean forceShow = false;
                AdSource reallyWinAdSource = trueWinnerAdSource;

                // Force show is only considered when the priciest CSJ source has a ready adapter
                // and is not already the winner.
                if (mostExpensiveCsjAdapter != null && mostExpensiveCsjAdSource != null && mostExpensiveCsjAdSource != trueWinnerAdSource) {
                    int adStyleType = AdBeanHelper.getAdStyleTypeByPlacementId(adUnitId);

                    // Thresholds are 450 for reward and 250 for interstitial. For example, a
                    // reward placement with the top CSJ source ready at 500 and another network
                    // winning at 600 shows the CSJ ad.
                    if ((adStyleType == AdStyleType.REWARD && mostExpensiveCsjAdSource.getPrice() >= 450) || (adStyleType == AdStyleType.INTERSTITIAL && mostExpensiveCsjAdSource.getPrice() >= 250)) {
                        AdmoreLogWarp.d(TAG, "穿山甲头层有填充，并且获胜的adapter不是穿山甲头层，说明上面有更高级别的非穿山甲的填充，在激励视频的场景下，需要强制展示穿山甲头层");
                        reallyWinAdSource = mostExpensiveCsjAdSource;
                        forceShow = true;
                        EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                                .setEventType("csj_prime_ad_source_force_show")
                                .putExtraPair("really_win_ad_name", trueWinnerAdSource.getNetworkName())
                                .putExtraPair("really_win_ad_price", trueWinnerAdSource.getPrice())
                                .putExtraPair("most_expensive_csj_ad_price", mostExpensiveCsjAdSource.getPrice())
                                .build());
                    } else {
                        // Reward or interstitial placements whose top CSJ price is below the
                        // threshold keep the real winner and report a force-show error event;
                        // other ad styles just continue.
                        if (adStyleType == AdStyleType.REWARD || adStyleType == AdStyleType.INTERSTITIAL) {
                            reallyWinAdSource = trueWinnerAdSource;
                            forceShow = false;
                            AdmoreLogWarp.d(TAG, "走正常bidding，不强制展示穿山甲头层，因为顶层穿山甲异常");
                            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                                    .setEventType("csj_prime_ad_source_force_show_error")
                                    .putExtraPair("really_win_ad_name", trueWinnerAdSource.getNetworkName())
                                    .putExtraPair("really_win_ad_price", trueWinnerAdSource.getPrice())
                                    .putExtraPair("most_expensive_csj_ad_price", mostExpensiveCsjAdSource.getPrice())
                                    .build());
                        } else {
                            AdmoreLogWarp.d(TAG, "其他类型广告位，走正常bidding");
                        }
                    }
                } else {
                    forceShow = false;
                    AdmoreLogWarp.d(TAG, "正常bidding");
                }

                Ad ad = placementAdMap.get(adUnitId);
                //同层已有填充，充分竞争
                boolean withinLayer = false;
                // Strategy counters are only updated when the ad is not force-shown and both proxy
                // switches are on. They use the price of the ad actually shown.
                if (!forceShow && AMSDK.isProxyEnabled() && OnlineExtraHelper.isProxyEnabled(ad)) {
                    double ecpm = reallyWinAdSource.getPrice();
                    boolean isCsj = reallyWinAdSource.getNetworkType() == AdnType.CSJ;
                    // A CSJ win arms target pressure for the next length loads (default 4) at this
                    // price and zeroes the skip counter. It does so only when this load ran in
                    // neither mode.
                    if (isCsj) {
                        if (!AMSDK.isTargetPressureEnabled() || !OnlineExtraHelper.isTargetPressureEnabled(ad)) {
                            AdmoreLogWarp.d(TAG, "未开启压力目标请求策略 " + AMSDK.isTargetPressureEnabled() + " " + OnlineExtraHelper.isTargetPressureEnabled(ad));
                        } else {
                            if (!PlacementHolder.getHolderById(adUnitId).isTargetPressure &&
                                    !PlacementHolder.getHolderById(adUnitId).isSkipCSJ) {
                                int length = ad != null ? (ad.getAdExtra().targetPressureLength == 0 ? 4 : ad.getAdExtra().targetPressureLength) : 4;
                                AdmoreLogWarp.d(TAG, "以后最多" + length + "次请求需要执行压力目标请求");
                                SPUtils.putInt(adUnitId + "_pressure_times", length);
                                SPUtils.putInt(adUnitId + "_csj_skip_times", 0);
                                SPUtils.putString(adUnitId + "_pressure_ecpm", String.valueOf(ecpm));
                            }
                        }
                    } else {
                        if (!AMSDK.isSkipEnabled() || !OnlineExtraHelper.isCsjSkipEnabled(ad)) {
                            AdmoreLogWarp.d(TAG, "未开启穿山甲跳过策略 " + AMSDK.isSkipEnabled() + " " + OnlineExtraHelper.isCsjSkipEnabled(ad));
                        } else {
                            // After a skip-mode load won by another network, the loss is the saved
                            // skip price minus this price. Saved 500, winner 380, safety 100 gives
                            // 120 ≥ 100, so skipping stops. A loss of 50 lets it continue.
                            if (PlacementHolder.getHolderById(adUnitId).isSkipCSJ || PlacementHolder.getHolderById(adUnitId).isSkipCSJRetry) {
                                int safeInterval = ad != null ? (ad.getAdExtra().skipCsjSafetyDiff == 0 ? 100 : ad.getAdExtra().skipCsjSafetyDiff) : 100;
                                double ecpmDelta = Double.parseDouble(SPUtils.getString(adUnitId + "_csj_skip_ecpm", "0")) - ecpm;
                                boolean needTerminate = ecpmDelta >= safeInterval;
                                if (needTerminate) {
                                    AdmoreLogWarp.d(TAG, "跳过穿山甲成本太高，需要终止跳过逻辑 本次损失 " + ecpmDelta);
                                    SPUtils.putInt(adUnitId + "_csj_skip_times", 0);
                                    SPUtils.putString(adUnitId + "_csj_skip_ecpm", "0");
                                } else {
                                    AdmoreLogWarp.d(TAG, "跳过穿山甲下降不快，可以继续执行 本次损失 " + ecpmDelta);
                                }
                                EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                                        .setEventType("skip_csj_pressure")
                                        .putExtraPair("cost", ecpmDelta)
                                        .putExtraPair("terminated", needTerminate)
                                        .build());
                            }
                            // A CSJ source with exactly the winner's price that also hit means CSJ
                            // competed in the same layer. Then no new skip run is armed.
                            boolean anyMatch = ad.getSortedCsjAdSourceList().stream().anyMatch(adSource -> adSource.getPrice() == ecpm && (adSource.getStatus().equals("hit") || adSource.getStatus().equals("survival_hit")));
                            if (anyMatch) {
                                EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                                        .setEventType("skip_csj_pressure_same_layer")
                                        .putExtraPair("msg", "穿山甲同层有填充，充分竞争了，不再触发跳过")
                                        .putExtraPair("ecpm", ecpm)
                                        .putExtraPair("adnName", trueWinnerAdSource.getNetworkName())
                                        .build());
                                withinLayer = true;
                            } else {
                                // Otherwise a skip run of length loads (default 4) is armed at
                                // this price and the pressure counter is zeroed, but only when
                                // this load ran in neither mode.
                                if (!PlacementHolder.getHolderById(adUnitId).isSkipCSJ && !PlacementHolder.getHolderById(adUnitId).isTargetPressure) {
                                    int length = ad != null ? (ad.getAdExtra().skipCsjLength == 0 ? 4 : ad.getAdExtra().skipCsjLength) : 4;
                                    AdmoreLogWarp.d(TAG, "以后最多" + length + "次请求需要执行穿山甲跳过请求");
                                    SPUtils.putInt(adUnitId + "_csj_skip_times", length);
                                    SPUtils.putInt(adUnitId + "_pressure_times", 0);
                                    SPUtils.putString(adUnitId + "_csj_skip_ecpm", String.valueOf(ecpm));
                                }
                            }
                        }
                    }
                }

                // Every show that was not marked same-layer sends this event, including CSJ wins
                // and force shows, priced from the real winner.
                if (!withinLayer) {
                    EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                            .setEventType("skip_csj_pressure_same_layer")
                            .putExtraPair("msg", "没有充分竞争")
                            .putExtraPair("ecpm", trueWinnerAdSource.getPrice())
                            .putExtraPair("adnName", trueWinnerAdSource.getNetworkName())
                            .build());
                }

                // The swap happens after the strategy bookkeeping, so the run tracking and the
                // reports above are based on the real winner, not the forced one.
                if (forceShow) {
                    winAdapter = mostExpensiveCsjAdapter;
                }
            }
            AdmoreLogWarp.d(TAG, "================= win competitor =================");
            winAdapter.printInfo();

            // Removing the winner means a later show only sees the adapters that remain.
            adapterList.remove(winAdapter);
        } else {
            // No ready adapter: the placement's whole config is reported as JSON, and null is
            // returned.
            AdmoreLogWarp.e(TAG, "no win competitor");
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("no_win_competitor")
                    .putExtraPair("ad_source_list", GsonHelper.get().toJsonString(placementAdMap.get(adUnitId)))
                    .putExtraPair("placement_id", adUnitId)
                    .build());
        }

        return winAdapter;
    }

    @Override
    public void showInterstitialAd(Activity activity, String adUnitId, AMInterstitialListener mListener, AMEventInterface mEventInterface) {
        CustomInterstitialAdapter winAdapter = (CustomInterstitialAdapter) bidding(adUnitId);
        if (winAdapter != null) {
            AdSource winAdSource = winAdapter.getAdSource();
            // "show" is reported when the show is requested, before the adapter confirms display
            // through onInterstitialAdShow.
            EventReporter.get().report(new Event.EventBody.Builder()
                    .setPlacementId(adUnitId)
                    .setEventType("show")
                    .setPrice(winAdSource.getPrice())
                    .setAdSourceId(String.valueOf(winAdSource.getId()))
                    .setAdStyle(AdStyleType.INTERSTITIAL)
                    .build());
            winAdapter.internalShow(activity, new CustomInterstitialEventListener() {
                @Override
                public void onInterstitialAdClicked() {
                    if (mListener != null) {
                        mListener.onInterstitialAdClicked(winAdSource);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("click")
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.INTERSTITIAL)
                            .build());
                }

                @Override
                public void onInterstitialAdShow() {
                    // Marking the source "used" lets getAdWithSmartStrategy treat it as not yet
                    // tried in later loads, and getCurrentAdSourceSorted callers see it that way
                    // too.
                    winAdSource.setStatus("used");

                    if (mListener != null) {
                        mListener.onInterstitialAdShow(winAdSource);
                    }

                    // Impression count 1 is passed to Turbo with the source's network, id and
                    // price.
                    Turbo.get().ad(AdStyleType.INTERSTITIAL, winAdSource.getNetworkType(), adUnitId, String.valueOf(winAdSource.getId()), winAdSource.getPrice(), 1);
                }

                @Override
                public void onInterstitialAdClose() {
                    if (mListener != null) {
                        mListener.onInterstitialAdClose(winAdSource);
                    }
                }

                @Override
                public void onInterstitialAdVideoStart() {
                    if (mListener != null) {
                        mListener.onInterstitialAdVideoStart(winAdSource);
                    }
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    if (mListener != null) {
                        mListener.onInterstitialAdVideoEnd(winAdSource);
                    }
                }

                // Playback errors reach the caller as AdError with only code and message filled
                // in. A show_failed report follows, and in debug mode the source details go to
                // UserLogWarp.
                @Override
                public void onInterstitialAdVideoError(String code, String msg) {
                    if (mListener != null) {
                        AdError adError = new AdError("", "", code, msg);
                        mListener.onInterstitialAdVideoError(adError);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("show_failed")
                            .putExtraPair("error_code", code)
                            .putExtraPair("error_msg", msg)
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.INTERSTITIAL)
                            .build());
                    if (AMSDK.isLogDebug()) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("name", winAdSource.getName());
                        map.put("app_id", winAdSource.getAppId());
                        map.put("slot_id", winAdSource.getSlotId());
                        map.put("price", winAdSource.getPrice());
                        map.put("and_type", winAdSource.getNetworkName());
                        map.put("ad_style", AdStyleType.INTERSTITIAL);
                        map.put("error_code", code);
                        map.put("error_msg", msg);
                        UserLogWarp.info(map);
                    }
                }
            });
        } else {
            // No ready adapter: the caller hears it through the video-error callback, and a
            // generic show_failed is reported.
            if (mListener != null) {
                AdError adError = new AdError("", "", "-1", "ad adapter is null");
                mListener.onInterstitialAdVideoError(adError);
            }
            reportErrorMsg(adUnitId);
        }
    }

    @Override
    public void showRewardAd(Activity activity, String adUnitId, AMRewardVideoListener mListener, AMEventInterface mEventInterface) {
        CustomRewardVideoAdapter winAdapter = (CustomRewardVideoAdapter) bidding(adUnitId);
        if (winAdapter != null) {
            AdSource winAdSource = winAdapter.getAdSource();
            EventReporter.get().report(new Event.EventBody.Builder()
                    .setPlacementId(adUnitId)
                    .setEventType("show")
                    .setPrice(winAdSource.getPrice())
                    .setAdSourceId(String.valueOf(winAdSource.getId()))
                    .setAdStyle(AdStyleType.REWARD)
                    .build());
            winAdapter.internalShow(activity, new CustomRewardedVideoEventListener() {
                @Override
                public void onRewardedVideoAdPlayStart() {
                    // The source is marked "used" when playback starts, not when the ad closes.
                    winAdSource.setStatus("used");

                    if (mListener != null) {
                        mListener.onRewardedVideoAdPlayStart(winAdSource);
                    }

                    Turbo.get().ad(AdStyleType.REWARD, winAdSource.getNetworkType(), adUnitId, String.valueOf(winAdSource.getId()), winAdSource.getPrice(), 1);
                }

                @Override
                public void onRewardedVideoAdPlayEnd() {
                    if (mListener != null) {
                        mListener.onRewardedVideoAdPlayEnd(winAdSource);
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(String code, String msg) {
                    if (mListener != null) {
                        AdError adError = new AdError("", "", code, msg);
                        mListener.onRewardedVideoAdPlayFailed(adError, winAdSource);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("show_failed")
                            .putExtraPair("error_code", code)
                            .putExtraPair("error_msg", msg)
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.REWARD)
                            .build());
                    if (AMSDK.isLogDebug()) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("name", winAdSource.getName());
                        map.put("app_id", winAdSource.getAppId());
                        map.put("slot_id", winAdSource.getSlotId());
                        map.put("price", winAdSource.getPrice());
                        map.put("and_type", winAdSource.getNetworkName());
                        map.put("ad_style", AdStyleType.REWARD);
                        map.put("error_code", code);
                        map.put("error_msg", msg);
                        UserLogWarp.info(map);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (mListener != null) {
                        mListener.onRewardedVideoAdClosed(winAdSource);
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked() {
                    if (mListener != null) {
                        mListener.onRewardedVideoAdPlayClicked(winAdSource);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("click")
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.REWARD)
                            .build());
                }

                // Besides the listener callback, the reward is sent to the backend and reported as
                // a "reward" event.
                @Override
                public void onReward() {
                    if (mListener != null) {
                        mListener.onReward(winAdSource);
                    }
                    String currentUserId = AMSDK.getUserId();
                    String currentUserData = RewardS2SInfoHelper.get().getS2SInfoByPlacementId(adUnitId);
                    AdmoreLogWarp.d(TAG, "user id is " + currentUserId + " user data is " + currentUserData);
                    String timestamp = String.valueOf((Utils.now() / 1000));
                    // The signed text is userId, source id and placement id joined by ":". The
                    // timestamp string is Utils.now() divided by 1000 and is sent along with the
                    // sign.
                    String originKey = currentUserId + ":" + winAdSource.getId() + ":" + adUnitId;
                    String sign = SignHelper.sign(originKey, timestamp);

                    // The request runs on the networking scheduler, and the result is delivered on
                    // the main one. The response is only logged and errors are only printed, so
                    // the reward flow does not depend on it.
                    AdMoreApiRetrofit.getInstance().getApiService().stimulate(AMSDK.getAdmoreAppID(), AMSDK.getAdmoreAppKey(), currentUserId, String.valueOf(winAdSource.getId()), adUnitId, currentUserData, sign, timestamp)
                            .subscribeOn(MinovikSchedulers.NETWORKING)
                            .observeOn(MinovikSchedulers.MAIN)
                            .subscribe(stringBaseResponse -> AdmoreLogWarp.d(TAG, "reward response is " + stringBaseResponse.toString()),
                                    Throwable::printStackTrace);
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("reward")
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.REWARD)
                            .build());
                }
            });
        } else {
            // No ready adapter: the reward listener gets onRewardedVideoAdFailed, and a generic
            // show_failed is reported.
            if (mListener != null) {
                AdError adError = new AdError("", "", "-1", "ad adapter is null");
                mListener.onRewardedVideoAdFailed(adError);
            }
            reportErrorMsg(adUnitId);
        }
    }

    @Override
    public void renderNativeAd(final Activity activity, String adUnitId, AMNativeListener listener) {
        CustomNativeAdapter winAdapter = (CustomNativeAdapter) bidding(adUnitId);
        if (winAdapter != null) {
            AdSource winAdSource = winAdapter.getAdSource();
            EventReporter.get().report(new Event.EventBody.Builder()
                    .setPlacementId(adUnitId)
                    .setEventType("show")
                    .setPrice(winAdSource.getPrice())
                    .setAdSourceId(String.valueOf(winAdSource.getId()))
                    .setAdStyle(AdStyleType.NATIVE)
                    .build());
            winAdapter.internalRender(activity, new CustomNativeEventListener() {
                @Override
                public void onAdShow() {
                    winAdSource.setStatus("used");

                    if (listener != null) {
                        listener.onNativeAdShow(winAdSource);
                    }

                    Turbo.get().ad(AdStyleType.NATIVE, winAdSource.getNetworkType(), adUnitId, String.valueOf(winAdSource.getId()), winAdSource.getPrice(), 1);
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onNativeAdClicked(winAdSource);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("click")
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.NATIVE)
                            .build());
                }

                @Override
                public void onAdVideoStart() {
                    if (listener != null) {
                        listener.onNativeAdVideoStart(winAdSource);
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (listener != null) {
                        listener.onNativeAdVideoEnd(winAdSource);
                    }
                }

                @Override
                public void onAdVideoError(int errorCode, String msg) {
                    if (listener != null) {
                        AdError adError = new AdError("", "", "" + errorCode, msg);
                        listener.onNativeAdVideoError(adError);
                    }
                }

                @Override
                public void onAdVideoProgress(int progress) {
                    if (listener != null) {
                        listener.onNativeAdVideoProgress(progress);
                    }
                }

                // A render failure reaches the listener as onNativeAdVideoError, since the native
                // listener is given no separate render-fail callback here.
                @Override
                public void onRenderFail(int code, String msg) {
                    if (listener != null) {
                        AdError adError = new AdError("", "", "" + code, msg);
                        listener.onNativeAdVideoError(adError);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("show_failed")
                            .putExtraPair("error_code", code)
                            .putExtraPair("error_msg", msg)
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.NATIVE)
                            .build());
                    if (AMSDK.isLogDebug()) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("name", winAdSource.getName());
                        map.put("app_id", winAdSource.getAppId());
                        map.put("slot_id", winAdSource.getSlotId());
                        map.put("price", winAdSource.getPrice());
                        map.put("and_type", winAdSource.getNetworkName());
                        map.put("ad_style", AdStyleType.NATIVE);
                        map.put("error_code", code);
                        map.put("error_msg", msg);
                        UserLogWarp.info(map);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height, int code) {
                    if (listener != null) {
                        listener.onRenderSuccess(view, width, height, code);
                    }
                }

                @Override
                public void onDislikeRemoved() {
                    if (listener != null) {
                        listener.onDislikeRemoved();
                    }
                }

                // Close is only logged; the caller's listener hears nothing.
                @Override
                public void onAdClosed() {
                    AdmoreLogWarp.d(TAG, "native ad closed");
                }
            });
        } else {
            // No ready adapter: the listener gets onNativeAdVideoError with code "-1".
            if (listener != null) {
                AdError adError = new AdError("", "", "-1", "ad adapter is null");
                listener.onNativeAdVideoError(adError);
            }
            reportErrorMsg(adUnitId);
        }
    }

    @Override
    public void renderBannerAd(final Activity activity, String adUnitId, AMBannerListener listener) {
        CustomBannerAdapter winAdapter = (CustomBannerAdapter) bidding(adUnitId);
        if (winAdapter != null) {
            AdSource winAdSource = winAdapter.getAdSource();
            EventReporter.get().report(new Event.EventBody.Builder()
                    .setPlacementId(adUnitId)
                    .setEventType("show")
                    .setPrice(winAdSource.getPrice())
                    .setAdSourceId(String.valueOf(winAdSource.getId()))
                    .setAdStyle(AdStyleType.BANNER)
                    .build());
            winAdapter.internalRender(activity, new CustomBannerEventListener() {
                @Override
                public void onAdShow() {
                    winAdSource.setStatus("used");
                    if (listener != null) {
                        listener.onBannerAdShow(winAdSource);
                    }
                    Turbo.get().ad(AdStyleType.BANNER, winAdSource.getNetworkType(), adUnitId, String.valueOf(winAdSource.getId()), winAdSource.getPrice(), 1);
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onBannerAdClicked(winAdSource);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("click")
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.BANNER)
                            .build());
                }

                @Override
                public void onRenderSuccess(View view, float width, float height, int code) {
                    if (listener != null) {
                        listener.onRenderSuccess(view, width, height, code);
                    }
                }

                @Override
                public void onRenderFail(int code, String msg) {
                    if (listener != null) {
                        listener.onBannerRenderFail(code, msg);
                    }
                    EventReporter.get().report(new Event.EventBody.Builder()
                            .setPlacementId(adUnitId)
                            .setEventType("show_failed")
                            .putExtraPair("error_code", code)
                            .putExtraPair("error_msg", msg)
                            .setPrice(winAdSource.getPrice())
                            .setAdSourceId(String.valueOf(winAdSource.getId()))
                            .setAdStyle(AdStyleType.BANNER)
                            .build());
                }

                @Override
                public void onAdClosed() {
                    // Close is only logged here as well.
                    AdmoreLogWarp.d(TAG, "banner ad closed");
                }

                @Override
                public void onDislikeRemoved() {
                    if (listener != null) {
                        listener.onDislikeRemoved();
                    }
                }
            });
        } else {
            // No ready adapter: the listener gets onBannerRenderFail with code -1.
            if (listener != null) {
                listener.onBannerRenderFail(-1, "ad adapter is null");
            }
            reportErrorMsg(adUnitId);
        }
    }

    /**
     * Shared show_failed report for every show with no ready adapter: price 0.0, source id
     * "unknown", and the ad style looked up from the placement id.
     */
    private void reportErrorMsg(String adUnitId) {
        EventReporter.get().report(new Event.EventBody.Builder()
                .setPlacementId(adUnitId)
                .putExtraPair("error_code", "-1")
                .putExtraPair("error_msg", "ad adapter is null")
                .setEventType("show_failed")
                .setPrice(0.0)
                .setAdSourceId("unknown")
                .setAdStyle(AdBeanHelper.getAdStyleTypeByPlacementId(adUnitId))
                .build());
        if (AMSDK.isLogDebug()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ad_style", AdBeanHelper.getAdStyleTypeByPlacementId(adUnitId));
            map.put("error_code", "-1");
            map.put("error_msg", "ad adapter is null");
            UserLogWarp.info(map);
        }
    }

    @Override
    public void test(Context context, String placementId) {
        Ad ad = placementAdMap.get(placementId);
        if (ad != null)
            AdmoreLogWarp.json(TAG, GsonHelper.get().toJsonString(ad.getAdExtra()));
    }

    @Override
    public List<AdSource> getPlacementIdListByStatus(String placementId, String status) {
        Ad ad = placementAdMap.get(placementId);
        if (ad == null) {
            return new ArrayList<>();
        }
        return ad.getSortedAdSourceList().stream().filter(new Predicate<AdSource>() {
            @Override
            public boolean test(AdSource adSource) {
                return adSource.getStatus().equals(status);
            }
        }).collect(Collectors.toList());
    }

}
