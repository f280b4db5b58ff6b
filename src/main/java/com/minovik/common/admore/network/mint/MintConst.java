/*
 * Holds fixed identifier constants for this package and reads an SDK version string from TTAdSdk's
 * ad manager.
 */
package com.minovik.common.admore.network.mint;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class MintConst {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    public static final String UNIT_ID = "YOUR_UNIT_ID";

    public static String getNetworkVersion() {
        String ver = "";
        // Any Throwable from the SDK call, including a missing class, leaves the result as an
        // empty string.
        try {
            ver = TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable t) {
        }
        return ver;
    }
}
