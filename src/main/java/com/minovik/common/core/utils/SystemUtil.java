/*
 * Reports the device id and network state, each read fresh through the application context on
 * every call.
 */
package com.minovik.common.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

/**
 * Facts about this device and its network.
 */
public class SystemUtil {
    private static final String DEVICE_ID_KEY = "system_device_id";

    /** ANDROID_ID, or an id made once for this install when the device gives none. */
    public static synchronized String getDeviceId() {
        // ANDROID_ID is read on every call; the stored fallback is used only when it is empty.
        String id = Settings.Secure.getString(Utils.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SPUtils.getString(DEVICE_ID_KEY, null);
            if (TextUtils.isEmpty(id)) {
                // A random UUID with dashes removed is 32 hex characters. It is saved so that
                // later calls return the same id.
                id = UUID.randomUUID().toString().replace("-", "");
                SPUtils.putString(DEVICE_ID_KEY, id);
            }
        }
        return id;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isMobileDataEnabled() {
        NetworkInfo info = activeNetwork();
        // True only when the active, connected network is mobile; a phone on Wi-Fi gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) Utils.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
