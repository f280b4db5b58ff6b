/*
 * Static helpers for the ad layer: converting wall-clock timestamps to elapsed-realtime, picking a
 * network priority order at random, caching each scene's lowest source price, and converting
 * sources and adapters to JSON or beans.
 */
package com.minovik.common.admore.helper;

import android.os.SystemClock;

import com.minovik.common.admore.AdAdapter;
import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.AdapterBean;
import com.minovik.common.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 工具
 */
public class AdUtils {

    /**
     * 最低价格缓存
     */
    private final static ConcurrentHashMap<String, Double> priceCache = new ConcurrentHashMap<>();

    /**
     * 时间戳转为 SystemClock.elapsedRealtime 时间
     *
     * @param timestamp 时间戳
     * @return elapsedRealtime 时间
     */
    public static long toElapsedRealtime(long timestamp) {
        // Keeps the offset from now: a timestamp 5000 ms in the future maps to elapsedRealtime()
        // plus 5000.
        long diff = timestamp - System.currentTimeMillis();
        return diff + SystemClock.elapsedRealtime();
    }

    /**
     * 随机返回广告渠道顺序
     *
     * @return 广告渠道网络id列表
     */
    public static List<Integer> randomPriorityOrder() {
        // Each later branch runs only when the earlier check returns false, so plan-2 and plan-3
        // split whatever the first check leaves.
        if (Utils.randomSelectByRatio(0.6f)) {
            // plan-1
            return Arrays.asList(0, 2, 3, 1);
        } else if (Utils.randomSelectByRatio(0.3f)) {
            // plan-2
            return Arrays.asList(2, 0, 3, 1);
        } else {
            // plan-3
            return Arrays.asList(3, 1, 2, 0);
        }
    }

    /**
     * The first call for a scene stores the ad's cheapest source price (0 when it has none); later
     * calls return the cached value without looking at the ad, so ad must be non-null only on that
     * first call.
     */
    public static Double getCachedLowestPrice(String scene, Ad ad) {
        Double cached = priceCache.get(scene);
        if (cached == null) {
            AdSource mostCheaperAdSource = ad.getMostCheaperAdSource();
            cached = mostCheaperAdSource != null ? mostCheaperAdSource.getPrice() : 0;
            priceCache.put(scene, cached);
        }
        return cached;
    }

    public static String sourceToJson(AdSource source) {
        if (source == null) return "";
        else return source.toJsonString();
    }

    /**
     * 转换为 AdapterBean 列表
     *
     * @param list 广告适配器列表
     * @return AdapterBean 列表
     */
    public static List<AdapterBean> convertToBeans(CopyOnWriteArrayList<AdAdapter> list) {
        // A null or empty list yields a new empty list.
        if (list == null || list.isEmpty()) return new ArrayList<>();
        return list.stream().map(new Function<AdAdapter, AdapterBean>() {
            @Override
            public AdapterBean apply(AdAdapter adAdapter) {
                return adAdapter.toBean();
            }
        }).collect(Collectors.toList());
    }
}
