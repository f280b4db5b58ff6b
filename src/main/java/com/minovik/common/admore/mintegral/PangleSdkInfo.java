/*
 * Holds fixed string constants for an app and two placements and reads the Pangle SDK version,
 * returning an empty string if that call throws anything.
 */
package com.minovik.common.admore.mintegral;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class PangleSdkInfo {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String PLACEMENT_ID_C = "YOUR_PLACEMENT_ID_C";
    public static final String PLACEMENT_ID_D = "YOUR_PLACEMENT_ID_D";

    public static String getSdkVersion() {
        try {
            return TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable th) {
            return "";
        }
    }
}
