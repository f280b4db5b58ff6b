/*
 * Holds constants shared by the Kuaishou adapters and reads the SDK version, returning an empty
 * string if that SDK call throws anything.
 */
package com.minovik.common.admore.network.ks;

import com.kwad.sdk.api.KsAdSDK;

public class KSConst {
    public static final String REWARDEDVIDEO_SKIP_AFTER_THIRTY_SECOND = "KS_RV_SKIP_AFTER_THIRTY_SECOND";
    public static final int NETWORK_FIRM_ID= 28;
    public static final long EXPIRE_INTERNAL = 60 * 60 * 1000; //广告有效期1小时

    public static String getNetworkVersion() {
        try {
            return KsAdSDK.getSDKVersion();
        } catch (Throwable e) {
            return "";
        }
    }
}
