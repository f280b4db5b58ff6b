package com.minovik.common.admore.helper;

import com.minovik.common.admore.beans.Ad;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告缓存
 */
public class AdCache {

    //广告缓存，scene -> ad
    private static ConcurrentHashMap<String, Ad> adCache = new ConcurrentHashMap<>();

    /**
     * 设置广告缓存
     *
     * @param adCache 广告缓存
     */
    public static void setAdCache(ConcurrentHashMap<String, Ad> adCache) {
        AdCache.adCache = adCache;
    }

    /**
     * 获取广告类型
     *
     * @param scene 广告场景
     * @return 广告类型，没有缓存时为 -2
     */
    public static int getAdType(String scene) {
        Ad ad = adCache.get(scene);
        return ad != null ? ad.getType() : -2;
    }
}
