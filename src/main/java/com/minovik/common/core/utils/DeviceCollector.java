/*
 * Builds a device report for the collector's singleton clients. getDeviceInfo submits collection
 * to Async and hands the finished DeviceInfo to the callback from that task. collect reads build
 * fields, the device id, storage, SIM, screen, memory and CPU count, and adds the installed app
 * list only when asked.
 */
package com.minovik.common.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.minovik.common.core.api.beans.AppInfo;
import com.minovik.common.core.api.beans.DeviceInfo;
import com.minovik.common.core.utils.async.Async;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Gathers the device report, off the calling thread.
 */
public class DeviceCollector {
    private static final DeviceCollector INSTANCE = new DeviceCollector();

    public interface Callback {
        void onCollected(DeviceInfo deviceInfo);
    }

    public static DeviceCollector getInstance() {
        return INSTANCE;
    }

    /** Collects the report (with the installed apps when withApps) and hands it to callback. */
    public void getDeviceInfo(boolean withApps, Callback callback) {
        // The callback runs inside the submitted task, not on the caller's thread. Any exception
        // thrown during collection means the callback is never called.
        Async.submit(() -> callback.onCollected(collect(withApps)));
    }

    private DeviceInfo collect(boolean withApps) {
        Context context = Utils.context();
        DeviceInfo info = new DeviceInfo();
        info.clientVersion = ApkUtils.get().getVersionCode();
        info.androidVersion = Build.VERSION.RELEASE;
        info.apiVersion = Build.VERSION.SDK_INT;
        info.phoneModel = Build.MODEL;
        info.phoneBrand = Build.BRAND;
        info.rom = Build.MANUFACTURER;
        info.romVersion = Build.DISPLAY;
        info.deviceId = SystemUtil.getDeviceId();
        // True only when external storage reports MEDIA_MOUNTED; read-only or absent storage gives
        // false.
        info.sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True only for a ready SIM. A missing telephony service counts as no SIM.
        info.hasSim = telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The long side divided by the short side, whatever the orientation. max(1, ...) avoids
        // dividing by zero. Example: 1080 by 2340 gives 2340 / 1080 = 2.1666, stored as "2.17".
        // Locale.US keeps the decimal point a dot.
        info.aspectRatio = String.format(Locale.US, "%.2f",
                Math.max(metrics.widthPixels, metrics.heightPixels) / (float) Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels)));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Bytes to whole MiB. Example: 4294967296 / 1048576 = 4096.
        info.totalMemory = (int) (memory.totalMem / (1024 * 1024));
        info.cpuLevel = Runtime.getRuntime().availableProcessors();
        if (withApps) {
            info.installApps = new ArrayList<>();
            // Flags 0 returns the plain package entries. An app whose applicationInfo is null gets
            // a null name.
            for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(0)) {
                AppInfo app = new AppInfo();
                app.packageName = pkg.packageName;
                app.name = pkg.applicationInfo == null ? null
                        : String.valueOf(pkg.applicationInfo.loadLabel(context.getPackageManager()));
                app.versionName = pkg.versionName;
                app.versionCode = pkg.versionCode;
                app.firstInstallTime = pkg.firstInstallTime;
                info.installApps.add(app);
            }
        }
        return info;
    }
}
