/*
 * Static settings shared by the whole ad SDK. Setters store process-wide values that other code
 * reads, such as the event builders and the engine. init stores the app and user ids first, then
 * asks ConfigManager for the waterfall config and forwards the result to the caller's listener.
 * Every field keeps its default until a setter or init runs.
 */
package com.minovik.common.admore;

import com.minovik.common.admore.backend.ConfigManager;
import com.minovik.common.admore.beans.Config;
import com.minovik.common.admore.listener.AMSDKInitListener;

import app.config.BridgeConfig;

/**
 * The ad SDK's entry: its settings, and init, which fetches the waterfall config and hands it to
 * the engine.
 */
public class AMSDK {
    /**
     * Set only by init, so this and the next two getters return null before init has run.
     */
    private static String sAppId;
    private static String sAppKey;
    private static String sUserId;
    /**
     * Stays 0 until setClientVersion runs. CustomEvent.Builder copies it when the builder is
     * created, so set it before building events.
     */
    private static int sClientVersion;
    private static String sChannel;
    /**
     * -2 lies outside 0 to 3, so by default no single network is forced.
     */
    private static int sDebugAdnType = -2;
    private static boolean sLogDebug;
    private static boolean sProxyEnabled;
    private static boolean sSkipEnabled;
    private static boolean sTargetPressureEnabled;
    private static boolean sMoreThreadMode;

    /**
     * Keeps the app's ids and the user id, then gets the waterfall config; on success the engine
     * holds its placements before the listener hears of it.
     */
    public static void init(String appId, String appKey, String userId, AMSDKInitListener listener) {
        // The ids are stored before the config request starts, so the getters already return them
        // while the request is in flight.
        sAppId = appId;
        sAppKey = appKey;
        sUserId = userId;
        // The listener must not be null, because both callback paths call it with no null check.
        ConfigManager.getInstance().getConfig(appId, appKey, new ConfigManager.Callback() {
            @Override
            public void onSuccess(Config config) {
                // The engine receives the placements before onSuccess fires. This lets a load
                // started from the app's success handler find its placement.
                EngineWrapperHelper.getEngine().initWaterfallConfig(config.getAdList());
                listener.onSuccess();
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
            }
        });
    }

    public static String getAdmoreAppID() {
        return sAppId;
    }

    public static String getAdmoreAppKey() {
        return sAppKey;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static String getAdMoreVersionName() {
        return BridgeConfig.VERSION_NAME;
    }

    public static int getClientVersion() {
        return sClientVersion;
    }

    public static void setClientVersion(int clientVersion) {
        sClientVersion = clientVersion;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    /** The one network (0 to 3) the engine may pick in debug logging mode; any other value: all. */
    public static int getDebugAdnType() {
        return sDebugAdnType;
    }

    public static void setDebugAdnType(int debugAdnType) {
        sDebugAdnType = debugAdnType;
    }

    public static boolean isLogDebug() {
        return sLogDebug;
    }

    public static void setLogDebug(boolean logDebug) {
        sLogDebug = logDebug;
    }

    public static boolean isProxyEnabled() {
        return sProxyEnabled;
    }

    public static void setIsProxyEnabled(boolean proxyEnabled) {
        sProxyEnabled = proxyEnabled;
    }

    public static boolean isSkipEnabled() {
        return sSkipEnabled;
    }

    public static void setIsSkipEnabled(boolean skipEnabled) {
        sSkipEnabled = skipEnabled;
    }

    public static boolean isTargetPressureEnabled() {
        return sTargetPressureEnabled;
    }

    public static void setTargetPressureEnabled(boolean targetPressureEnabled) {
        sTargetPressureEnabled = targetPressureEnabled;
    }

    public static boolean isMoreThreadMode() {
        return sMoreThreadMode;
    }

    /**
     * This switch is one-way: nothing clears it, so the mode lasts for the life of the process.
     */
    public static void enableMoreThreadMode() {
        sMoreThreadMode = true;
    }
}
