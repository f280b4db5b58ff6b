/*
 * Shared constants for the ad engine: waterfall ordering weights, the error code, the default
 * eCPM, mode values, and the keys and limits used by the pressure and skip retry settings.
 */
package com.minovik.common.admore;

import java.util.Arrays;
import java.util.List;

public class Constant {
    // Waterfall层中混合使用4种bid形式（bid、bid-floor、bid-bidding、no-bid）参与排序，设置各自的排序权重
    public static final List<Integer> SAME_LAYER_BID_ORDER = Arrays.asList(1, 2, 3, 0);

    // 未知渠道的错误（一般内部error）
    public static final String UNKNOWN_ERROR_CODE = "-1";


    // 广告无收益，默认价格
    public static final double VALUE_NO_ECPM = 0;

    public static final int PADDING_DIP = 10;

    public static final int ADMORE_MODE = -1;

    public static final int ADMORE_TARGET_PRESSURE_MODE = -1;

    public static final int TARGET_PRESSURE_LENGTH = 4;

    public static final int TARGET_PRESSURE_RETRY_LENGTH = 1;

    public static final String ADMORE_WIN_ADN_TYPE_KEY = "win_adn_type";

    public static final String ADMORE_WIN_ADN_ECPMS_KEY = "win_adn_ecpms";

    public static final String ADMORE_TARGET_PRESSURE_TIMES_KEY = "pressure_times";

    public static final String ADMORE_TARGET_PRESSURE_ECPM_KEY = "pressure_ecpm";

    public static final int ADMORE_CSJ_SKIP_MODE = -1;

    // 穿山甲最多尝试次数
    public static final int SKIP_CSJ_LENGTH = 4;

    public static final String ADMORE_SKIP_CSJ_TIMES_KEY = "csj_skip_times";

    // 穿山甲跳过的价格
    public static final String ADMORE_SKIP_CSJ_ECPM_KEY = "csj_skip_ecpm";

    // 目标穿山甲价格需要比前一次重试目标价格小的差值
    public static final int SKIP_CSJ_SAFETY_DIFF = 100;
}
