package com.minovik.common.admore.helper;

import com.minovik.common.admore.beans.Ad;

/**
 * 广告模式检测器
 */
public class AdModeChecker {

    /**
     * 判断是否允许跳过
     *
     * @param ad 检测广告
     * @return 返回true表示不限制，可以跳过
     */
    public static boolean isSkipAllowed(Ad ad) {
        int skipMode = ad != null && ad.getAdExtra().skipMode != 0
                ? ad.getAdExtra().skipMode : -1;
        return skipMode != 1;
    }

    /**
     * 允许调整模式
     * <p>
     * 1为禁用 其他的都是可用
     *
     * @return true 可以调整
     */
    public static boolean isModeAllowed(Ad ad) {
        int mode = ad != null && ad.getAdExtra().mode != 0
                ? ad.getAdExtra().mode : -1;
        return mode != 1;
    }

    /**
     * 允许压力模式
     *
     * @param ad ad
     * @return true 可以使用
     */
    public static boolean isPressureModeAllowed(Ad ad) {
        int mode = ad != null && ad.getAdExtra().targetPressureMode != 0
                ? ad.getAdExtra().targetPressureMode : -1;
        return mode != 1;
    }
}
