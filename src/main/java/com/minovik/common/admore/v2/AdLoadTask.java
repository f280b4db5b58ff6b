/*
 * Loads one ad source for one placement. It picks an adapter from the placement's style and the
 * source's network type, adds the source's ids to the placement's extras, arms an 8-second
 * timeout, reports a request event, registers the adapter in the placement's PlacementHolder list
 * and then starts the load. The source's status string settles the race between the timeout and
 * the listener: pending moves to hit, miss, failed or timeout, and callbacks that arrive after
 * timeout are ignored. Results go out over EventBus, as AdLoadedEvent for a hit and as
 * AdLoadTaskCreatedEvent with a suffix otherwise, while a static counter tracks running tasks.
 */
package com.minovik.common.admore.v2;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy;
import com.minovik.common.admore.AMBaseAdAdapter;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.LocalExtraHelper;
import com.minovik.common.admore.backend.EventReporter;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.AdStyleType;
import com.minovik.common.admore.beans.AdnType;
import com.minovik.common.admore.beans.ConfHelper;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.admore.gdt.GdtBannerAdapter;
import com.minovik.common.admore.listener.AMCustomLoadListener;
import com.minovik.common.admore.network.gdt.GDTInterstitialAdapter;
import com.minovik.common.admore.network.gdt.GDTNativeAdapter;
import com.minovik.common.admore.network.gdt.GDTRewardedVideoAdapter;
import com.minovik.common.admore.network.ks.KSInterstitialAdapter;
import com.minovik.common.admore.network.ks.KSNativeAdapter;
import com.minovik.common.admore.network.ks.KSRewardedVideoAdapter;
import com.minovik.common.admore.network.mint.MintRewardedVideoAdapter;
import com.minovik.common.admore.network.tt.TTInterstitialAdapter;
import com.minovik.common.admore.network.tt.TTNativeAdapter;
import com.minovik.common.admore.network.tt.TTRewardedVideoAdapter;
import com.minovik.common.admore.pangle.PangleBannerAdapter;
import com.minovik.common.admore.util.AdBeanHelper;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.admore.util.UserLogWarp;
import com.minovik.common.admore.v2.events.AdLoadTaskCreatedEvent;
import com.minovik.common.admore.v2.events.AdLoadedEvent;
import com.minovik.common.core.utils.OkHttpClientUtil;
import com.minovik.common.core.utils.SystemUtil;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.async.MinovikSchedulers;

