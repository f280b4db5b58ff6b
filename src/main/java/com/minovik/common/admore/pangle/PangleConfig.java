/*
 * Holds Pangle-related constants and a flag, and reads the SDK version without letting an SDK
 * failure escape.
 */
package com.minovik.common.admore.pangle;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class PangleConfig {
    public static boolean enabled = false;

    public static final String KEY_VIDEO_PLAY_BTN_SIZE = "tt_video_play_btn_SIZE";
    public static final String KEY_VIDEO_PLAY_BTN_BITMAP = "tt_video_play_btn_bitmap";
    public static final String KEY_IMAGE_HEIGHT = "tt_image_height";
    public static final String KEY_CAN_INTERRUPT_VIDEO = "tt_can_interrupt_video";
    public static final int MAX_COUNT = 15;

    /**
     * 获取SDK版本号
     */
    public static String getSdkVersion() {
        try {
            return TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable th) {/*ignore*/}
        return "";
    }
}
