/*
 * Reads the version of the GDT SDK. Because it catches Throwable, a missing or mismatched SDK
 * class yields an empty string instead of a crash.
 */
package com.minovik.common.admore.network.gdt;

import com.qq.e.comm.managers.status.SDKStatus;

public class GDTConst {

    /** Empty when the SDK cannot tell. */
    public static String getNetworkVersion() {
        try {
            return SDKStatus.getSDKVersion();
        } catch (Throwable t) {
            return "";
        }
    }
}
