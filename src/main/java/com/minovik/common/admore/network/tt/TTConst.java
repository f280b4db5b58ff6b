/*
 * Reads the TT SDK's version from its ad manager. Catching Throwable turns a missing or failing
 * SDK into an empty string.
 */
package com.minovik.common.admore.network.tt;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTConst {

    /** Empty when the SDK cannot tell. */
    public static String getNetworkVersion() {
        try {
            return TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable t) {
            return "";
        }
    }
}
