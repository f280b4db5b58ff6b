/*
 * Each check reads one mode field from an ad's extras and treats its feature as on unless that
 * field is exactly 1.
 */
package com.minovik.common.admore.util;

import com.minovik.common.admore.beans.Ad;

public class OnlineExtraHelper {

    /**
     * isProxyEnabled 是否支持流量优化的配置
     */
    public static boolean isProxyEnabled(Ad ad) {
        int mode = -1;
        if (ad != null) {
            mode = ad.getAdExtra().mode == 0? -1 : ad.getAdExtra().mode;
        }
        // A null ad and a stored 0 both end as -1 and give true, mode 2 also gives true, and only
        // mode 1 gives false; the two checks below follow the same rule.
        return mode != 1;
    }


    /**
     * csjSkip 是否穿山甲自动跳过的配置
     */
    public static boolean isCsjSkipEnabled(Ad ad) {
        int skipMode = -1;
        if (ad != null) {
            skipMode = ad.getAdExtra().skipMode == 0? -1 : ad.getAdExtra().skipMode;
        }
        return skipMode != 1;
    }

    /**
     * 是否支持定投的配置
     */
    public static boolean isTargetPressureEnabled(Ad ad) {
        int targetPressureMode = -1;
        if (ad != null) {
            targetPressureMode = ad.getAdExtra().targetPressureMode == 0? -1 : ad.getAdExtra().targetPressureMode;
        }
        return targetPressureMode != 1;
    }


}
