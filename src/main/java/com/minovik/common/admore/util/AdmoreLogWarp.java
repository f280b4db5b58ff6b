/*
 * Wraps XLog so debug, error and JSON messages are written only while AMSDK.isLogDebug() is true,
 * each with a fixed-width tag prefix.
 */
package com.minovik.common.admore.util;

import com.elvishew.xlog.XLog;
import com.minovik.common.admore.AMSDK;

public class AdmoreLogWarp {
    public static void d(String tag, String msg) {
        if (AMSDK.isLogDebug()) XLog.d(getPrefix(tag)+msg);
    }

    public static void e(String tag, String msg) {
        if (AMSDK.isLogDebug()) XLog.e(getPrefix(tag)+msg);
    }

    public static void json(String tag, String msg) {
        if (AMSDK.isLogDebug()) {
            XLog.d("json "+getPrefix(tag));
            XLog.json(msg);
        }
    }

    private static String getPrefix(String tag) {
        // Pads with '=' and cuts to 25 characters plus a space: "TTAdapter" (9 characters) gets 16
        // '=' signs; a tag longer than 25 is truncated.
        String prefix = tag+"=======================";
        return prefix.substring(0, Math.min(prefix.length(), 25))+" ";
    }
}
