/*
 * Loads one ad source for one placement and reports the result through EventBus events and
 * EventReporter. The task picks an adapter from the placement's ad style and the source's network
 * type, marks the source "pending" and schedules an 8-second timeout. It then reports a request
 * event, registers the adapter in the placement's AdItemHolder state and calls internalLoad with a
 * listener. The source's status string is shared state: a success callback, an error callback or
 * the timeout moves it on from "pending". Each of them checks it first, so whichever runs later
 * backs off. A static counter tracks tasks in flight across all instances.
 */
package com.minovik.common.admore.placement;

import android.content.Context;
import android.os.SystemClock;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdAdapter;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.ConfHelper;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.admore.event.AdLoadTaskCreatedEvent;
import com.minovik.common.admore.event.AdLoadedEvent;
import com.minovik.common.admore.gdt.GdtBannerAdapter;
import com.minovik.common.admore.gdt.GdtInterstitialAdapter;
import com.minovik.common.admore.gdt.GdtNativeAdapter;
import com.minovik.common.admore.gdt.GdtRewardVideoAdapter;
import com.minovik.common.admore.adapters.ks.KsInterstitialAdapter;
import com.minovik.common.admore.adapters.ks.KsNativeAdapter;
import com.minovik.common.admore.adapters.ks.KuaishouRewardVideoAdapter;
import com.minovik.common.admore.mintegral.MintegralRewardVideoAdapter;
import com.minovik.common.admore.pangle.PangleBannerAdapter;
import com.minovik.common.admore.pangle.PangleInterstitialAdapter;
import com.minovik.common.admore.pangle.TTNativeAdapter;
import com.minovik.common.admore.pangle.TTRewardVideoAdapter;
import com.minovik.common.admore.remote.EventReporter;
import com.minovik.common.admore.helper.AdCache;
import com.minovik.common.admore.helper.DebugLogger;
import com.minovik.common.admore.listener.AMCustomLoadListener;
import com.minovik.common.core.utils.SystemUtil;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.async.MinovikSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class AdLoadTask implements Runnable {
  private static final String TAG = "AdLoadTask";
  /**
   * Converted with TimeUnit, this gives a delay of 8000 ms.
   */
  private static final int LOAD_TIMEOUT_SECONDS = 8;
  /**
   * Static and shared by every task. It is incremented in run and decremented when a task ends
   * through a missing adapter, a timeout, a cache-loaded callback or a load error.
   */
  private static final AtomicInteger runningTasks = new AtomicInteger(0);
  private final int adStyle;
  private final AdSource adSource;
  private final String placementId;
  private final Context context;
  private final String reqId;

  public AdLoadTask(String placementId, AdSource adSource, Context context, String reqId) {
    this.placementId = placementId;
    this.adSource = adSource;
    this.context = context;
    this.reqId = reqId;
    // Read once when the task is built, so createAdapter and every reported event use the style
    // the placement had at that moment.
    this.adStyle = AdCache.getAdType(placementId);
  }

  @Override
  public void run() {
    // The increment comes before startLoad because the missing-adapter path in startLoad
    // decrements right away.
    runningTasks.incrementAndGet();
    startLoad();
  }

  /**
   * Hands out the live counter, not a copy of its value.
   */
  public static AtomicInteger getRunningTasks() {
    return runningTasks;
  }

  private void onLoadTimeout() {
    // Only a load that is still pending can time out. Once a callback has set "hit", "miss" or
    // "failed", a late runnable does nothing.
    if (!adSource.getStatus().equals("pending")) {
      return;
    }
    // With the status set to "timeout", later onAdCacheLoaded or onAdLoadError callbacks return
    // early, so a timed-out task posts no second event and does not decrement the counter again.
    adSource.setStatus("timeout");
    EventBus.getDefault()
        .post(
            new AdLoadTaskCreatedEvent(
                1,
                placementId,
                reqId,
                "_timeout"));
    runningTasks.decrementAndGet();
    // check the real connectivity, then report the timeout
    ReactiveNetwork.checkInternetConnectivity(
            InternetObservingSettings.builder()
                .host("www.baidu.com")
                .strategy(new SocketInternetObservingStrategy())
                .build())
        .subscribeOn(Schedulers.io())
        .observeOn(MinovikSchedulers.MAIN)
        .subscribe(this::reportTimeout);
  }

  /**
   * Runs on the thread that executes run(). The ordering below matters: set the status to
   * "pending", then schedule the timeout, report the request, register the adapter and start the
   * load.
   */
  private void startLoad() {
    AdAdapter adapter = createAdapter();
    // The ad style and network type have no adapter. The task ends at once, with no timeout
    // scheduled and nothing added to the holder's adapter list.
    if (adapter == null) {
      runningTasks.decrementAndGet();
      adSource.setStatus("failed");
      EventBus.getDefault()
          .post(
              new AdLoadTaskCreatedEvent(
                  1,
                  placementId,
                  reqId,
                  "_failed"));
      EventReporter.getInstance()
          .reportEvent(
              new CustomEvent.Builder()
                  .setEventType("admore_load_error")
                  .putExtraPair("msg", "ad adapter is null for not supported adn or ad style")
                  .build());
      return;
    }
    adapter.setAdSource(adSource);
    // Passes the source's credentials and slot identifiers to the adapter as extra load
    // parameters.
    HashMap<String, Object> mExtoMap = new HashMap<>();
    mExtoMap.put("app_id", adSource.getAppId());
    mExtoMap.put("app_key", adSource.getAppKey());
    mExtoMap.put("slot_id", adSource.getSlotId());
    mExtoMap.put("unit_id", adSource.getUnitId());
    // "pending" must be set before the timeout can fire or the adapter is registered:
    // onLoadTimeout acts only on "pending", and resetIsStatus keeps only "pending" adapters.
    adSource.setStatus("pending");

    AdLoadTask adLoadTask = this;
    Runnable timeoutRunnable = () -> onLoadTimeout();
    // The random token identifies this task's timeout runnable, so the callbacks cancel only their
    // own timeout.
    String randomToken = com.minovik.common.core.utils.Utils.randomString();
    com.minovik.common.core.utils.Utils.runOnUiThreadDelay(
        timeoutRunnable, randomToken, TimeUnit.SECONDS.toMillis(LOAD_TIMEOUT_SECONDS));

    // 计入Request事件
    EventReporter.getInstance()
        .cacheAndFlush(
            new Event.EventBody.Builder()
                .setPlacementId(placementId)
                .setEventType("request")
                .setPrice(adSource.getPrice())
                .setAdSourceId(String.valueOf(adSource.getId()))
                .setReqId(reqId)
                .setAdStyle(adStyle)
                .build());
    // Adds the adapter to the per-placement list that resetIsStatus prunes once this source is no
    // longer "pending".
    AdItemHolder.AdLoadState holder = AdItemHolder.getHolder(this.placementId);
    holder.adapters.add(adapter);
    adapter.internalLoad(
        this.context,
        ConfHelper.getAdSourceConfig(this.adSource.getConf()),
        mExtoMap,
        this.placementId,
        new AMCustomLoadListener() {
          public final int networkType = adSource.getNetworkType();
          // Taken when the listener is created, just before internalLoad starts. time_cost is
          // therefore the time from load start to the cache-loaded callback, in milliseconds (for
          // example 1530), cast to int.
          public final long startTime = SystemClock.elapsedRealtime();

          @Override
          public void onAdCacheLoaded() {
            // A success that arrives after the timeout is ignored, and the status stays "timeout".
            if (adSource.getStatus().equals("timeout")) {
              return;
            }
            adSource.setStatus("hit");
            // Cancels the pending timeout so it cannot later report this load as timed out.
            com.minovik.common.core.utils.Utils.removeUiThreadCallbacksWithToken(randomToken);
            EventBus.getDefault()
                .post(new AdLoadedEvent(adSource, placementId, reqId));
            // 计入hit事件
            EventReporter.getInstance()
                .cacheAndFlush(
                    new Event.EventBody.Builder()
                        .setPlacementId(adLoadTask.placementId)
                        .setEventType("hit")
                        .setValue(1)
                        .setPrice(adSource.getPrice())
                        .setAdSourceId(String.valueOf(adSource.getId()))
                        .setReqId(reqId)
                        .setAdStyle(adLoadTask.adStyle)
                        .build());
            EventReporter.getInstance()
                .cacheAndFlush(
                    new Event.EventBody.Builder()
                        .setPlacementId(adLoadTask.placementId)
                        .setEventType("time_cost")
                        .setValue((int) (SystemClock.elapsedRealtime() - startTime))
                        .setPrice(adSource.getPrice())
                        .setAdSourceId(String.valueOf(adSource.getId()))
                        .setReqId(reqId)
                        .setAdStyle(adLoadTask.adStyle)
                        .build());
            runningTasks.decrementAndGet();
          }

          @Override
          public void onAdDataLoaded() {
            // ignore
          }

          @Override
          public void onAdLoadError(String code, String msg) {
            // 排除超时后再回错误回调的情况
            if (adSource.getStatus().equals("timeout")) {
              return;
            }
            // The timeout is cancelled before classifying, so a late timeout runnable cannot
            // override the miss or failed result.
            com.minovik.common.core.utils.Utils.removeUiThreadCallbacksWithToken(randomToken);
            String msg1 = "ad load error " + code + " " + msg + " ad source is " + adSource;

            String suffix;
            // Since && binds tighter than ||, each network type has its own miss rule. For
            // networkType 1, code "6000" counts as a miss only if msg contains "102006", and
            // "5004" always counts. Example: networkType 1, code "6000", msg without "102006" →
            // "failed"; networkType 2 with "40003" → "miss".
            if (networkType == 1
                && ("6000".equals(code)
                    && !TextUtils.isEmpty(msg)
                    && msg.contains("102006")
                    || "5004".equals(code))
                || networkType == 2 && "40003".equals(code)
                || networkType == 0 && "20001".equals(code)
                || networkType == 3
                    && !TextUtils.isEmpty(msg)
                    && msg.contains("EXCEPTION_RETURN_EMPTY")) {
              adSource.setStatus("miss");
              suffix = "_miss";
            } else {
              // Only failures record a hit event with value 0 and the error details; a miss
              // records no hit event.
              adSource.setStatus("failed");
              suffix = "_failed";
              // 计入hit事件
              EventReporter.getInstance()
                  .cacheAndFlush(
                      new Event.EventBody.Builder()
                          .setPlacementId(adLoadTask.placementId)
                          .setEventType("hit")
                          .setValue(0)
                          .setPrice(adSource.getPrice())
                          .putExtraPair("error_msg", msg)
                          .putExtraPair("error_code", code)
                          .putExtraPair("error_platform", adSource.getNetworkName())
                          .setAdSourceId(String.valueOf(adSource.getId()))
                          .setReqId(reqId)
                          .setAdStyle(adLoadTask.adStyle)
                          .build());
            }
            // The debug log is built only when SDK debug logging is on.
            if (AMSDK.isLogDebug()) {
              HashMap<String, Object> map = new HashMap<>();
              map.put("name", adSource.getName());
              map.put("app_id", adSource.getAppId());
              map.put("slot_id", adSource.getSlotId());
              map.put("price", adSource.getPrice());
              map.put("and_type", adSource.getNetworkName());
              map.put("ad_style", adStyle);
              map.put("error_code", code);
              map.put("error_msg", msg);
              DebugLogger.log(map);
            }
            // Posts the suffix chosen above, so listeners can tell "_miss" from "_failed".
            EventBus.getDefault()
                .post(
                    new AdLoadTaskCreatedEvent(
                        1, placementId, reqId, suffix));
            runningTasks.decrementAndGet();
          }
        });
  }

  /**
   * These static accessors read a given task's private fields from outside the class.
   */
  public static AdSource getAdSource(AdLoadTask adLoadTask) {
    return adLoadTask.adSource;
  }

  public static String getPlacementId(AdLoadTask adLoadTask) {
    return adLoadTask.placementId;
  }

  public static String getReqId(AdLoadTask adLoadTask) {
    return adLoadTask.reqId;
  }

  public static int getAdStyle(AdLoadTask adLoadTask) {
    return adLoadTask.adStyle;
  }

  /**
   * Chooses the adapter by ad style, then by network type. Style 0 supports network types 0 to 3,
   * styles 2 and 3 support 0 to 2, and style 1 supports 0 and 1.
   */
  public AdAdapter createAdapter() {
    if (this.adStyle == 0) {
      int networkType = this.adSource.getNetworkType();
      if (networkType == 0) {
        return new TTRewardVideoAdapter();
      } else if (networkType == 1) {
        return new GdtRewardVideoAdapter();
      } else if (networkType == 2) {
        return new KuaishouRewardVideoAdapter();
      } else if (networkType == 3) {
        return new MintegralRewardVideoAdapter();
      }
    } else if (this.adStyle == 3) {
      int networkType = this.adSource.getNetworkType();
      if (networkType == 0) {
        return new PangleInterstitialAdapter();
      } else if (networkType == 1) {
        return new GdtInterstitialAdapter();
      } else if (networkType == 2) {
        return new KsInterstitialAdapter();
      }
    } else if (this.adStyle == 2) {
      int networkType = this.adSource.getNetworkType();
      if (networkType == 0) {
        return new TTNativeAdapter();
      } else if (networkType == 1) {
        return new GdtNativeAdapter();
      } else if (networkType == 2) {
        return new KsNativeAdapter();
      }
    } else if (this.adStyle == 1) {
      int networkType = this.adSource.getNetworkType();
      if (networkType == 0) {
        return new PangleBannerAdapter();
      } else if (networkType == 1) {
        return new GdtBannerAdapter();
      }
    }
    // Any other pairing, such as style 1 with network type 2, falls through to null, and startLoad
    // then marks the source "failed".
    return null;
  }

  /**
   * Combines the socket check result with SystemUtil's mobile-data and network flags in an
   * ad_timeout event. The throws clause matches the RxJava Consumer signature that subscribe
   * expects.
   */
  private void reportTimeout(Boolean isConnected) throws Exception {
    String msg1 = "is connected " + isConnected;
    EventReporter.getInstance()
        .reportEvent(
            new CustomEvent.Builder()
                .setEventType("ad_timeout")
                .putExtraPair("ad_source_network_name", adSource.getNetworkName())
                .putExtraPair("price", adSource.getPrice())
                .putExtraPair("is_mobile", SystemUtil.isMobileDataEnabled())
                .putExtraPair("is_network", SystemUtil.isNetworkConnected())
                .putExtraPair("is_connected_v2", isConnected)
                .putExtraPair("ad_source_id", adSource.getId())
                .build());
  }
}
