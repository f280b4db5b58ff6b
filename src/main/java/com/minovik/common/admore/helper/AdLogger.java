/*
 * Debug, error and JSON logging through XLog, emitted only while AMSDK.isLogDebug() is true, with
 * each message prefixed by a fixed-width tag so log lines align.
 */
package com.minovik.common.admore.helper;

import com.elvishew.xlog.XLog;
import com.minovik.common.admore.AMSDK;

public class AdLogger {

    public static void logDebug(String tag, String msg) {
        if (AMSDK.isLogDebug()) XLog.d(format(tag) + msg);
    }

    public static void logError(String tag, String msg) {
        if (AMSDK.isLogDebug()) XLog.e(format(tag) + msg);
    }

    public static void logJson(String tag, String msg) {
        if (AMSDK.isLogDebug()) {
            XLog.d("json " + format(tag));
            XLog.json(msg);
        }
    }

    /**
     * Appends '=' characters to the tag and cuts the result to at most 25 characters, then adds a
     * space; longer tags are truncated.
     */
    private static String format(String tag) {
        String padded = tag + "=======================";
        return padded.substring(0, Math.min(padded.length(), 25)) + " ";
    }
}
