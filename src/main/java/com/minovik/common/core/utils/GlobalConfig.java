/*
 * Mutable process-wide switches held in public static fields. Anything can read or overwrite them.
 */
package com.minovik.common.core.utils;

import android.content.Context;

/**
 * Process-wide settings handed in by the application at start (see GravitySDK).
 */
public class GlobalConfig {
    /**
     * Null until setApplicationContext runs.
     */
    public static Context CONTEXT;
    public static boolean DEBUG;
    /**
     * The two strings default to empty, not null, so reading them before they are set is harmless.
     */
    public static String BUILD_TYPE = "";
    public static String FLAVOR = "";

    public static void setApplicationContext(Context context) {
        CONTEXT = context;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setBuildType(String buildType) {
        BUILD_TYPE = buildType;
    }

    public static void setFlavor(String flavor) {
        FLAVOR = flavor;
    }
}
