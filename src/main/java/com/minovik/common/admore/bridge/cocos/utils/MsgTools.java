/*
 * Prints bridge messages at error level under one tag while the shared logEnabled switch, on by
 * default, is set.
 */
package com.minovik.common.admore.bridge.cocos.utils;

import android.util.Log;

public class MsgTools {
    private static final String TAG = "AMJSBridge";
    public static boolean logEnabled = true;

    public MsgTools() {
    }

    public static void printMsg(String msg) {
        if (logEnabled) {
            Log.e(TAG, msg);
        }

    }

    public static void setLogDebug(boolean enabled) {
        logEnabled = enabled;
    }
}
