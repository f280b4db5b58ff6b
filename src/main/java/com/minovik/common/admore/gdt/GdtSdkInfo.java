/*
 * Holds GDT constants and reads the SDK version, giving an empty string when that read fails.
 */
package com.minovik.common.admore.gdt;

import com.qq.e.comm.managers.status.SDKStatus;

public class GdtSdkInfo {

    public static final int SIZE = 8;

    public static final String HEIGHT_KEY = "gdtad_height";

    public static String getSdkVersion() {
        // Catching Throwable also covers errors such as NoClassDefFoundError when the SDK classes
        // are absent.
        try {
            return SDKStatus.getSDKVersion();
        } catch (Throwable throwable) {
            return "";
        }
    }
}
