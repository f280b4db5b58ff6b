/*
 * Writes log lines through XLog only in debug builds, each prefixed by a fixed-width tag column.
 */
package com.minovik.common.admore.bridge.cocos.utils;

import com.elvishew.xlog.XLog;
import com.minovik.common.core.utils.ApkUtils;

/**
 * 日志输出
 */

public class LogWrapper {

    // 将 tag 用 "=" 补齐并截断为 25 个字符
    private static String formatTag(String tag) {
        // Example: tag "Ads" plus 23 '=' is 26 characters, cut to "Ads" and 22 '='; a one-letter
        // tag gives only 24 characters, so no cut happens.
        final String unit = "=======================";
        String ret = tag + unit;
        return ret.substring(0, Math.min(ret.length(), 25)) + " ";
    }

    public static void d(String tag, String msg) {
        if (ApkUtils.isDebug()) {
            XLog.d(formatTag(tag) + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ApkUtils.isDebug()) {
            XLog.e(formatTag(tag) + msg);
        }
    }

    /**
     * Logs the tag on its own line, then the message as formatted JSON.
     */
    public static void json(String tag, String msg) {
        if (ApkUtils.isDebug()) {
            XLog.d("json " + formatTag(tag));
            XLog.json(msg);
        }
    }
}
