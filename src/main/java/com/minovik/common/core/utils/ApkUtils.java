/*
 * Gives access to facts about the running app. Static checks compare GlobalConfig.BUILD_TYPE and
 * FLAVOR against fixed names, and each build-type result is cached after its first check. Package
 * details come from one shared instance reached through get(), where each value is loaded on first
 * request through Guava's memoize and then reused. The channel name is a static field that falls
 * back to "base".
 */
package com.minovik.common.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ApkUtils {

    // APK 构建类型debug、release,用于区分debug和release
    private static volatile Boolean releaseFlag;
    // Each flag stays null until its check first runs, then holds the case-insensitive match
    // against BUILD_TYPE. Threads that race here only compute the same value again.
    private static volatile Boolean perfFlag;
    private static volatile Boolean debugFlag;
    // APK 构建类型huidu,用于区分灰度和线上
    private static volatile Boolean huiduFlag;
    // APK 应用名
    private final Supplier<String> appNameSupplier = Suppliers.memoize(() -> loadAppName());
    // 本地 PackageManager 管理器中获取相应的 ApplicationInfo
    private final Supplier<ApplicationInfo> packageMetaDataSupplier = Suppliers.memoize(() -> loadApplicationInfo());
    // 组织或渠道
    private static volatile String channelName;
    // APK 包版本名
    private final Supplier<String> versionNameSupplier = Suppliers.memoize(() -> loadVersionName());
    // APK 包版本号
    private final Supplier<Integer> versionCodeSupplier = Suppliers.memoize(() -> loadVersionCode());
    // APK 包包名
    private final Supplier<String> packageNameSupplier = Suppliers.memoize(() -> loadPackageName());
    // APK 包图标
    private final Supplier<Bitmap> bitmapSupplier = Suppliers.memoize(() -> loadAppIcon());

    // Resolves the label resource id to text. A label set as a literal string has id 0, which
    // makes getString throw, so the result is null.
    private static String loadAppName() {
        try {
            PackageInfo info = Utils.context().getPackageManager().getPackageInfo(Utils.context().getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            return Utils.res().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // GET_META_DATA makes the returned info include the manifest's meta-data bundle. Any failure
    // gives null.
    private static ApplicationInfo loadApplicationInfo() {
        try {
            PackageManager packageManager = Utils.context().getPackageManager();
            ApplicationInfo ai = null;
            try {
                ai = packageManager.getApplicationInfo(Utils.context().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return ai;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String loadVersionName() {
        try {
            PackageInfo info = Utils.context().getPackageManager().getPackageInfo(Utils.context().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Falls back to 0 on failure, so the memoized Integer is never null.
    private static Integer loadVersionCode() {
        try {
            PackageInfo info = Utils.context().getPackageManager().getPackageInfo(Utils.context().getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String loadPackageName() {
        try {
            PackageInfo info = Utils.context().getPackageManager().getPackageInfo(Utils.context().getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap loadAppIcon() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = Utils.context().getPackageManager();
            ai = pm.getApplicationInfo(Utils.context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Drawable drawable = pm.getApplicationIcon(ai);
        if (drawable != null && !(drawable instanceof BitmapDrawable)) {
            // An adaptive or vector icon is drawn into a bitmap of its own size.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // A drawable draws within its bounds, so the bounds must cover the whole bitmap before
            // draw.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }
        // A BitmapDrawable's own bitmap is returned without redrawing.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    // The instance is created when the Singleton holder class is first loaded, which the JVM does
    // only once.
    public static ApkUtils get() {
        return Singleton.instance;
    }

    public static String getFlavor() {
        return GlobalConfig.FLAVOR;
    }

    // BUILD_TYPE must be non-null on the first call. Because the result is cached, a later change
    // to BUILD_TYPE is not seen.
    public static boolean isDebug() {
        if (debugFlag == null) {
            debugFlag = GlobalConfig.BUILD_TYPE.equalsIgnoreCase("debug");
        }
        return debugFlag;
    }

    public static boolean isHuidu() {
        if (huiduFlag == null) {
            huiduFlag = GlobalConfig.BUILD_TYPE.equalsIgnoreCase("huidu");
        }
        return huiduFlag;
    }

    // equals is called on the constant, so a null flavor gives false.
    public static boolean isMaster() {
        return ProductFlavor.MASTER.equals(getFlavor());
    }

    public static boolean isPerf() {
        if (perfFlag == null) {
            perfFlag = GlobalConfig.BUILD_TYPE.equalsIgnoreCase("perf");
        }
        return perfFlag;
    }

    public static boolean isRelease() {
        if (releaseFlag == null) {
            releaseFlag = GlobalConfig.BUILD_TYPE.equalsIgnoreCase("release");
        }
        return releaseFlag;
    }

    public static boolean isSub() {
        return ProductFlavor.SUB1.equals(getFlavor());
    }

    public synchronized String getAppName() {
        return appNameSupplier.get();
    }

    public synchronized Bitmap getBitmap(Context context) {
        return bitmapSupplier.get();
    }

    // A null or empty channel name reads as "base".
    public String getChannelName() {
        if (TextUtils.isEmpty(channelName)) {
            return "base";
        }
        return channelName;
    }

    public synchronized ApplicationInfo getPackageMetaData() {
        return packageMetaDataSupplier.get();
    }

    public synchronized String getPackageName() {
        return packageNameSupplier.get();
    }

    public synchronized int getVersionCode() {
        return versionCodeSupplier.get();
    }

    public synchronized String getVersionName() {
        return versionNameSupplier.get();
    }

    // The value is written to a static field, so every caller of getChannelName sees it.
    public void setChannelName(String channelName) {
        ApkUtils.channelName = channelName;
    }

    @SuppressWarnings("AlibabaClassNamingShouldBeCamel")
    public static class Singleton {
        private static final ApkUtils instance = new ApkUtils();

        private Singleton() {}
    }

    // A constant holder for flavor names. In this class only MASTER and SUB1 are compared against
    // the flavor.
    public @interface ProductFlavor {

        String MASTER = "master";

        String SUB1 = "sub1";
        String SUB2 = "sub2";
        String SUB3 = "sub3";
        String SUB4 = "sub4";
        String SUB5 = "sub5";
        String SUB6 = "sub6";
    }
}
