/*
 * Runs one ad-loading round per placement and later chooses and shows the loaded ad. load() resets
 * the placement's AdItemHolder state, turns the SPUtils skip and pressure counters into flags for
 * the round, and posts an AdLoadTaskCreatedEvent. onAdLoadTaskCreated then starts sources chosen
 * by pickAdSource through AdTaskScheduler, retries in a new order, or posts the end event.
 * onAdLoaded either ends the round or waits 2 s for higher-priced pending sources, and
 * onAdLoadFinallyEnd calls the listener, reports and clears loading. The show methods use
 * selectBestAdapter, which takes the top-eCPM adapter, re-arms the SPUtils counters and removes
 * that adapter.
 */
package com.minovik.common.admore.placement;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdAdapter;
import com.minovik.common.admore.AdExtraDataHelper;
import com.minovik.common.admore.AdLoader;
import com.minovik.common.admore.AdTaskScheduler;
import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.api.CustomBannerAdapter;
import com.minovik.common.admore.api.CustomInterstitialAdapter;
import com.minovik.common.admore.api.CustomNativeAdapter;
import com.minovik.common.admore.api.CustomRewardVideoAdapter;
import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.admore.helper.AdCache;
import com.minovik.common.admore.helper.AdModeChecker;
import com.minovik.common.admore.helper.AdPriceAnalyzer;
import com.minovik.common.admore.helper.AdUtils;
import com.minovik.common.admore.helper.DebugLogger;
import com.minovik.common.admore.helper.SignUtils;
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
import com.minovik.common.admore.remote.ApiClient;
import com.minovik.common.admore.remote.EventReporter;
import com.minovik.common.core.api.beans.ResultResponse;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.SPUtils;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.turbo.Turbo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告加载管理器，负责管理广告加载、选择、展示等核心功能
 * 实现了单例模式和事件总线监听，统一管理所有广告相关操作
 */
public class AdLoadManager implements AdLoader {

    /**
     * 广告加载超时时间，3分钟
     */
    private static final int LOAD_TIMEOUT_SECONDS = 180;
    
    /**
     * 存储广告位置映射关系，使用ConcurrentHashMap保证线程安全
     */
    private final ConcurrentHashMap<String, Ad> adsByPlacement = new ConcurrentHashMap();
    
    /**
     * 应用上下文
     */
    private Context context;
    
    /**
     * 空字符串常量
     */
    private static final String EMPTY_STRING = "";

    /**
     * 获取空字符串常量
     * @return 空字符串
     */
    public static String getEmpty() {
        // Supplies the empty ad source ID that onAdLoadFinallyEnd reports when a round ends
        // without any source.
        return EMPTY_STRING;
    }

    /**
     * 获取广告管理器单例实例
     * @return 广告管理器实例
     */
    public static AdLoadManager getInstance() {
        // Goes through InstanceHolder, so the single instance is built by that class's
        // initialization on the first call.
        return InstanceHolder.getInstance();
    }

    /**
     * 私有构造函数，初始化时注册事件总线
     */
    private AdLoadManager() {
        // Registering is what delivers posted AdLoadTaskCreatedEvent, AdLoadedEvent and
        // AdLoadFinallyEndEvent objects to the three @Subscribe handlers below, each on the main
        // thread; this class also posts those events to itself to move a round forward.
        EventBus.getDefault().register(this);
    }

    /**
     * 静态内部类实现单例模式
     */
    public static class InstanceHolder {
        /**
         * The JVM runs this initializer once, when InstanceHolder is first used, so every
         * getInstance call sees the same object and the EventBus registration in the constructor
         * happens once.
         */
        private static final AdLoadManager INSTANCE = new AdLoadManager();

        private InstanceHolder() {}

        public static AdLoadManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取指定占位符的排序广告源列表
     * 根据不同的策略模式（普通、压力、跳过、目标压力）返回不同的排序列表
     * @param placementId 广告位ID
     * @return 排序后的广告源列表
     */
    private List<AdSource> getSortedAdSources(String placementId) {
        // Returns null when setAds has not supplied config for this placement; every caller here
        // checks for null or an empty list before using the result.
        Ad ad = adsByPlacement.get(placementId);
        if (ad == null) {
            return null;
        }
        List<AdSource> sortedAdSources;
        // The flags are tested in a fixed precedence: fullList, then targetPressure, then csjLast,
        // then skipCsj. fullList gives the same list as the default, so once a pressure series
        // switches to fullList it overrides a targetPressure flag that is still set.
        AdItemHolder.AdLoadState state = AdItemHolder.getState(placementId);
        // Both price thresholds are strings in SPUtils, written by selectBestAdapter with
        // String.valueOf(price) or reset to "0" by load and selectBestAdapter; a missing key reads
        // as "0", and non-numeric text would make parseDouble throw NumberFormatException.
        if (state.fullList) {
            // 目标压力满填充模式
            sortedAdSources = ad.getSortedAdSourceList();
        } else if (state.targetPressure) {
            // 目标压力模式
            sortedAdSources = ad.getSortedAdSourceListTargetPressure(Double.valueOf(Double.parseDouble(SPUtils.getString(placementId + "_pressure_ecpm", "0"))));
        } else if (state.csjLast) {
            // 穿山甲最后位置模式
            sortedAdSources = ad.getSortedAdSourceListWithCsjLast();
        } else if (state.skipCsj) {
            // 跳过穿山甲压力模式
            sortedAdSources = ad.getSortedAdSourceListBySkip(Double.valueOf(Double.parseDouble(SPUtils.getString(placementId + "_csj_skip_ecpm", "0"))));
        } else {
            // 默认排序模式
            sortedAdSources = ad.getSortedAdSourceList();
        }
        return sortedAdSources;
    }