import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class AdLoadTask implements Runnable {
    private static final String TAG = "AdLoadTask";
    /**
     * In seconds; it is turned into 8000 ms when the timeout is scheduled.
     */
    private static final int SINGLE_TIMEOUT = 8;
    /**
     * Shared by every task in the process: run increments it, and each exit path of loadAdSource
     * (no adapter, timeout, hit, miss or failure) decrements it. Its value is read only for the
     * log line in run.
     */
    private static final AtomicInteger runningCount = new AtomicInteger(0);
    private final AdSource adSource;
    private final String placementId;
    private final String reqId;
    /**
     * Resolved once from the placement id; it chooses the adapter family and is tagged on every
     * reported event.
     */
    private final int adStyleType;
    private final Context context;

    public AdLoadTask(String placementId, AdSource adSource, Context context, String reqId) {
        this.placementId = placementId;
        this.adSource = adSource;
        this.context = context;
        this.reqId = reqId;
        this.adStyleType = AdBeanHelper.getAdStyleTypeByPlacementId(placementId);
    }

    @Override
    public void run() {
        AdmoreLogWarp.d(TAG,
                "ad load task is running ======= " + adSource.getNetworkName() + " " + adStyleType + " " +
                        "count " + runningCount.incrementAndGet());
        // The counter was raised just above, so each way out of loadAdSource must lower it again.
        loadAdSource();
    }

    private void loadAdSource() {
        // A null adapter means this style/network pair has no implementation, so the task ends at
        // once without a timeout, a request event or a holder entry.
        AMBaseAdAdapter adapter = getAdapterByNetworkType();
        if (adapter == null) {
            AdmoreLogWarp.e(TAG, "ad adapter is null");
            runningCount.decrementAndGet();
            adSource.setStatus("failed");
            // Posted as "_failed", like a source whose load failed.
            EventBus.getDefault().post(new AdLoadTaskCreatedEvent(1, placementId, reqId, "_failed"));
            EventReporter.get().reportCustomEvent(new CustomEvent.Builder()
                    .setEventType("admore_load_error")
                    .putExtraPair("msg", "ad adapter is null for not supported adn or ad style")
                    .build());
            return;
        }
        // The adapter receives its source before loading, and PlacementHolder later reads the
        // status back through getAdSource.
        adapter.setAdSource(adSource);
        // The game's local extras for the placement (e.g. is_video), then the source's own ids.
        Map<String, Object> serverExtras = LocalExtraHelper.get().getExtraByPlacementId(placementId);
        // These four puts overwrite any same-named keys that came from the local extras.
        serverExtras.put("app_id", adSource.getAppId());
        serverExtras.put("app_key", adSource.getAppKey());
        serverExtras.put("slot_id", adSource.getSlotId());
        serverExtras.put("unit_id", adSource.getUnitId());

        // Set before the timeout is armed and before the load starts, so both the timeout check
        // and the listener callbacks compare against this value.
        adSource.setStatus("pending");
        AdmoreLogWarp.d(TAG, "load app [app id: " + adSource.getAppId() + " slot id: " + adSource.getSlotId() + "]");
        // Acts only if no callback has yet moved the status off pending. Marking timeout here
        // makes any later onAdCacheLoaded or onAdLoadError return early, so this branch alone
        // posts the outcome and lowers the counter for a slow source.
        Runnable loadTimeoutRunnable = () -> {
            if (adSource.getStatus().equals("pending")) {
                adSource.setStatus("timeout");
                EventBus.getDefault().post(new AdLoadTaskCreatedEvent(1, placementId, reqId, "_timeout"));
                runningCount.decrementAndGet();
                // The probe follows the server setting, like every request of the app.
                HttpUrl probe = HttpUrl.get(OkHttpClientUtil.redirect("http://www.baidu.com"));
                // Socket probe of the resolved host and port, run on an IO thread and observed on
                // the main scheduler; the ad_timeout report pairs its result with the device's
                // mobile-data and network flags, so the timeout event shows whether the network
                // was reachable.
                ReactiveNetwork.checkInternetConnectivity(InternetObservingSettings.builder()
                        .host(probe.host())
                        .port(probe.port())
                        .strategy(new SocketInternetObservingStrategy())
                        .build())
                        .subscribeOn(Schedulers.io())
                        .observeOn(MinovikSchedulers.MAIN)
                        .subscribe(isConnect -> {
                            Log.d(TAG, "is connected " + isConnect);
                            EventReporter.get().reportCustomEvent(new CustomEvent.Builder().setEventType("ad_timeout")
                                    .putExtraPair("ad_source_network_name", adSource.getNetworkName())
                                    .putExtraPair("price", adSource.getPrice())
                                    .putExtraPair("is_mobile", SystemUtil.isMobileDataEnabled())
                                    .putExtraPair("is_network", SystemUtil.isNetworkConnected())
                                    .putExtraPair("is_connected_v2", isConnect)
                                    .putExtraPair("ad_source_id", adSource.getId())
                                    .build());
                        });
            } else {
                AdmoreLogWarp.d(TAG, "非pending状态超时无效");
            }
        };

        // A fresh random token per task lets the hit and error callbacks withdraw only this task's
        // timeout, not those of other sources loading at the same time.
        String token = Utils.randomString();
        // For example SINGLE_TIMEOUT 8 becomes 8000 ms before the timeout runnable fires.
        Utils.runOnUiThreadDelay(loadTimeoutRunnable, token, TimeUnit.SECONDS.toMillis(SINGLE_TIMEOUT));

        // 发送请求事件
        EventReporter.get().report(new Event.EventBody.Builder()
                .setPlacementId(placementId)
                .setEventType("request")
                .setPrice(adSource.getPrice())
                .setAdSourceId(String.valueOf(adSource.getId()))
                .setReqId(reqId)
                .setAdStyle(adStyleType)
                .build());

        // Creates the holder on first use. The adapter is added before the load starts, so
        // resetAdAdapterStatus can see it while it is still pending.
        PlacementHolder.HolderItem holder = PlacementHolder.getHolderById(placementId);
        holder.adapterList.add(adapter);

        // Passes the context, the config built from the source's conf, the extras filled above and
        // the placement id; the anonymous listener below is how this task learns the outcome.
        adapter.internalLoad(context, ConfHelper.getAdSourceConfig(adSource.getConf()), serverExtras, placementId,
                new AMCustomLoadListener() {

                    // Captured once per load and used only to classify error codes in
                    // onAdLoadError.
                    final int networkType = adSource.getNetworkType();
                    // Taken when the listener is built, just before internalLoad, so time_cost
                    // runs from the start of the load to the cached fill.
                    final long beginTime = SystemClock.elapsedRealtime();

                    @Override
                    public void onAdDataLoaded() {
                        AdmoreLogWarp.d(TAG, "ad data loaded");
                    }

                    @Override
                    public void onAdCacheLoaded() {
                        // A fill after the timeout changes nothing: the status stays timeout, no
                        // hit is reported, and the counter is not lowered again because the
                        // timeout branch already did it.
                        if (adSource.getStatus().equals("timeout")) {
                            AdmoreLogWarp.d(TAG, "已经超时了，超时之后会触发recheck，不需要再次触发");
                            return;
                        }
                        AdmoreLogWarp.d(TAG, "ad cache loaded, slot id is " + adSource.getSlotId() + "");
                        // Hit lets resetAdAdapterStatus keep this adapter as survival_hit while it
                        // is still ready to show.
                        adSource.setStatus("hit");
                        Utils.removeUiThreadCallbacksWithToken(token);
                        // The loaded event carries the source itself. The two reports that follow
                        // send hit with value 1 and time_cost in whole milliseconds since
                        // beginTime, for example 1500 for a fill 1.5 s after the load began.
                        EventBus.getDefault().post(new AdLoadedEvent(adSource, placementId, reqId));
                        // 发送命中事件
                        EventReporter.get().report(new Event.EventBody.Builder()
                                .setPlacementId(placementId)
                                .setEventType("hit")
                                .setValue(1)
                                .setPrice(adSource.getPrice())
                                .setAdSourceId(String.valueOf(adSource.getId()))
                                .setReqId(reqId)
                                .setAdStyle(adStyleType)
                                .build());
                        // 请求和填充之间时间差
                        EventReporter.get().report(new Event.EventBody.Builder()
                                .setPlacementId(placementId)
                                .setEventType("time_cost")
                                .setValue((int) (SystemClock.elapsedRealtime() - beginTime))
                                .setPrice(adSource.getPrice())
                                .setAdSourceId(String.valueOf(adSource.getId()))
                                .setReqId(reqId)
                                .setAdStyle(adStyleType)
                                .build());

                        // Lowered only after the events are posted and reported, and only on this
                        // path, not on a fill that arrives after the timeout.
                        runningCount.decrementAndGet();
                    }

                    @Override
                    public void onAdLoadError(String code, String msg) {
                        // Same guard as for a late fill: after a timeout the error is dropped with
                        // no event and no counter change.
                        if (adSource.getStatus().equals("timeout")) {
                            AdmoreLogWarp.d(TAG, "已经超时了，超时之后会触发recheck，不需要再次触发");
                            return;
                        }
                        // The timeout is withdrawn before the error is classified, so the timeout
                        // branch cannot also post for this source.
                        Utils.removeUiThreadCallbacksWithToken(token);
                        String suffix;
                        AdmoreLogWarp.e(TAG,
                                "ad load error " + code + " " + msg + " ad source is " + adSource);
                        // && binds tighter than ||, so each network is tested only against its own
                        // codes. GDT counts as a miss on 6000 with a message containing 102006, or
                        // on 5004; KS on 40003; CSJ on 20001; Mint when the message contains
                        // EXCEPTION_RETURN_EMPTY. For example CSJ with 20001 is a miss, while CSJ
                        // with 40003 falls to failed.
                        if (networkType == AdnType.GDT && ("6000".equals(code) && !TextUtils.isEmpty(msg) && msg.contains(
                                "102006") || "5004".equals(code)) || networkType == AdnType.KS && "40003".equals(code) || networkType == AdnType.CSJ && "20001".equals(
                                code) || networkType == AdnType.MINT && !TextUtils.isEmpty(msg) && msg.contains(
                                "EXCEPTION_RETURN_EMPTY")) {
                            // A miss sends no hit report; only the failed branch reports hit with
                            // value 0 and the error details.
                            adSource.setStatus("miss");
                            suffix = "_miss";
                        } else {
                            adSource.setStatus("failed");
                            suffix = "_failed";
                            // 发送未命中事件
                            EventReporter.get().report(new Event.EventBody.Builder()
                                    .setPlacementId(placementId)
                                    .setEventType("hit")
                                    .setValue(0)
                                    .setPrice(adSource.getPrice())
                                    .putExtraPair("error_msg", msg)
                                    .putExtraPair("error_code", code)
                                    .putExtraPair("error_platform", adSource.getNetworkName())
                                    .setAdSourceId(String.valueOf(adSource.getId()))
                                    .setReqId(reqId)
                                    .setAdStyle(adStyleType)
                                    .build());
                        }
                        // This detailed per-source error log is built only when SDK debug logging
                        // is on.
                        if (AMSDK.isLogDebug()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("name", adSource.getName());
                            map.put("app_id", adSource.getAppId());
                            map.put("slot_id", adSource.getSlotId());
                            map.put("price", adSource.getPrice());
                            map.put("and_type", adSource.getNetworkName());
                            map.put("ad_style", adStyleType);
                            map.put("error_code", code);
                            map.put("error_msg", msg);
                            UserLogWarp.info(map);
                        }
                        // Both miss and failed end here with their suffix; like a timeout or a
                        // missing adapter, they post AdLoadTaskCreatedEvent and not AdLoadedEvent.
                        EventBus.getDefault().post(new AdLoadTaskCreatedEvent(1, placementId, reqId, suffix));
                        runningCount.decrementAndGet();
                    }
                });
    }

    /**
     * Style 0 is rewarded, 3 is interstitial, 2 is native and 1 is banner. Network 0/1/2/3 map to
     * TT/GDT/KS/Mint; Mint exists only for rewarded, and banners only on TT and GDT. Any other style/network pair returns
     * null, which loadAdSource reports as a failure.
     */
    public AMBaseAdAdapter getAdapterByNetworkType() {
        AMBaseAdAdapter adapter = null;
        // No switch has a default branch, so an unknown network type leaves the adapter null.
        if (adStyleType == AdStyleType.REWARD) {
            // 激励
            switch (adSource.getNetworkType()) {
                case AdnType.CSJ:
                    adapter = new TTRewardedVideoAdapter();
                    break;
                case AdnType.GDT:
                    adapter = new GDTRewardedVideoAdapter();
                    break;
                case AdnType.KS:
                    adapter = new KSRewardedVideoAdapter();
                    break;
                case AdnType.MINT:
                    adapter = new MintRewardedVideoAdapter();
                    break;
            }
        } else if (adStyleType == AdStyleType.INTERSTITIAL) {
            // 插屏
            switch (adSource.getNetworkType()) {
                case AdnType.CSJ:
                    adapter = new TTInterstitialAdapter();
                    break;
                case AdnType.GDT:
                    adapter = new GDTInterstitialAdapter();
                    break;
                case AdnType.KS:
                    adapter = new KSInterstitialAdapter();
                    break;
            }
        } else if (adStyleType == AdStyleType.NATIVE) {
            // 原生
            switch (adSource.getNetworkType()) {
                case AdnType.CSJ:
                    adapter = new TTNativeAdapter();
                    break;
                case AdnType.GDT:
                    adapter = new GDTNativeAdapter();
                    break;
                case AdnType.KS:
                    adapter = new KSNativeAdapter();
                    break;
            }
        } else if (adStyleType == AdStyleType.BANNER) {
            // 横幅
            switch (adSource.getNetworkType()) {
                case AdnType.CSJ:
                    adapter = new PangleBannerAdapter();
                    break;
                case AdnType.GDT:
                    adapter = new GdtBannerAdapter();
                    break;
            }
        }
        // For example banner style with KS or Mint matches no case and returns null.
        return adapter;
    }
}
