package com.minovik.common.admore.helper;

import com.elvishew.xlog.XLog;
import com.minovik.common.admore.AMSDK;

public class AdLogger {

    public static void logDebug(String t, String msg) {
        if (AMSDK.isLogDebug()) XLog.d(format(t) + msg);
    }

    public static void logError(String t, String msg) {
        if (AMSDK.isLogDebug()) XLog.e(format(t) + msg);
    }

    public static void logJson(String t, String msg) {
        if (AMSDK.isLogDebug()) {
            XLog.d("json " + format(t));
            XLog.json(msg);
        }
    }

    private static String format(String t) {
        String s = t + "=======================";
        String substring = s.substring(0, Math.min(s.length(), 25));
        return substring + " ";
    }
}