    /**
     * 广告加载完成最终结束事件处理
     * 处理广告加载完成后的逻辑，包括状态更新、事件上报、价格分析等
     * @param event 广告加载完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadFinallyEnd(LoadEvents.AdLoadFinallyEndEvent event) {
        String placementId = event.placementId;
        AdItemHolder.AdLoadState state = AdItemHolder.getState(placementId);
        AdListener adListener = AdItemHolder.getState(placementId).listener;
        AdSource adSource = event.adSource;
        // isHit never changes, so the reported is_hit is true exactly when the event carried a
        // source or one was recovered below.
        boolean isHit = true;
        boolean isRecovery = false;
        // 如果没有传入广告源，则从当前命中的广告源中查找最高价广告源
        if (adSource == null) {
            // A null source comes from the muted_end post in onAdLoadTaskCreated or from a success
            // event without a source; the round's result is then taken to be the highest-priced
            // source in hit status. Example: hits priced 12 and 30 give the 30 source and
            // is_recovery true.
            List<AdSource> sortedAdSources = getSortedAdSources(placementId);
            if (sortedAdSources != null && (adSource = sortedAdSources.stream().filter(adSource2 -> AdLoadManager.isHitStatus(adSource2)).max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null)) != null) {
                isRecovery = true;
            } else {
                isRecovery = false;
            }
        }
        // ad is null when config is missing; the summary report then carries ad style -2.
        Ad ad = adsByPlacement.get(placementId);
        // This guard sits after the recovery lookup but before any callback or report, and loading
        // is cleared only at the very end, so only the first end event of a round reaches the
        // listener and any later end event for the placement stops here.
        if (!state.loading) {
            return;
        }
        // 回调广告加载成功; with no ad source, rewarded and interstitial listeners hear of the failure
        if (adListener != null) {
            // The null-source tests come first so rewarded and interstitial listeners hear "no ad
            // loaded" instead of a loaded callback; with a source present, only the listener's own
            // kind of loaded callback is called.
            if (adSource == null && adListener instanceof AMRewardVideoListener) {
                ((AMRewardVideoListener) adListener).onRewardedVideoAdFailed(new AdError("", "", "-1", "no ad loaded"));
            } else if (adSource == null && adListener instanceof AMInterstitialListener) {
                ((AMInterstitialListener) adListener).onInterstitialAdLoadFail(new AdError("", "", "-1", "no ad loaded"));
            } else if (adListener instanceof AMRewardVideoListener) {
                ((AMRewardVideoListener) adListener).onRewardedVideoAdLoaded();
            } else if (adListener instanceof AMInterstitialListener) {
                ((AMInterstitialListener) adListener).onInterstitialAdLoaded();
            } else if (adListener instanceof AMNativeListener) {
                ((AMNativeListener) adListener).onNativeAdLoaded();
            } else if (adListener instanceof AMBannerListener) {
                ((AMBannerListener) adListener).onBannerAdLoaded();
            }
        }
        // 上报广告加载汇总事件
        Event.EventBody.Builder builder = new Event.EventBody.Builder().setSummaryReport().setPlacementId(placementId).setEventType("time_cost").setValue((int) (SystemClock.elapsedRealtime() - state.requestStartTime)).setPrice(adSource != null ? adSource.getPrice().doubleValue() : 0.0d).setAdSourceId(adSource != null ? String.valueOf(adSource.getId()) : AdLoadManager.getEmpty()).setReqId(event.reqId).setAdStyle(ad != null ? ad.getType() : -2).putExtraPair("is_hit", adSource == null ? false : isHit).putExtraPair("is_recovery", isRecovery).putExtraPair("is_more_thread_mode", AMSDK.isMoreThreadMode()).putExtraPair("end_reason", event.endReason).putExtraPair("placement_id", placementId);
        // The summary value is the milliseconds since state.requestStartTime, cast to int, e.g. a
        // start of 10000 and an end of 12500 give 2500; the full config is attached only when no
        // source won, to show why the round came up empty.
        if (adSource == null) {
            builder.putExtraPair("ad_source_list", GsonHelper.get().toJsonString(adsByPlacement.get(placementId)));
        }
        EventReporter.getInstance().report(builder.build());
        // Price analysis recomputes the strategy-sorted list here, so it sees the statuses left by
        // the whole round; clearing loading afterwards is what closes the guard above to any
        // further end event for this round.
        AdPriceAnalyzer.analyzeAdPricing(ad, event.reqId, getSortedAdSources(placementId), placementId);
        // 标记加载结束
        AdItemHolder.setLoading(placementId, false);
    }

    /**
     * 广告加载任务创建事件处理
     * 根据不同的加载类型创建相应的广告加载任务
     * @param event 广告加载任务创建事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadTaskCreated(LoadEvents.AdLoadTaskCreatedEvent event) {
        String placementId = event.placementId;
        String reqId = event.reqId;
        AdItemHolder.AdLoadState state = AdItemHolder.getState(placementId);
        // 如果广告未在加载状态，直接返回
        if (!state.loading) {
            return;
        }
        // 如果已加载完成，直接返回
        if (state.finished) {
            // A round marked finished takes no new tasks even while loading is still true.
            return;
        }
        // 根据请求次数创建广告加载任务
        for (int i = 0; i < event.loadCount; i++) {
            // pickAdSource marks each source it returns as pending, so successive iterations take
            // different sources: with loadCount 2 and two init sources A and B in sorted order, A
            // is started and then B.
            AdSource adSource = pickAdSource(placementId, reqId, event.reason);
            if (adSource != null) {
                // 创建加载任务并交给调度器
                AdLoadTask loadTask = new AdLoadTask(placementId, adSource, context, reqId);
                // Each task gets the context stored by the latest load call together with this
                // round's reqId.
                AdTaskScheduler.addTask(loadTask);
                continue;
            }
            // 没有可用广告源时的处理逻辑
            List<AdSource> sortedAdSourceList = getSortedAdSources(placementId);
            // This path runs every time a pick returns null, which includes the ordinary case of
            // the concurrency limit being reached while requests are still out.
            if (sortedAdSourceList != null) {
                // anyPending means some request is still out and its own result will post a
                // further event, so no retry or end is decided while it holds.
                boolean anyPending = sortedAdSourceList.stream().anyMatch(AdLoadManager::isPending);
                // noneInitOrUsed is true when every source has moved past init and used, i.e. no
                // source is left in either of those two states.
                boolean noneInitOrUsed = sortedAdSourceList.stream().allMatch(AdLoadManager::isNotInitOrUsed);
                boolean anyHit = sortedAdSourceList.stream().anyMatch(AdLoadManager::isHit);
                // 异常情况上报
                if (!noneInitOrUsed && !anyHit) {
                    // Reported when some source is still init or used, nothing has hit, and the
                    // pick still came back null, a state this loop does not resolve by itself.
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("init_or_used").putExtraPair("is_pending", Boolean.valueOf(anyPending)).putExtraPair("is_loading", Boolean.valueOf(state.loading)).putExtraPair("ad_source_list", GsonHelper.get().toJsonString(adsByPlacement.get(placementId))).putExtraPair("placement_id", placementId).build());
                }
                // Action is taken only when nothing is pending, every source is past init and
                // used, and the round is still loading; the outcome is a csjLast retry, a
                // target-pressure retry, or a muted_end post that lets onAdLoadFinallyEnd recover
                // the best hit.
                if (!anyPending && noneInitOrUsed && state.loading) {
                    // 穿山甲跳过压力场景
                    if (state.skipCsj && !state.csjLast) {
                        // Resetting state and queue starts the sources over for a new pass under
                        // the same reqId.
                        AdItemHolder.resetState(placementId);
                        AdItemHolder.resetQueue(placementId);
                        // csjLast is set after the reset so it carries into the next pass, where
                        // getSortedAdSources uses the csjLast order; it also closes this branch
                        // for that pass through the !state.csjLast test.
                        AdItemHolder.setCsjLast(placementId, true);
                        // Two parallel loads when config is missing, otherwise the placement's
                        // configured count, the same default that load uses.
                        int loadThreadNumber = 2;
                        Ad ad = adsByPlacement.get(placementId);
                        if (ad != null) {
                            loadThreadNumber = ad.getLoadThreadNumber();
                        }
                        int finalLoadThreadNumber = loadThreadNumber;
                        // After 100 ms a new AdLoadTaskCreatedEvent tagged "_csj_skip_pressure"
                        // comes back through EventBus to this handler, which then picks from the
                        // reset sources in csjLast order.
                        Utils.runOnUiThreadDelay(() -> postSkipPressureEvent(finalLoadThreadNumber, placementId, reqId), 100L);
                    } else if (state.targetPressure && !state.fullList) {
                        // 目标压力场景
                        List<AdSource> sortedAdSourceList2 = getSortedAdSources(placementId);
                        if (sortedAdSourceList2 != null) {
                            // pressureCost is the lowest price among network-type-0 sources that
                            // left init and used in this pass, or 0 when there are none, in which
                            // case nothing is reported. Example: such sources at 40 and 25 give
                            // 25.
                            double pressureCost = sortedAdSourceList2.stream().filter(new Predicate<AdSource>() {
                                /**
                                 * 筛选条件：网络类型为0且状态不是init或used
                                 * @param adSource 广告源
                                 * @return 是否符合条件
                                 */
                                @Override
                                public boolean test(AdSource adSource) {
                                    return adSource.getNetworkType() == 0 && !adSource.getStatus().equals("init") && !adSource.getStatus().equals("used");
                                }
                            }).mapToDouble(new ToDoubleFunction<AdSource>() {
                                /**
                                 * 返回广告源的价格
                                 * @param adSource 广告源
                                 * @return 广告源价格
                                 */
                                @Override
                                public double applyAsDouble(AdSource adSource) {
                                    return adSource.getPrice();
                                }
                            }).min().orElse(0.0d);
                            if (pressureCost > 0.0d) {
                                EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("pressure_request").putExtraPair("pressure_cost", Double.valueOf(pressureCost)).build());
                            }
                        }
                        // 重置状态和队列，发起新一轮请求
                        AdItemHolder.resetState(placementId);
                        AdItemHolder.resetQueue(placementId);
                        // The count is read from the state object fetched at the top of this
                        // handler.
                        int pressureCount = state.pressureCount;
                        String reason = "";
                        // A count of 1 is stored as 0 and the retry carries reason "1"; a later
                        // pass that reads 0 switches to the full list instead, and because this
                        // branch needs !state.fullList, the pass after that ends through
                        // muted_end.
                        if (pressureCount <= 0) {
                            // 压力次数耗尽，设置为满填充模式
                            AdItemHolder.setFullList(placementId, true);
                        } else {
                            AdItemHolder.setPressureCount(placementId, pressureCount - 1);
                            reason = "" + pressureCount;
                        }
                        // Same fallback of two parallel loads as in the csjLast retry.
                        int loadThreadNumber = 2;
                        Ad ad = adsByPlacement.get(placementId);
                        if (ad != null) {
                            loadThreadNumber = ad.getLoadThreadNumber();
                        }
                        int finalLoadThreadNumber = loadThreadNumber;
                        String finalReason = reason;
                        // The retry re-enters this handler after 100 ms with the same reqId and
                        // the reason built above, which is empty when the full list was switched
                        // on.
                        Utils.runOnUiThreadDelay(() -> postLoadEvent(finalLoadThreadNumber, placementId, reqId, finalReason), 100L);
                    } else {
                        // 其他情况直接发送结束事件
                        EventBus.getDefault().post(new LoadEvents.AdLoadFinallyEndEvent(placementId, null, reqId, "muted_end"));
                    }
                }
            }
        }
    }

    /**
     * 广告加载成功事件处理
     * 处理广告加载成功后的逻辑，包括价格比较和延迟处理
     * @param event 广告加载成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoaded(LoadEvents.AdLoadedEvent event) {
        String placementId = event.placementId;
        AdItemHolder.AdLoadState state = AdItemHolder.getState(placementId);
        AdSource adSource = event.adSource;
        // 如果不在加载状态，记录耗时并返回
        if (!state.loading) {
            // Only results that arrive while the round is not loading reach here; postLoadTime
            // holds the last in-round success time and load zeroes it, so the report measures how
            // late this result came.
            if (state.postLoadTime != 0) {
                EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("load_completion").putExtraPair("status", "post_loaded").putExtraPair("time_interval_ms", Long.valueOf(SystemClock.elapsedRealtime() - state.postLoadTime)).build());
                return;
            }
            return;
        }
        // 记录加载成功时间
        AdItemHolder.setPostLoadTime(placementId, SystemClock.elapsedRealtime());
        
        // 检查是否有更高价格的待定广告
        boolean hasHigherPending = false;
        // The check needs both an event source and config, so a null source always ends the round
        // at once and leaves the choice to the recovery in onAdLoadFinallyEnd; setPostLoadTime
        // above records each in-round success and overwrites earlier ones.
        if (adSource != null) {
            Ad ad = adsByPlacement.get(placementId);
            if (ad != null) {
                // Any source priced above this one and still pending justifies waiting. Example:
                // this success at 50 with a pending source at 80 starts the 2-second wait; with
                // only a pending source at 30 the round ends now.
                hasHigherPending = ad.getSortedAdSourceListByPrice().stream().anyMatch(other -> AdLoadManager.isHigherPendingPrice(adSource, other));
            }
        }
        // The token passed is the reqId, the same token the 2-second delayed end below is
        // scheduled with, so each new success clears an earlier scheduled end before deciding
        // again.
        Utils.removeUiThreadCallbacksWithToken(event.reqId);
        // pendingPrice is read before it may be set below, so the comparison at the end sees the
        // price recorded by an earlier waiting success, not by this one.
        double pendingPrice = state.pendingPrice;
        if (hasHigherPending) {
            // 有更高价格的待定广告，延迟2秒加载
            if (pendingPrice == 0.0d) {
                // Only the first success that has to wait records its price; later waiting
                // successes keep that first price.
                AdItemHolder.setHasPendingPrice(placementId, true);
                AdItemHolder.setPendingPrice(placementId, adSource.getPrice().doubleValue());
            }
            // After 2000 ms the round ends with this source and reason delay_load_end, unless a
            // newer success clears the callback first; if the round has already ended,
            // onAdLoadFinallyEnd drops the event.
            Utils.runOnUiThreadDelay(() -> postDelayLoadEnd(placementId, adSource, event), event.reqId, 2000L);
        } else {
            // 没有更高价格的待定广告，直接结束加载
            EventBus.getDefault().post(new LoadEvents.AdLoadFinallyEndEvent(placementId, adSource, event.reqId, "load_end"));
        }
        // 价格比较上报
        if (pendingPrice != 0.0d && adSource != null && adSource.getPrice() > pendingPrice) {
            // Example: a first success at 50 waited and stored 50; a later success at 80 reports a
            // gain of 30 together with both prices.
            double gain = adSource.getPrice().doubleValue() - pendingPrice;
            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("wait_2s_still_pending").putExtraPair("interval", Double.valueOf(gain)).putExtraPair("stillPendingInitEcpm", Double.valueOf(pendingPrice)).putExtraPair("pending_ecpm", adSource.getPrice()).build());
        }
    }

    /**
     * 判断广告源状态是否为命中状态
     * @param adSource 广告源
     * @return 是否为命中状态
     */
    private static boolean isHitStatus(AdSource adSource) {
        // Unlike isHit below, this calls equals on the status itself, so a source whose status is
        // null makes it throw NullPointerException rather than return false.
        return adSource.getStatus().equals("hit");
    }

    /**
     * 判断广告源状态是否为未初始化或已使用状态
     * @param adSource 广告源
     * @return 是否既不是init也不是used状态
     */
    private static boolean isNotInitOrUsed(AdSource adSource) {
        // Used with allMatch in onAdLoadTaskCreated to tell that no source remains in init or
        // used.
        return !"init".equals(adSource.getStatus()) && !"used".equals(adSource.getStatus());
    }

    /**
     * 判断广告源状态是否为待定状态
     * @param adSource 广告源
     * @return 是否为待定状态
     */
    private static boolean isPending(AdSource adSource) {
        // The literal is the receiver, so a null status gives false instead of an exception.
        return "pending".equals(adSource.getStatus());
    }

    /**
     * 判断广告源状态是否为命中状态
     * @param adSource 广告源
     * @return 是否为命中状态
     */
    private static boolean isHit(AdSource adSource) {
        // Same test as isHitStatus, but a null status gives false.
        return "hit".equals(adSource.getStatus());
    }

    /**
     * 判断字符串是否非空
     * @param str 字符串
     * @return 是否为非空
     */
    private static boolean isNotEmpty(String str) {
        // Drops empty pieces left by splitting the stored price string, such as those from a
        // leading or doubled colon.
        return !TextUtils.isEmpty(str);
    }
    
    /**
     * 选择最佳广告适配器
     * 根据不同的策略选择最合适的广告适配器
     * @param placementId 广告位ID
     * @return 选中的广告适配器
     */
    private com.minovik.common.admore.AdAdapter selectBestAdapter(String placementId) {
        AdAdapter adapter = null;
        CopyOnWriteArrayList<AdAdapter> adAdapterList = AdItemHolder.getState(placementId).adapters;
        Ad ad = adsByPlacement.get(placementId);
        // Without config nothing is chosen, and nothing is reported either.
        if (ad == null) {
            return null;
        }
        // With a null list the search is skipped and the no_win_competitor reports below run with
        // that null list.
        if (adAdapterList != null) {
            List<Integer> bidOrders;
            int popPriority = Integer.MAX_VALUE;
            // 就绪适配器的价格都与缓存价格一致时使用 AdUtils 提供的顺序，否则使用配置的同层竞价顺序
            if (adAdapterList.stream().filter(AdAdapter::isAdReady).allMatch(adapter2 -> matchesPrice(placementId, ad, adapter2))) {
                bidOrders = AdUtils.randomPriorityOrder();
            } else {
                // The configured list holds network types; an adapter's rank is the index of its
                // source's network type in whichever list is chosen.
                bidOrders = ad.getAdExtra().sameLayerBidOrder;
            }
            // Fixes the placement's cached lowest price before the adapters are compared.
            AdUtils.getCachedLowestPrice(placementId, ad);
            
            // bestPrice starts at 0, so an adapter with eCPM 0 can still win through the tie rule,
            // while a negative eCPM can never win.
            double bestPrice = 0.0D;
            for (AdAdapter adapterItem : adAdapterList) {
                adapterItem.printInfo();
                if (adapterItem.isAdReady()) {
                    AdSource source = adapterItem.getAdSource();
                    double thisPrice = adapterItem.getECPM();
                    // indexOf returns -1 for a network type missing from bidOrders, which ranks
                    // ahead of every listed type when prices tie.
                    int thisPriority = bidOrders.indexOf(source.getNetworkType());
                    // Higher eCPM wins; equal eCPM goes to the lower rank. Example: ready adapters
                    // at 30 on network 1 and at 30 on network 0 with bidOrders [0, 1, 2] give the
                    // network 0 adapter, whatever their order in the list.
                    if (bestPrice < thisPrice || (bestPrice == thisPrice && thisPriority < popPriority)) {
                        adapter = adapterItem;
                        bestPrice = thisPrice;
                        popPriority = thisPriority;
                    }
                }
            }
            // 如果没有找到就绪的适配器，尝试找到未过期且命中的适配器
            if (adapter == null) {
                // bestPrice and popPriority are still 0 and Integer.MAX_VALUE here, because the
                // first pass chose nothing.
                for (AdAdapter adapterItem4 : adAdapterList) {
                    adapterItem4.printInfo();
                    // Second pass: unexpired adapters that report a hit, even if they are not
                    // ready.
                    if (!adapterItem4.isExpired() && adapterItem4.isAdHit()) {
                        AdSource source4 = adapterItem4.getAdSource();
                        double thisPrice4 = adapterItem4.getECPM();
                        int thisPriority4 = bidOrders.indexOf(source4.getNetworkType());
                        if (bestPrice < thisPrice4 || (bestPrice == thisPrice4 && thisPriority4 < popPriority)) {
                            adapter = adapterItem4;
                            bestPrice = thisPrice4;
                            popPriority = thisPriority4;
                        }
                    }
                }
                // 记录兜底策略的使用情况
                if (adapter != null) {
                    // The step value, 2 here and 3 below, tells which fallback pass produced the
                    // winner.
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("no_win_competitor_fix").putExtraPair("adapter_list", GsonHelper.get().toJsonString(AdUtils.convertToBeans(adAdapterList))).putExtraPair("step", Integer.valueOf(2)).putExtraPair("placement_id", placementId).build());
                }
            }
            // 如果仍然没有找到，尝试找到任何命中的适配器
            if (adapter == null) {
                for (AdAdapter adapterItem5 : adAdapterList) {
                    adapterItem5.printInfo();
                    // Third pass: any hit adapter, expired or not.
                    if (adapterItem5.isAdHit()) {
                        AdSource source5 = adapterItem5.getAdSource();
                        double thisPrice5 = adapterItem5.getECPM();
                        int thisPriority5 = bidOrders.indexOf(source5.getNetworkType());
                        if (bestPrice < thisPrice5 || (bestPrice == thisPrice5 && thisPriority5 < popPriority)) {
                            adapter = adapterItem5;
                            bestPrice = thisPrice5;
                            popPriority = thisPriority5;
                        }
                    }
                }
                // 记录兜底策略的使用情况
                if (adapter != null) {
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("no_win_competitor_fix").putExtraPair("adapter_list", GsonHelper.get().toJsonString(AdUtils.convertToBeans(adAdapterList))).putExtraPair("step", Integer.valueOf(3)).putExtraPair("placement_id", placementId).build());
                }
            }
        }
        if (adapter != null) {
            AdSource adSource = adapter.getAdSource();
            if (adSource != null) {
                // The two SPUtils keys hold the network type of the last winner and a colon-joined
                // run of its successive winning prices; the very first win finds type -1 and an
                // empty string, so nothing is reported for it.
                int networkType = adSource.getNetworkType();
                int lastNetworkType = SPUtils.getInt(placementId + "_win_adn_type", -1);
                String ecpms = SPUtils.getString(placementId + "_win_adn_ecpms", EMPTY_STRING);
                if (networkType == lastNetworkType) {
                    // Example: network 1 wins at 20.0 and then at 30.0, leaving "20.0:30.0".
                    SPUtils.putString(placementId + "_win_adn_ecpms", ecpms + ":" + adSource.getPrice());
                } else {
                    // A different winner starts a new run with only its own price, and the run
                    // just closed is reported below. Example: after "20.0:30.0", a win on network
                    // 2 at 40.0 stores type 2 and "40.0" and reports a bundle of size 2 with
                    // average 25.0.
                    SPUtils.putInt(placementId + "_win_adn_type", networkType);
                    SPUtils.putString(placementId + "_win_adn_ecpms", "" + adSource.getPrice());
                    if (!TextUtils.isEmpty(ecpms)) {
                        List<String> ecpmList = Arrays.stream(ecpms.split(":")).filter(s -> AdLoadManager.isNotEmpty(s)).collect(Collectors.toList());
                        if (ecpmList.size() > 0) {
                            // Stays -1 when a piece fails to parse, and that value is then
                            // reported.
                            double average = -1;
                            try {
                                average = ecpmList.stream().mapToDouble(Double::parseDouble).average().orElse(0.0d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 上报广告请求捆绑数据
                            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("ad_request_bundle").putExtraPair("", Integer.valueOf(lastNetworkType)).putExtraPair("", ecpmList).putExtraPair("bundle_size", Integer.valueOf(ecpmList.size())).putExtraPair("", Double.valueOf(average)).build());
                        }
                    }
                }
                // 处理代理模式
                boolean sameLayerFilled = false;
                // Strategy counters are touched only when proxy mode is on and AdModeChecker
                // allows this placement's config.
                if (AMSDK.isProxyEnabled() && AdModeChecker.isModeAllowed(ad)) {
                    // A network-type-0 winner can arm a target-pressure series; any other winner
                    // goes through the skip checks below.
                    boolean isCsj = adSource.getNetworkType() == 0;
                    double price = adSource.getPrice();
                    if (isCsj) {
                        // 处理穿山甲压力模式
                        if (AMSDK.isTargetPressureEnabled() && AdModeChecker.isPressureModeAllowed(ad)) {
                            // Arming is skipped while this round already runs in pressure or skip
                            // mode, so a running series keeps its remaining count and threshold.
                            if (!AdItemHolder.getState(placementId).targetPressure && !AdItemHolder.getState(placementId).skipCsj) {
                                // Later loads read _pressure_times: each load that finds it above
                                // 0 runs in target-pressure mode, ordered against the price stored
                                // here, and lowers it by 1, so the default of 4 gives four such
                                // loads unless the counter is cleared. Zeroing _csj_skip_times
                                // keeps the two series from running together.
                                int pressureTimes = 4;
                                if (ad.getAdExtra().targetPressureLength != 0) {
                                    pressureTimes = ad.getAdExtra().targetPressureLength;
                                }
                                SPUtils.putInt(placementId + "_pressure_times", pressureTimes);
                                SPUtils.putInt(placementId + "_csj_skip_times", 0);
                                SPUtils.putString(placementId + "_pressure_ecpm", String.valueOf(price));
                            }
                        }
                    } else if (AMSDK.isSkipEnabled() && AdModeChecker.isSkipAllowed(ad)) {
                        // 处理穿山甲跳过模式
                        if (AdItemHolder.getState(placementId).skipCsj || AdItemHolder.getState(placementId).csjLast) {
                            // A margin of 100 applies when the config gives 0.
                            int skipCsjSafetyDiff = 100;
                            if (ad.getAdExtra().skipCsjSafetyDiff != 0) {
                                skipCsjSafetyDiff = ad.getAdExtra().skipCsjSafetyDiff;
                            }
                            // cost is the stored skip threshold minus this winner's price.
                            // Example: a threshold of 150 and a winner at 40 give a cost of 110,
                            // which meets the default margin of 100 and ends the skip series by
                            // clearing its count and threshold.
                            double cost = Double.parseDouble(SPUtils.getString(placementId + "_csj_skip_ecpm", "0")) - price;
                            boolean terminated = cost >= ((double) skipCsjSafetyDiff);
                            if (terminated) {
                                //跳过穿山甲清除本地数据
                                SPUtils.putInt(placementId + "_csj_skip_times", 0);
                                SPUtils.putString(placementId + "_csj_skip_ecpm", "0");
                            }
                            // 跳过穿山甲数据上报
                            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("skip_csj_pressure").putExtraPair("cost", Double.valueOf(cost)).putExtraPair("terminated", Boolean.valueOf(terminated)).build());
                        }
                        // 检查是否有同价格的命中广告
                        if (ad.getSortedCsjAdSourceList().stream().anyMatch(adSource8 -> isHitAtPrice(price, adSource8))) {
                            // A network-type-0 source that hit at exactly this winning price
                            // counts as full competition, so no new skip series is armed.
                            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("skip_csj_pressure_same_layer").putExtraPair("msg", "穿山甲同层有填充，充分竞争了，不再触发跳过").putExtraPair("", Double.valueOf(price)).putExtraPair("", adSource.getNetworkName()).build());
                            sameLayerFilled = true;
                        } else {
                            // As in the pressure branch, a new series is armed only when the round
                            // ran in neither mode; the default length is 4, and the winner's price
                            // becomes the threshold that later skip rounds sort by.
                            if (!AdItemHolder.getState(placementId).skipCsj && !AdItemHolder.getState(placementId).targetPressure) {
                                int skipCsjLength = 4;
                                if (ad.getAdExtra().skipCsjLength != 0) {
                                    skipCsjLength = ad.getAdExtra().skipCsjLength;
                                }
                                SPUtils.putInt(placementId + "_csj_skip_times", skipCsjLength);
                                SPUtils.putInt(placementId + "_pressure_times", 0);
                                SPUtils.putString(placementId + "_csj_skip_ecpm", String.valueOf(price));
                            }
                        }
                    }
                }
                // Runs whenever sameLayerFilled stayed false, which includes proxy mode being off
                // and the network-type-0 path.
                if (!sameLayerFilled) {
                    // 同层未充分竞争时上报
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("skip_csj_pressure_same_layer").putExtraPair("msg", "没有充分竞争").putExtraPair("", adSource.getPrice()).putExtraPair("", adSource.getNetworkName()).build());
                }
            }
            // 从适配器列表中移除已选中的适配器
            adapter.printInfo();
            // Removing the winner keeps a later show call from taking the same adapter again; the
            // list is a CopyOnWriteArrayList, so this removal does not throw in iterations running
            // elsewhere.
            adAdapterList.remove(adapter);
        } else {
            // 没有找到可用的适配器，上报异常情况
            String randomString = Utils.randomString();
            // The shared random string lets this adapter-list report be matched to the config
            // report sent next.
            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("no_win_competitor").putExtraPair("random", randomString).putExtraPair("adapter_list", GsonHelper.get().toJsonString(AdUtils.convertToBeans(adAdapterList))).putExtraPair("placement_id", placementId).build());
            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("no_win_competitor_adsource").putExtraPair("random", randomString).putExtraPair("ad_source_list", GsonHelper.get().toJsonString(adsByPlacement.get(placementId))).putExtraPair("placement_id", placementId).build());
        }
        return adapter;
    }

    /**
     * 是否正在加载且有等待中的广告源
     * @param placementId 广告位ID
     * @return 是否正在加载且有等待中的广告源
     */
    @Override
    public boolean isLoading(String placementId) {
        Boolean isPending;
        Ad ad = adsByPlacement.get(placementId);
        if (ad != null) {
            List<AdSource> adSourceList = ad.getAdSourceList();
            // Scans the unsorted source list for any source still pending.
            boolean isPending2 = adSourceList.stream().anyMatch(AdLoadManager::isStatusPending);
            isPending = isPending2;
        } else {
            isPending = false;
        }
        AdItemHolder.AdLoadState state = AdItemHolder.getState(placementId);
        // True only while the round is loading and a request is still out; a round with only hits
        // left reports false.
        return state.loading && isPending;
    }

    /**
     * 检查广告源状态是否为待定状态
     * @param adSource 广告源
     * @return 是否为待定状态
     */
    private static boolean isStatusPending(AdSource adSource) {
        return adSource.getStatus().equals("pending");
    }

    /**
     * 检查适配器的价格是否与缓存价格匹配
     * @param placementId 广告位ID
     * @param ad 广告
     * @param adAdapter 广告适配器
     * @return 是否匹配
     */
    private static boolean matchesPrice(String placementId, Ad ad, AdAdapter adAdapter) {
        // False when the adapter has no source; otherwise the source price is compared with the
        // cached lowest price through Objects.equals.
        boolean matches = adAdapter.getAdSource() != null && Objects.equals(adAdapter.getAdSource().getPrice(), AdUtils.getCachedLowestPrice(placementId, ad));
        return matches;
    }

    /**
     * 判断广告源是否为指定价格且处于命中状态
     * @param price 价格
     * @param adSource 广告源
     * @return 是否为该价格的命中广告源
     */
    private static boolean isHitAtPrice(double price, AdSource adSource) {
        // Uses exact double equality, so the two prices must match exactly.
        return adSource.getPrice().doubleValue() == price && adSource.getStatus().equals("hit");
    }

    /**
     * 获取指定状态的广告源列表
     * @param placementId 广告位ID
     * @param status 广告源状态
     * @return 指定状态的广告源列表
     */
    @Override
    public List<AdSource> getAdSourcesByStatus(String placementId, String status) {
        Ad ad = adsByPlacement.get(placementId);
        if (ad == null) return new ArrayList<>();
        // Always uses the default sorted order, whatever strategy the current round runs.
        return ad.getSortedAdSourceList().stream().filter(adSource -> hasStatus(status, adSource)).collect(Collectors.toList());
    }

    /**
     * 判断广告源状态是否为指定状态
     * @param status 广告源状态
     * @param adSource 广告源
     * @return 是否为指定状态
     */
    private static boolean hasStatus(String status, AdSource adSource) {
        // Throws NullPointerException when a source's status is null.
        boolean matches = adSource.getStatus().equals(status);
        return matches;
    }

    /**
     * 判断 adSource2 是否价格更高且处于待定状态
     * @param adSource 已加载的广告源
     * @param adSource2 待比较的广告源
     * @return 是否为更高价的待定广告源
     */
    private static boolean isHigherPendingPrice(AdSource adSource, AdSource adSource2) {
        // Strictly higher, so a pending source at the same price does not cause a wait.
        return adSource2.getPrice() > adSource.getPrice() && adSource2.getStatus().equals("pending");
    }

    /**
     * 展示插屏广告
     * @param activity             当前Activity
     * @param placementId          广告位ID
     * @param interstitialListener 插屏广告回调
     * @param eventInterface       事件接口
     */
    @Override
    public void showInterstitial(Activity activity, String placementId, AMInterstitialListener interstitialListener, AMEventInterface eventInterface) {
        AdSource adSource;
        // The cast expects the placement's adapter list to hold interstitial adapters; any other
        // kind throws ClassCastException here.
        CustomInterstitialAdapter adapter = (CustomInterstitialAdapter) selectBestAdapter(placementId);
        if (adapter != null) {
            // The captured source is shared by every callback below, so their reports and the used
            // status all refer to the adapter chosen now.
            adSource = adapter.getAdSource();
            // The show report goes out once an adapter is chosen and before internalShow is
            // called, so it is sent even if display later fails.
            EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(3).build());
            adapter.internalShow(activity, new CustomInterstitialEventListener() {
                /**
                 * 广告点击事件处理
                 */
                @Override
                public void onInterstitialAdClicked() {
                    AMInterstitialListener customInterstitialListener = interstitialListener;
                    if (customInterstitialListener != null) {
                        customInterstitialListener.onInterstitialAdClicked(adSource);
                    }
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("click").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(3).build());
                }

                /**
                 * 广告关闭事件处理
                 */
                @Override
                public void onInterstitialAdClose() {
                    AMInterstitialListener customInterstitialListener = interstitialListener;
                    if (customInterstitialListener != null) {
                        customInterstitialListener.onInterstitialAdClose(adSource);
                    }
                }

                /**
                 * 广告展示事件处理
                 */
                @Override
                public void onInterstitialAdShow() {
                    // Used is set on the actual display; pickAdSource does not skip used sources,
                    // so this source can be started again in a later round.
                    adSource.setStatus("used");
                    AMInterstitialListener customInterstitialListener = interstitialListener;
                    if (customInterstitialListener != null) {
                        customInterstitialListener.onInterstitialAdShow(adSource);
                    }
                    // 通知Turbo展示事件
                    Turbo.get().ad(3, adSource.getNetworkType(), placementId, String.valueOf(adSource.getId()), adSource.getPrice(), 1);
                }

                /**
                 * 插屏广告视频播放结束事件处理
                 */
                @Override
                public void onInterstitialAdVideoEnd() {
                    AMInterstitialListener customInterstitialListener = interstitialListener;
                    if (customInterstitialListener != null) {
                        customInterstitialListener.onInterstitialAdVideoEnd(adSource);
                    }
                }

                /**
                 * 插屏广告视频播放错误事件处理
                 * @param code    错误码
                 * @param message 错误信息
                 */
                @Override
                public void onInterstitialAdVideoError(String code, String message) {
                    // The listener hears of the error only if one was given; the show_failed
                    // report is sent either way.
                    if (interstitialListener != null) {
                        AdError adError = new AdError("", "", code, message);
                        interstitialListener.onInterstitialAdVideoError(adError);
                    }
                    // 上报展示失败事件
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show_failed").putExtraPair("error_code", code).putExtraPair("error_msg", message).setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(3).build());
                    // 调试模式下输出日志
                    if (AMSDK.isLogDebug()) {
                        // The debug log repeats the source's identifying fields together with the
                        // error code and message.
                        HashMap hashMap = new HashMap();
                        hashMap.put("name", adSource.getName());
                        hashMap.put("app_id", adSource.getAppId());
                        hashMap.put("slot_id", adSource.getSlotId());
                        hashMap.put("price", adSource.getPrice());
                        hashMap.put("and_type", adSource.getNetworkName());
                        hashMap.put("ad_style", 3);
                        hashMap.put("error_code", code);
                        hashMap.put("error_msg", message);
                        DebugLogger.log(hashMap);
                    }
                }

                /**
                 * 插屏广告视频播放开始事件处理
                 */
                @Override
                public void onInterstitialAdVideoStart() {
                    AMInterstitialListener customInterstitialListener = interstitialListener;
                    if (customInterstitialListener != null) {
                        customInterstitialListener.onInterstitialAdVideoStart(adSource);
                    }
                }
            });
        } else {
            // With no adapter, the interstitial listener gets onInterstitialAdVideoError with code
            // -1, the same callback a playback error uses.
            if (interstitialListener != null) {
                AdError error = new AdError("", "", "-1", "ad adapter is null");
                interstitialListener.onInterstitialAdVideoError(error);
            }
            reportAdapterNotFound(placementId);
        }
    }

    /**
     * 上报未找到广告适配器的事件
     * @param placementId 广告位ID
     */
    private void reportAdapterNotFound(String placementId) {
        // 上报广告展示失败事件
        EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).putExtraPair("error_code", "-1").putExtraPair("error_msg", "ad adapter is null").setEventType("show_failed").setPrice(0.0d).setAdSourceId("unknown").setAdStyle(AdCache.getAdType(placementId)).build());
        // The report uses price 0, source "unknown" and the ad type AdCache returns for the
        // placement, since no source was chosen.
        if (AMSDK.isLogDebug()) {
            HashMap hashMap = new HashMap();
            hashMap.put("ad_style", AdCache.getAdType(placementId));
            hashMap.put("error_code", "-1");
            hashMap.put("error_msg", "ad adapter is null");
            DebugLogger.log(hashMap);
        }
    }

    /**
     * 展示激励视频广告
     * @param activity            当前Activity
     * @param placementId         广告位ID
     * @param rewardVideoListener 激励视频广告回调
     * @param eventInterface      事件接口
     */
    @Override
    public void showRewardVideo(Activity activity, String placementId, AMRewardVideoListener rewardVideoListener, AMEventInterface eventInterface) {
        // Same selection as the interstitial path; the list must hold rewarded-video adapters or
        // the cast throws ClassCastException.
        CustomRewardVideoAdapter adapter = (CustomRewardVideoAdapter) selectBestAdapter(placementId);
        if (adapter != null) {
            AdSource adSource = adapter.getAdSource();
            EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(0).build());
            adapter.internalShow(activity, new CustomRewardedVideoEventListener() {
                /**
                 * 激励视频广告播放开始事件处理
                 */
                @Override
                public void onRewardedVideoAdPlayStart() {
                    // For rewarded video the source is marked used when playback starts.
                    adSource.setStatus("used");
                    AMRewardVideoListener customRewardVideoListener = rewardVideoListener;
                    if (customRewardVideoListener != null) {
                        customRewardVideoListener.onRewardedVideoAdPlayStart(adSource);
                    }
                    Turbo.get().ad(0, adSource.getNetworkType(), placementId, String.valueOf(adSource.getId()), adSource.getPrice(), 1);
                }

                /**
                 * 奖励发放事件处理
                 */
                @Override
                public void onReward() {
                    AMRewardVideoListener customRewardVideoListener = rewardVideoListener;
                    if (customRewardVideoListener != null) {
                        customRewardVideoListener.onReward(adSource);
                    }
                    // The reward call is signed over "userId:sourceId:placementId" with a
                    // timestamp in whole seconds taken from Utils.now() divided by 1000.
                    String userId = AMSDK.getUserId();
                    String extra = AdExtraDataHelper.getInstance().getExtra(placementId);

                    String ts = String.valueOf(Utils.now() / 1000L);
                    String sign = SignUtils.sign(userId + ":" + adSource.getId() + ":" + placementId, ts);
                    // The request runs on the networking scheduler and is observed on the main
                    // thread; handleRewardResponse does nothing with the reply and errors only
                    // print a stack trace, so the reward report below goes out at once, not after
                    // the server replies.
                    ApiClient.getInstance().getApi().reward(AMSDK.getAdmoreAppID(), AMSDK.getAdmoreAppKey(), userId, String.valueOf(adSource.getId()), placementId, extra, sign, ts)
                            .subscribeOn(MinovikSchedulers.NETWORKING).observeOn(MinovikSchedulers.MAIN)
                            .subscribe(response -> handleRewardResponse(response), Throwable::printStackTrace);
                    // 上报奖励事件
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("reward").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(0).build());
                }

                /**
                 * 处理奖励接口的返回结果
                 * @param res 广告奖励的结果
                 */
                private static void handleRewardResponse(ResultResponse res) throws Exception {
                }

                /**
                 * 激励视频广告关闭事件处理
                 */
                @Override
                public void onRewardedVideoAdClosed() {
                    AMRewardVideoListener customRewardVideoListener = rewardVideoListener;
                    if (customRewardVideoListener != null) {
                        customRewardVideoListener.onRewardedVideoAdClosed(adSource);
                    }
                }

                /**
                 * 激励视频广告点击事件处理
                 */
                @Override
                public void onRewardedVideoAdPlayClicked() {
                    AMRewardVideoListener customRewardVideoListener = rewardVideoListener;
                    if (customRewardVideoListener != null) {
                        customRewardVideoListener.onRewardedVideoAdPlayClicked(adSource);
                    }
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("click").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(0).build());
                }

                /**
                 * 激励视频广告播放结束事件处理
                 */
                @Override
                public void onRewardedVideoAdPlayEnd() {
                    AMRewardVideoListener customRewardVideoListener = rewardVideoListener;
                    if (customRewardVideoListener != null) {
                        customRewardVideoListener.onRewardedVideoAdPlayEnd(adSource);
                    }
                }

                /**
                 * 激励视频广告播放错误事件处理
                 * @param code    错误码
                 * @param message 错误信息
                 */
                @Override
                public void onRewardedVideoAdPlayFailed(String code, String message) {
                    // Unlike the interstitial error path, the rewarded listener also receives the
                    // source with the error.
                    if (rewardVideoListener != null) {
                        AdError adError = new AdError("", "", code, message);
                        rewardVideoListener.onRewardedVideoAdPlayFailed(adError, adSource);
                    }
                    // 上报展示失败事件
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show_failed").putExtraPair("error_code", code).putExtraPair("error_msg", message).setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(0).build());
                    // 调试模式下输出日志
                    if (AMSDK.isLogDebug()) {
                        HashMap hashMap = new HashMap();
                        hashMap.put("name", adSource.getName());
                        hashMap.put("app_id", adSource.getAppId());
                        hashMap.put("slot_id", adSource.getSlotId());
                        hashMap.put("price", adSource.getPrice());
                        hashMap.put("and_type", adSource.getNetworkName());
                        hashMap.put("ad_style", 0);
                        hashMap.put("error_code", code);
                        hashMap.put("error_msg", message);
                        DebugLogger.log(hashMap);
                    }
                }
            });
        } else {
            // A missing adapter reaches the rewarded listener through onRewardedVideoAdFailed, the
            // same callback used for a round that loaded nothing.
            if (rewardVideoListener != null) {
                rewardVideoListener.onRewardedVideoAdFailed(new AdError("", "", "-1", "ad adapter is null"));
            }
            reportAdapterNotFound(placementId);
        }
    }

    /**
     * 展示原生广告
     * @param activity       当前Activity
     * @param placementId    广告位ID
     * @param nativeListener 原生广告回调
     */
    @Override
    public void showNative(Activity activity, String placementId, AMNativeListener nativeListener) {
        // Native selection; the list must hold native adapters or the cast throws
        // ClassCastException.
        CustomNativeAdapter customNativeAdapter = (CustomNativeAdapter) selectBestAdapter(placementId);
        if (customNativeAdapter != null) {
            AdSource adSource = customNativeAdapter.getAdSource();
            EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(2).build());
            // Native ads are rendered rather than shown, and their display is signalled through
            // onAdShow below.
            customNativeAdapter.internalRender(activity, new CustomNativeEventListener() {

                /**
                 * 广告展示事件处理
                 */
                @Override
                public void onAdShow() {
                    adSource.setStatus("used");
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onNativeAdShow(adSource);
                    }
                    Turbo.get().ad(2, adSource.getNetworkType(), placementId, String.valueOf(adSource.getId()), adSource.getPrice(), 1);
                }

                /**
                 * 广告点击事件处理
                 */
                @Override
                public void onAdClicked() {
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onNativeAdClicked(adSource);
                    }
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("click").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(2).build());
                }

                /**
                 * 原生广告视频播放结束事件处理
                 */
                @Override
                public void onAdVideoEnd() {
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onNativeAdVideoEnd(adSource);
                    }
                }

                /**
                 * 原生广告视频播放错误事件处理
                 * @param code    错误码
                 * @param message 错误信息
                 */
                @Override
                public void onAdVideoError(int code, String message) {
                    // The int code becomes a string for AdError; video errors send no show_failed
                    // report, only render failures do.
                    if (nativeListener != null) {
                        AdError adError = new AdError("", "", code + "", message);
                        nativeListener.onNativeAdVideoError(adError);
                    }
                }

                /**
                 * 原生广告视频播放进度回调
                 * @param i 进度
                 */
                @Override
                public void onAdVideoProgress(int i) {
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onNativeAdVideoProgress(i);
                    }
                }

                /**
                 * 原生广告视频播放开始事件处理
                 */
                @Override
                public void onAdVideoStart() {
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onNativeAdVideoStart(adSource);
                    }
                }

                /**
                 * 不喜欢移除事件处理
                 */
                @Override
                public void onDislikeRemoved() {
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onDislikeRemoved();
                    }
                }

                /**
                 * 渲染失败事件处理
                 */
                @Override
                public void onRenderFail(int code, String message) {
                    // A render failure passes the int code to the listener and sends the
                    // show_failed report.
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onRenderFail(code, message);
                    }
                    // 上报展示失败事件
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show_failed").putExtraPair("error_code", code).putExtraPair("error_msg", message).setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(2).build());
                    // 调试模式下输出日志
                    if (AMSDK.isLogDebug()) {
                        HashMap hashMap = new HashMap();
                        hashMap.put("name", adSource.getName());
                        hashMap.put("app_id", adSource.getAppId());
                        hashMap.put("slot_id", adSource.getSlotId());
                        hashMap.put("price", adSource.getPrice());
                        hashMap.put("and_type", adSource.getNetworkName());
                        hashMap.put("ad_style", 2);
                        hashMap.put("error_code", code);
                        hashMap.put("error_msg", message);
                        DebugLogger.log(hashMap);
                    }
                }

                /**
                 * 渲染成功事件处理
                 * @param view 广告视图
                 */
                @Override
                public void onRenderSuccess(View view, float x, float y, int i) {
                    AMNativeListener customNativeListener = nativeListener;
                    if (customNativeListener != null) {
                        customNativeListener.onRenderSuccess(view, x, y, i);
                    }
                }
            });
        } else {
            // A missing native adapter is passed to the listener as a video error with code -1.
            if (nativeListener != null) {
                AdError error = new AdError("", "", "-1", "ad adapter is null");
                nativeListener.onNativeAdVideoError(error);
            }
            reportAdapterNotFound(placementId);
        }
    }

    /**
     * 展示横幅广告
     * @param activity            当前Activity
     * @param placementId         广告位ID
     * @param bannerEventListener 横幅广告回调
     */
    @Override
    public void showBanner(Activity activity, String placementId, AMBannerListener bannerEventListener) {
        // Banner selection; the list must hold banner adapters or the cast throws
        // ClassCastException.
        CustomBannerAdapter customBannerAdapter = (CustomBannerAdapter) selectBestAdapter(placementId);
        if (customBannerAdapter != null) {
            AdSource adSource = customBannerAdapter.getAdSource();
            EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(1).build());
            customBannerAdapter.internalRender(activity, new CustomBannerEventListener() {

                /**
                 * 广告关闭事件处理
                 */
                @Override
                public void onAdClosed() {
                }

                /**
                 * 广告展示事件处理
                 */
                @Override
                public void onAdShow() {
                    // The source is marked used on display, as in the other show paths.
                    adSource.setStatus("used");
                    AMBannerListener customBannerListener = bannerEventListener;
                    if (customBannerListener != null) {
                        customBannerListener.onBannerAdShow(adSource);
                    }
                    // 通知Turbo展示事件
                    Turbo.get().ad(1, adSource.getNetworkType(), placementId, String.valueOf(adSource.getId()), adSource.getPrice(), 1);
                }

                /**
                 * 广告点击事件处理
                 */
                @Override
                public void onAdClicked() {
                    AMBannerListener customBannerListener = bannerEventListener;
                    if (customBannerListener != null) {
                        customBannerListener.onBannerAdClicked(adSource);
                    }
                    // 上报点击事件
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("click").setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(1).build());
                }

                /**
                 * 不喜欢移除事件处理
                 */
                @Override
                public void onDislikeRemoved() {
                    AMBannerListener customBannerListener = bannerEventListener;
                    if (customBannerListener != null) {
                        customBannerListener.onDislikeRemoved();
                    }
                }

                /**
                 * 广告渲染失败事件处理
                 * @param code    错误码
                 * @param message 错误信息
                 */
                @Override
                public void onRenderFail(int code, String message) {
                    AMBannerListener customBannerListener = bannerEventListener;
                    if (customBannerListener != null) {
                        customBannerListener.onBannerRenderFail(code, message);
                    }
                    // 上报展示失败事件
                    EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("show_failed").putExtraPair("error_code", code).putExtraPair("error_msg", message).setPrice(adSource.getPrice()).setAdSourceId(String.valueOf(adSource.getId())).setAdStyle(1).build());
                    // 调试模式下输出日志
                    if (AMSDK.isLogDebug()) {
                        HashMap hashMap = new HashMap();
                        hashMap.put("name", adSource.getName());
                        hashMap.put("app_id", adSource.getAppId());
                        hashMap.put("slot_id", adSource.getSlotId());
                        hashMap.put("price", adSource.getPrice());
                        hashMap.put("and_type", adSource.getNetworkName());
                        hashMap.put("ad_style", 1);
                        hashMap.put("error_code", code);
                        hashMap.put("error_msg", message);
                        DebugLogger.log(hashMap);
                    }
                }

                /**
                 * 广告渲染成功事件处理
                 * @param view 广告视图
                 */
                @Override
                public void onRenderSuccess(View view, float width, float height, int type) {
                    AMBannerListener customBannerListener = bannerEventListener;
                    if (customBannerListener != null) {
                        customBannerListener.onRenderSuccess(view, width, height, type);
                    }
                }
            });
        } else {
            // A missing banner adapter reaches the listener as a render failure with code -1.
            if (bannerEventListener != null) {
                bannerEventListener.onBannerRenderFail(-1, "ad adapter is null");
            }
            reportAdapterNotFound(placementId);
        }
    }

    /**
     * 加载广告请求
     * 处理广告初始化、状态重置、请求加载等逻辑
     * @param context            应用上下文
     * @param listener           广告加载监听器
     * @param placementId        广告位ID
     */
    @Override
    public void load(Context context, AdListener listener, String placementId) {
        // The listener is stored per placement and called by onAdLoadFinallyEnd; the context field
        // is one for all placements and is the one handed to every later AdLoadTask.
        AdItemHolder.setListener(placementId, listener);
        this.context = context;
        // A fresh reqId ties this round's tasks, events and reports together.
        String reqId = Utils.randomString();
        AdItemHolder.resetState(placementId);
        // Adapters left from an earlier round are cleared along with the rest of the state, so
        // selectBestAdapter and isAdReady look only at what the new round adds.
        AdItemHolder.clearAdapters(placementId);
        // 设置请求ID
        AdItemHolder.setReqId(placementId, reqId);
        // 重置广告队列
        AdItemHolder.resetQueue(placementId);
        // Zeroing these three values starts the late-result and 2-second-wait bookkeeping in
        // onAdLoaded afresh.
        AdItemHolder.setPostLoadTime(placementId, 0L);
        AdItemHolder.setPendingPrice(placementId, 0.0);
        AdItemHolder.setHasPendingPrice(placementId, false);

        // 获取广告配置
        Ad ad = adsByPlacement.get(placementId);
        // 代理模式开启且该广告允许时，处理跳过与目标压力策略
        if (AMSDK.isProxyEnabled() && AdModeChecker.isModeAllowed(ad)) {
            // skipCsj comes from the stored counter. Example: a stored 4 sets skipCsj and leaves
            // 3; after four such loads it reads 0 and skipCsj stays false.
            if (AMSDK.isSkipEnabled() && AdModeChecker.isSkipAllowed(ad)) {
                // Negative stored values are clamped to 0, so they never turn the mode on.
                int skipTimesLeft = Math.max(SPUtils.getInt(placementId + "_csj_skip_times", 0), 0);
                AdItemHolder.setSkipCsj(placementId, skipTimesLeft > 0);
                if (AdItemHolder.getState(placementId).skipCsj) {
                    SPUtils.putInt(placementId + "_csj_skip_times", --skipTimesLeft);
                }
                // csjLast always starts false; within a round only the retry in
                // onAdLoadTaskCreated sets it.
                AdItemHolder.setCsjLast(placementId, false);
            }
            // Same counter scheme as the skip mode, applied to target pressure.
            if (AMSDK.isTargetPressureEnabled() && AdModeChecker.isPressureModeAllowed(ad)) {
                int pressureLeft = Math.max(SPUtils.getInt(placementId + "_pressure_times", 0), 0);
                AdItemHolder.setTargetPressure(placementId, pressureLeft > 0);
                if (AdItemHolder.getState(placementId).targetPressure) {
                    SPUtils.putInt(placementId + "_pressure_times", --pressureLeft);
                }
                // fullList starts false, and pressureCount gets the configured retry length, or 1
                // when config is missing or gives 0.
                AdItemHolder.setFullList(placementId, false);
                AdItemHolder.setPressureCount(placementId, (ad != null && ad.getAdExtra().targetPressureRetryLength != 0) ? ad.getAdExtra().targetPressureRetryLength : 1);
            }
        }
        // The request report records which of the two modes this round runs in.
        EventReporter.getInstance().report(new Event.EventBody.Builder().setPlacementId(placementId).setEventType("request").setSummaryReport().setReqId(reqId).putExtraPair("is_skip_csj_pressure", AdItemHolder.getState(placementId).skipCsj).putExtraPair("is_target_pressure", AdItemHolder.getState(placementId).targetPressure).setAdStyle(0).build());
        // Both modes on at once is reported as an error: all four SPUtils keys are cleared and
        // both flags turned off, so this round runs in the default order.
        if (AdItemHolder.getState(placementId).skipCsj && AdItemHolder.getState(placementId).targetPressure) {
            SPUtils.putInt(placementId + "_csj_skip_times", 0);
            SPUtils.putString(placementId + "_csj_skip_ecpm", "0");
            SPUtils.putInt(placementId + "_pressure_times", 0);
            SPUtils.putString(placementId + "_pressure_ecpm", "0");
            AdItemHolder.setTargetPressure(placementId, false);
            AdItemHolder.setSkipCsj(placementId, false);
            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("pressure_request_error").putExtraPair("msg", "两个同时为true，不正常").build());
        }
        // 并发加载数量，默认2
        int loadNumber = 2;
        // Same default of two parallel loads as in onAdLoadTaskCreated.
        if (ad != null) {
            loadNumber = ad.getLoadThreadNumber();
        }
        // 按当前策略排序的广告源列表
        List<AdSource> sortedAdSources = getSortedAdSources(placementId);
        GsonHelper.get().toJsonString(sortedAdSources);
        // loading must be true before the post, since onAdLoadTaskCreated returns early otherwise;
        // when load runs on the main thread, EventBus delivers the MAIN-mode event within this
        // post call.
        AdItemHolder.setLoading(placementId, true);
        EventBus.getDefault().post(new LoadEvents.AdLoadTaskCreatedEvent(loadNumber, placementId, reqId, "_load"));
        HashMap map = new HashMap();
        map.put("load_number", Integer.valueOf(loadNumber));
        map.put("more_thread", Boolean.valueOf(AMSDK.isMoreThreadMode()));
        map.put("proxy", Boolean.valueOf(AMSDK.isProxyEnabled()));
        map.put("pressure", Boolean.valueOf(AMSDK.isTargetPressureEnabled()));
        map.put("skip", Boolean.valueOf(AMSDK.isSkipEnabled()));
        map.put("placement", placementId);
        // This summary is passed to DebugLogger on every load, without the AMSDK.isLogDebug()
        // check the show paths use.
        DebugLogger.log(map);
    }

    /**
     * 选择广告源进行加载
     * 根据广告状态、类型、策略模式等多种因素筛选合适的广告源
     * @param placementId 广告位ID
     * @param reqId       请求ID
     * @param reason      请求原因
     * @return 选中的广告源，没有则为null
     */
    public AdSource pickAdSource(String placementId, String reqId, String reason) {
        // Returns at most one source per call and marks it pending, which reserves it against
        // later calls in the same round.
        AdItemHolder.AdLoadState state = AdItemHolder.getState(placementId);
        // loadStartTime is a different field from the requestStartTime used by the time_cost
        // report.
        long startTime = state.loadStartTime;
        Ad ad = adsByPlacement.get(placementId);
        // No config, a round older than 180000 ms measured from loadStartTime, or an empty source
        // list each yield null with a report naming the case.
        if (ad == null) {
            // 广告位信息为空，上报错误事件
            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("admore_load_error").putExtraPair("placement_id", placementId).putExtraPair("reason", reason).putExtraPair("msg", "ad is null").build());
            return null;
        } else if (180000L + startTime < SystemClock.elapsedRealtime()) {
            // 广告加载超时，上报超时事件
            EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("admore_load_timeout").putExtraPair("placement_id", placementId).putExtraPair("reason", reason).putExtraPair("time", Long.valueOf(SystemClock.elapsedRealtime() - startTime)).build());
            return null;
        } else {
            // 按当前策略排序的广告源列表
            List<AdSource> adSourceList = getSortedAdSources(placementId);
            if (Utils.isListEmpty(adSourceList)) {
                // 广告源列表为空，上报错误事件
                EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("admore_load_error").putExtraPair("placement_id", placementId).putExtraPair("reason", reason).putExtraPair("msg", "ad source list is empty").build());
                return null;
            }
            // loadNumber is the concurrency limit compared with the hit and pending counts below.
            int loadNumber = ad.getLoadThreadNumber();
            // 记录是否因并发数已满而跳过
            boolean isRemaining = false;
            // 记录是否触发过特殊情况
            boolean hasTriggeredSpecial = false;
            // 统计命中状态广告源数量
            int hitNum = 0;
            // 统计待定状态广告源数量
            int pendingNum = 0;
            // 记录网络类型为0的广告源是否已在请求中（状态不是init或used）
            boolean csjStarted = false;
            // 遍历广告源列表，寻找可用的广告源
            AdSource nextAdSource = null;
            // The counts are running totals: they cover only sources up to the current one in
            // sorted order, so the limit check for a candidate ignores hits or pending sources
            // listed after it.
            for (AdSource adSource : adSourceList) {
                String status = adSource.getStatus();
                // 广告源状态信息
                int networkType = adSource.getNetworkType();
                // csjStarted likewise reflects only sources up to the current one.
                if (networkType == 0 && !status.equals("init") && !status.equals("used")) {
                    csjStarted = true;
                }
                // 命中广告源计数
                if (status.equals("hit")) {
                    hitNum++;
                }
                // 等待中的广告源计数
                if (status.equals("pending")) {
                    pendingNum++;
                }
                // 如果是失败、未命中、超时、已命中或等待中状态
                if (status.equals("failed") || status.equals("miss") || status.equals("timeout") || status.equals("hit") || status.equals("pending")) {
                    // Sources in failed, miss, timeout, hit or pending are never started; any
                    // other status, including init and used, can be.
                    continue;
                }
                // 如果开启调试日志
                if (AMSDK.isLogDebug()) {
                    // With debug logging on and a debug network type of 0 to 3, only sources of
                    // that type can be chosen; the others are skipped and flagged.
                    int debugAdnType = AMSDK.getDebugAdnType();
                    // 如果指定了调试广告网络且当前类型不符合
                    if ((debugAdnType == 0 || debugAdnType == 1 || debugAdnType == 2 || debugAdnType == 3) && networkType != debugAdnType) {
                        hasTriggeredSpecial = true;
                        continue;
                    }
                }
                // 如果已经达到配置的并发数
                if (loadNumber <= hitNum + pendingNum) {
                    // 设置并发已满标志
                    isRemaining = true;
                    // 设置特殊情况标志
                    hasTriggeredSpecial = true;
                    // Example: a limit of 2 and sorted sources [hit A, pending B, init C] reach C
                    // with a count of 2, so C is skipped, isRemaining is set, and null comes back
                    // without the error report; since the counts only grow, every later candidate
                    // is skipped too.
                    continue;
                }
                // 是否chunk渠道标识
                if (AMSDK.isChunkMode() && networkType == 0 && !csjStarted && pendingNum != 0) {
                    // 稍后重新发起一次单个加载
                    Utils.runOnUiThreadDelay(() -> postChunkEvent(placementId, reqId), 100L);
                    // 未选到广告源
                    nextAdSource = null;
                } else {
                    // 更改请求状态为等待中，并选择当前广告源
                    adSource.setStatus("pending");
                    // Setting pending here is what makes isLoading and the anyPending test in
                    // onAdLoadTaskCreated see this request as out.
                    nextAdSource = adSource;
                }
                // In chunk mode a network-type-0 candidate is held back while others are pending
                // and no network-type-0 source has started: nothing is chosen, a one-source load
                // tagged "_chunk" follows after 100 ms, and since isRemaining cannot be set on
                // this path, the get_ad_result_null report follows too.
                hasTriggeredSpecial = true;
                break;
            }
            // 未选出广告源且并非因并发数已满时，上报错误
            if (nextAdSource == null && hasTriggeredSpecial && !isRemaining) {
                // Sent when the search reached a candidate but returned none for a reason other
                // than the limit, namely the chunk hold-back or the debug network filter; a list
                // whose sources are all skipped by status returns null without it.
                EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("get_ad_result_null").putExtraPair("reason", reason).putExtraPair("hit_sum_count", Integer.valueOf(hitNum)).putExtraPair("pending_sum_count", Integer.valueOf(pendingNum)).putExtraPair("load_number", Integer.valueOf(loadNumber)).putExtraPair("placement_id", placementId).putExtraPair("ad_source_list", GsonHelper.get().toJsonString(adSourceList)).build());
            }
            return nextAdSource;
        }
    }

    /**
     * 发送加载事件
     * @param loadCount   请求次数
     * @param placementId 广告位ID
     * @param reqId       请求ID
     * @param reason      请求原因
     */
    private static void postLoadEvent(int loadCount, String placementId, String reqId, String reason) {
        // Used by the target-pressure retry; the event comes back to onAdLoadTaskCreated with the
        // given count and reason.
        EventBus.getDefault().post(new LoadEvents.AdLoadTaskCreatedEvent(loadCount, placementId, reqId, reason));
    }

    /**
     * 发送穿山甲跳过压力事件
     * @param loadCount   请求次数
     * @param placementId 广告位ID
     * @param reqId       请求ID
     */
    private static void postSkipPressureEvent(int loadCount, String placementId, String reqId) {
        // Used by the csjLast retry; the reason is fixed.
        EventBus.getDefault().post(new LoadEvents.AdLoadTaskCreatedEvent(loadCount, placementId, reqId, "_csj_skip_pressure"));
    }

    /**
     * 发送chunk模式的单个加载事件
     * @param placementId 广告位ID
     * @param reqId       请求ID
     */
    private static void postChunkEvent(String placementId, String reqId) {
        // A count of 1 starts at most one source when the chunk hold-back retries.
        EventBus.getDefault().post(new LoadEvents.AdLoadTaskCreatedEvent(1, placementId, reqId, "_chunk"));
    }

    /**
     * 延迟广告加载结束
     * 当检测到更高价格的待定广告时，延迟2秒后结束加载
     * @param placementId 广告位ID
     * @param adSource    广告源
     * @param event       广告加载成功事件
     */
    private static void postDelayLoadEnd(String placementId, AdSource adSource, LoadEvents.AdLoadedEvent event) {
        // Posted by the 2-second wait in onAdLoaded; onAdLoadFinallyEnd ignores it if the round
        // has already ended.
        EventBus.getDefault().post(new LoadEvents.AdLoadFinallyEndEvent(placementId, adSource, event.reqId, "delay_load_end"));
    }

    /**
     * 是否所有适配器都已过期
     * @param placementId 广告位ID
     * @return 没有未过期的适配器时返回true
     */
    @Override
    public boolean isAllAdsExpired(String placementId) {
        // A null or empty list counts as all expired.
        CopyOnWriteArrayList<AdAdapter> adAdapterList = AdItemHolder.getState(placementId).adapters;
        if (adAdapterList != null) {
            for (AdAdapter adAdapter : adAdapterList) {
                if (!adAdapter.isExpired()) return false;
            }
        }
        return true;
    }

    /**
     * 是否有已就绪的适配器
     * @param placementId 广告位ID
     * @return 有就绪的适配器时返回true
     */
    @Override
    public boolean isAdReady(String placementId) {
        // A null or empty list gives false; only readiness is checked, not expiry.
        CopyOnWriteArrayList<com.minovik.common.admore.AdAdapter> arrayList = AdItemHolder.getState(placementId).adapters;
        if (arrayList != null) {
            for (com.minovik.common.admore.AdAdapter adAdapter : arrayList) {
                if (adAdapter.isAdReady()) return true;
            }
        }
        return false;
    }

    /**
     * 更新广告配置并同步到缓存
     * @param list 广告配置列表
     */
    @Override
    public void setAds(List<Ad> list) {
        // Merges into the map: placements absent from the list keep their old config, and a later
        // entry for the same placement replaces an earlier one.
        for (Ad ad : list) {
            this.adsByPlacement.put(ad.getPlacementId(), ad);
        }
        // AdCache receives the whole map after each update, not only the entries just added.
        AdCache.setAdCache(this.adsByPlacement);
    }

    @Override
    public void preload(Context context, String placementId) {}

}
