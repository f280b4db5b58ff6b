/*
 * Reads SIM, subscription and device identifiers through the platform telephony services. Hidden
 * or version-dependent methods are called by name through JavaCalls, and failures fall back to
 * defaults such as 1, -1, an empty string or null. The identifier getters keep static caches: the
 * forms without a slot hold one value plus a loaded flag, and the slot forms hold a CacheInfo per
 * slot index. On MIUI 12 or later (isMiui) a first attempt is remembered even when it gave null.
 * MethodInvokeInterceptor sends reflective TelephonyManager calls for four identifier methods to
 * these cached getters and invokes everything else normally.
 */
package com.minovik.common.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * Created at class load from GlobalConfig.CONTEXT, which therefore has to be set before this
     * class is first touched; every cached identifier getter queries through this shared instance
     * rather than a caller's Context.
     */
    public static TelephonyManager sTelephonyManager = (TelephonyManager) GlobalConfig.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
    public static SubscriptionManager sSubscriptionManager;

    static {
        // Only assigned on API 22 and above; on older releases sSubscriptionManager stays null,
        // and getActiveSubscriptionInfoList then throws a NullPointerException that its catch
        // swallows, returning null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            sSubscriptionManager = (SubscriptionManager) GlobalConfig.CONTEXT.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
    }

    /**
     * getSimCount is called by name; any failure, including a null result failing the int
     * unboxing, leaves the default of 1.
     */
    public static int getSimCount(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int count = 1;

        try {
            Object object = JavaCalls.callMethod(telephonyManager, "getSimCount");
            count = (int) object;
        } catch (Throwable t) {

        }
        return count;
    }

    /**
     * Same pattern as getSimCount: the reflective result is returned, and any Throwable yields 1.
     */
    public static int getPhoneCount(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Object object = null;
        try {
            object = JavaCalls.callMethod(telephonyManager, "getPhoneCount");
            return (int) object;
        } catch (Throwable throwable) {
            return 1;
        }
    }

    /**
     * maybe <0 if telephoney not suport
     */
    public static int getDefaultDataSubId(final Context context) {
        // On API 22+ the method is called by name; a RuntimeException, including a null result
        // failing the int cast, is printed and falls through to -1, as does any older API level.
        if (Build.VERSION.SDK_INT >= 22) {
            final SubscriptionManager subscriptionManager =
                    (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            try {
                return (int) JavaCalls.callMethod(subscriptionManager, "getDefaultDataSubscriptionId");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * maybe < 0 if telephoney not suport
     */
    public static int getCurrentDataSlotId(final Context context) {
        // Same as getDefaultDataSubId but reads getDefaultDataPhoneId, so the value is a phone id
        // rather than a subscription id.
        if (Build.VERSION.SDK_INT >= 22) {
            final SubscriptionManager subscriptionManager =
                    (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            try {
                return (int) JavaCalls.callMethod(subscriptionManager, "getDefaultDataPhoneId");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static String getTelephoneOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception from the manager gives an empty string instead of propagating.
        try {
            return telephonyManager.getSimOperator();
        } catch (Exception exception) {
            return "";
        }
    }

    public static boolean isChinaMobile(String simOperator) {
        // Exact, null-safe comparison against three codes, so "46002" is true but "460021" is
        // false, unlike isUnicom, which matches prefixes.
        return TextUtils.equals(simOperator, "46000") || TextUtils.equals(simOperator, "46002") || TextUtils.equals(simOperator, "46007");
    }

    public static boolean isUnicom(String simOperator) {
        boolean result = false;
        // Prefix match, so "460011" also counts; null gives false.
        if (simOperator != null && (simOperator.startsWith("46001") || simOperator.startsWith("46009"))) {
            result = true;
        }
        return result;
    }

    public static boolean isNetworkEnabled(int subId, Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reads getDataNetworkType for subId by name; null or 0 means no data network, and any
            // Exception means false.
            Integer net = (Integer) JavaCalls.callMethod(telephonyManager, "getDataNetworkType", subId);
            return net != null && net != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * TelephonyManager identifier methods are answered from the caches below instead of running
     * the real call. Any other method, or a name that falls through the switch, is invoked
     * normally at the end. Errors while redirecting are printed and also fall back to the real
     * invoke; exceptions from that invoke reach the caller.
     */
    public static Object MethodInvokeInterceptor(Method method, Object obj, Object[] args) throws InvocationTargetException, IllegalAccessException {
        try {
            if (method.getDeclaringClass().equals(TelephonyManager.class)) {
                String methodName = method.getName();
                PhoneUtils.logDebug("methodName:" + methodName);
                switch (methodName) {
                case "getSubscriberId":
                    // Only null is tested here, so an empty args array reaches args[0] and throws,
                    // which the catch turns into a real invoke.
                    if (args == null) {
                        PhoneUtils.logDebug("PhoneUtils.getSubscriberId();");
                        return PhoneUtils.getSubscriberId();
                    } else {
                        PhoneUtils.logDebug("PhoneUtils.getSubscriberId((Integer) args[0]);");
                        // (int) unboxes an Integer; any other argument type throws
                        // ClassCastException, caught below.
                        return PhoneUtils.getSubscriberId((int) args[0]);
                    }
                case "getDeviceId":
                    if ((args == null) || (args.length == 0)) {
                        PhoneUtils.logDebug("PhoneUtils.getDeviceId();");
                        return PhoneUtils.getDeviceId();
                    } else {
                        PhoneUtils.logDebug("PhoneUtils.getDeviceId((Integer) args[0]);");
                        return PhoneUtils.getDeviceId((int) args[0]);
                    }
                case "getImei":
                    if ((args == null) || (args.length == 0)) {
                        PhoneUtils.logDebug("PhoneUtils.getImei();");
                        return PhoneUtils.getImei();
                    } else {
                        PhoneUtils.logDebug("PhoneUtils.getImei((Integer) args[0]);");
                        return PhoneUtils.getImei((int) args[0]);
                    }
                case "getMeid":
                    PhoneUtils.logDebug("");
                    // getMeid is always sent to the slot form; a call with no arguments throws on
                    // args[0] and falls back to the real invoke.
                    return PhoneUtils.getMeid((int) args[0]);
                default:
                    break;
                }
            } else {
                PhoneUtils.logDebug("method.getDeclaringClass:" + method.getDeclaringClass() + " methodName:" + method.getName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached for methods not redirected and for any redirect that threw.
        return method.invoke(obj, args);
    }

    /**
     * Looks up the row whose sim_id equals slotIndex in the telephony siminfo provider and returns
     * its _id. Returns -1 when there is no row, the cursor is null, or the query throws. The
     * finally block closes the cursor on every return path.
     */
    public static int getSubId(int slotIndex, Context context) {
        Uri uri = Uri.parse("content://telephony/siminfo");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(uri, new String[]{"_id", "sim_id"}, "sim_id = ?",
                            new String[]{String.valueOf(slotIndex)}, null);
            // When several rows share the sim_id, only the first returned row is used.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_id");
                return cursor.getInt(columnIndex);
            }
        } catch (Exception exception) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Reads ro.miui.ui.version.name through the hidden SystemProperties.get and parses everything
     * after the first character as an integer, so "V12" gives true and "V11" false. An empty
     * value, a single character, a non-numeric tail such as "V12.5", or any reflection failure
     * gives false.
     */
    private static Boolean checkMiuiVersion() {
        try {
            @SuppressLint("PrivateApi") final Class props = Class.forName("android.os.SystemProperties");
            final String versionName = (String) props.getDeclaredMethod("get", String.class).invoke(props, "ro.miui.ui.version.name");
            if (!TextUtils.isEmpty(versionName)) {
                if (versionName.length() < 2) {
                    return false;
                }
                try {
                    final int version = Integer.valueOf(versionName.substring(1));
                    return version >= 12;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null until the first isMiui call, then holds the result for the process lifetime; nothing is
     * synchronized, so concurrent first calls may each run the check, with the same result.
     */
    private static Boolean miuiCheckCache = null;

    private static Boolean isMiui() {
        if (miuiCheckCache == null) {
            miuiCheckCache = checkMiuiVersion();
        }
        return miuiCheckCache;
    }

    /**
     * Per-slot cache entry: mValue is the last query result, possibly null, and mIsAccessed marks
     * that a query was made; the getters always create it with true.
     */
    public static class CacheInfo {
        public String mValue = "";
        public Boolean mIsAccessed = false;

        public CacheInfo(String value, Boolean isAccessed) {
            mValue = value;
            mIsAccessed = isAccessed;
        }
    }

    private static String cachedSubscriberId;
    private static Boolean subscriberIdLoaded = false;

    private static HashMap<Integer, CacheInfo> subscriberIdCache = new HashMap<Integer, CacheInfo>();

    /**
     * Without READ_PHONE_STATE this returns null and caches nothing, so a later grant takes
     * effect. On MIUI 12+ the value is kept once loaded, even if null; elsewhere a null is queried
     * again on each call. A SecurityException from the manager is not caught here.
     */
    public static String getSubscriberId() {
        if (!hasPhoneStatePermission(GlobalConfig.CONTEXT)) {
            return null;
        }
        if (isMiui() && subscriberIdLoaded) {
            return cachedSubscriberId;
        }
        if (cachedSubscriberId == null) {
            cachedSubscriberId = sTelephonyManager.getSubscriberId();
            subscriberIdLoaded = true;
        }
        return cachedSubscriberId;
    }

    public static String getSubscriberId(int slotIndex) {
        // A non-null cached value is returned on every platform. On MIUI 12+ a cached null is also
        // returned, so a failed slot is queried only once; elsewhere nulls are queried again. The
        // permission check sits inside querySubscriberId, so a permission-denied null is cached
        // too.
        if (subscriberIdCache.containsKey(slotIndex) && subscriberIdCache.get(slotIndex).mValue != null) {
            return subscriberIdCache.get(slotIndex).mValue;
        }
        if (isMiui() &&
                (subscriberIdCache.containsKey(slotIndex) && subscriberIdCache.get(slotIndex).mIsAccessed)) {
            return subscriberIdCache.get(slotIndex).mValue;
        }
        String subscriberId = querySubscriberId(slotIndex);
        subscriberIdCache.put(slotIndex, new CacheInfo(subscriberId, true));
        return subscriberId;
    }

    private static String querySubscriberId(int slotIndex) {
        if (!hasPhoneStatePermission(GlobalConfig.CONTEXT)) {
            return null;
        }
        String subscriberId = null;
        try {
            // Calls the slot overload by name; any Throwable yields null.
            subscriberId = (String) JavaCalls.callMethod(sTelephonyManager,
                    "getSubscriberId", slotIndex);
        } catch (Throwable th) {
            subscriberId = null;
        }
        return subscriberId;
    }

    public static boolean hasPhoneStatePermission(final Context context) {
        if (context == null) {
            return false;
        }
        // Checks the permission for this process's pid and uid; a null context counts as not
        // granted.
        return context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                android.os.Process.myPid(), android.os.Process.myUid()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private static String cachedDeviceId;
    private static Boolean deviceIdLoaded = false;
    private static HashMap<Integer, CacheInfo> deviceIdCache = new HashMap<>();

    private static String queryDeviceId(int slotIndex) {
        if (!hasPhoneStatePermission(GlobalConfig.CONTEXT)) {
            return null;
        }
        String deviceId = null;
        try {
            // Slot overload of getDeviceId called by name; without permission or on any Throwable
            // the result is null.
            deviceId = (String) JavaCalls.callMethod(sTelephonyManager,
                    "getDeviceId", slotIndex);
        } catch (Throwable th) {
        }
        return deviceId;
    }

    /**
     * Same caching rule as getSubscriberId(). Where the platform refuses (no permission, or a
     * newer platform), the id is null.
     */
    public static String getDeviceId() {
        // No permission check here: a SecurityException is printed and still marks the id loaded,
        // so on MIUI a denied first call stays null for the process.
        if (isMiui() && deviceIdLoaded) {
            return cachedDeviceId;
        }
        if (cachedDeviceId == null) {
            try {
                cachedDeviceId = sTelephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            deviceIdLoaded = true;
        }
        return cachedDeviceId;
    }

    public static String getDeviceId(int slotIndex) {
        // Same per-slot caching rule as getSubscriberId(int).
        if (deviceIdCache.containsKey(slotIndex) && deviceIdCache.get(slotIndex).mValue != null) {
            return deviceIdCache.get(slotIndex).mValue;
        }
        if (isMiui() &&
                (deviceIdCache.containsKey(slotIndex) && deviceIdCache.get(slotIndex).mIsAccessed)) {
            return deviceIdCache.get(slotIndex).mValue;
        }
        String deviceId = queryDeviceId(slotIndex);
        deviceIdCache.put(slotIndex, new CacheInfo(deviceId, true));
        return deviceId;
    }

    private static String cachedImei;
    private static Boolean imeiLoaded = false;

    private static HashMap<Integer, CacheInfo> imeiCache = new HashMap<Integer, CacheInfo>();
    private static HashMap<Integer, CacheInfo> meidCache = new HashMap<Integer, CacheInfo>();

    private static String queryImei() {
        if (!hasPhoneStatePermission(GlobalConfig.CONTEXT)) {
            return null;
        }
        String imei = null;
        try {
            // No-argument getImei called by name; without permission or on any Throwable the
            // result is null.
            imei = (String) JavaCalls.callMethod(sTelephonyManager, "getImei");
        } catch (Throwable th) {
        }
        return imei;
    }

    public static String getImei() {
        // Unlike getSubscriberId(), a permission-denied null also sets imeiLoaded, so on MIUI it
        // is not queried again after a later grant.
        if (isMiui() && imeiLoaded) {
            return cachedImei;
        }
        if (cachedImei == null) {
            cachedImei = queryImei();
            imeiLoaded = true;
        }
        return cachedImei;
    }

    private static String queryImeiForSlot(int slotIndex) {
        if (!hasPhoneStatePermission(GlobalConfig.CONTEXT)) {
            return null;
        }
        String imei = null;
        try {
            imei = (String) JavaCalls.callMethod(sTelephonyManager, "getImei", slotIndex);
        } catch (Throwable th) {
        }
        return imei;
    }

    public static String getImei(int slotIndex) {
        if (imeiCache.containsKey(slotIndex) && imeiCache.get(slotIndex).mValue != null) {
            return imeiCache.get(slotIndex).mValue;
        }
        if (isMiui() && imeiCache.containsKey(slotIndex) && imeiCache.get(slotIndex).mIsAccessed) {
            return imeiCache.get(slotIndex).mValue;
        }
        String imei = queryImeiForSlot(slotIndex);
        imeiCache.put(slotIndex, new CacheInfo(imei, true));
        return imei;
    }

    private static String queryMeid(int slotIndex) {
        String meid;
        // getMeid exists from API 26 (O), so older releases return null before the permission
        // check; newer ones call it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        if (!hasPhoneStatePermission(GlobalConfig.CONTEXT)) {
            return null;
        }
        try {
            meid = sTelephonyManager.getMeid(slotIndex);
        } catch (Exception exception) {
            meid = null;
        }
        return meid;
    }

    public static String getMeid(int slotIndex) {
        // Same per-slot caching rule as getImei(int).
        if (meidCache.containsKey(slotIndex) && meidCache.get(slotIndex).mValue != null) {
            return meidCache.get(slotIndex).mValue;
        }
        if (isMiui() && meidCache.containsKey(slotIndex) && meidCache.get(slotIndex).mIsAccessed) {
            return meidCache.get(slotIndex).mValue;
        }
        String meid = queryMeid(slotIndex);
        meidCache.put(slotIndex, new CacheInfo(meid, true));
        return meid;
    }

    private static List<SubscriptionInfo> cachedSubscriptionInfos;
    private static Boolean subscriptionsLoaded = false;

    public static List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        // subscriptionsLoaded is set only when the call returns without throwing, so a failure is
        // retried on every platform, while a null list returned normally is kept on MIUI and
        // re-queried elsewhere.
        if (isMiui() && subscriptionsLoaded) {
            return cachedSubscriptionInfos;
        }
        if (cachedSubscriptionInfos == null) {
            try {
                cachedSubscriptionInfos = sSubscriptionManager.getActiveSubscriptionInfoList();
                subscriptionsLoaded = true;
            } catch (Throwable th) {

            }
        }
        return cachedSubscriptionInfos;
    }

    private static String cachedVoiceMailNumber = null;
    private static Boolean voiceMailLoaded = false;

    public static String getVoiceMailNumber() {
        if (isMiui() && voiceMailLoaded) {
            return cachedVoiceMailNumber;
        }
        // Same rule as getActiveSubscriptionInfoList: a thrown error leaves voiceMailLoaded false,
        // so it is retried.
        if (cachedVoiceMailNumber == null) {
            try {
                cachedVoiceMailNumber = sTelephonyManager.getVoiceMailNumber();
                voiceMailLoaded = true;
            } catch (Throwable th) {
            }
        }
        return cachedVoiceMailNumber;
    }

    /**
     * These forms ignore obj and forward to the cached getters without a slot.
     */
    public static String vGetSubscriberId(Object obj) {
        return getSubscriberId();
    }

    public static String vGetDeviceId(Object obj) {
        return getDeviceId();
    }

    public static String vGetImei(Object obj) {
        return getImei();
    }

    public static String vGetMeid(Object obj, int slotIndex) {
        return getMeid(slotIndex);
    }

    public static List<SubscriptionInfo> vGetActiveSubscriptionInfoList(Object obj) {
        return getActiveSubscriptionInfoList();
    }

    public static String vGetVoiceMailNumber(Object obj) {
        return getVoiceMailNumber();
    }

    /**
     * Slot forms that ignore obj and forward to the per-slot caches.
     */
    public static String vGetSubscriberId(Object obj, int slotIndex) {
        return getSubscriberId(slotIndex);
    }

    public static String vGetDeviceId(Object obj, int slotIndex) {
        return getDeviceId(slotIndex);
    }

    public static String vGetImei(Object obj, int slotIndex) {
        return getImei(slotIndex);
    }

    /**
     * These overloads ignore context and use the argument as the key of the per-slot caches,
     * although it is named subId.
     */
    public static String getSubscriberId(int subId, Context context) {
        return getSubscriberId(subId);
    }

    public static String getDeviceId(int subId, Context context) {
        return getDeviceId(subId);
    }

    public static String getImei(int subId, Context context) {
        return getImei(subId);
    }

    public static String getMeid(int subId, Context context) {
        return getMeid(subId);
    }

    /**
     * Has an empty body, so the interceptor's debug messages go nowhere.
     */
    private static void logDebug(String s) {
    }

}
