/*
 * One shared client that registers a device with a remote API, keeps the returned user token,
 * uploads encrypted device info once, and reports events and ad data. init must run before any
 * request, since it stores the AES key and access token and reloads a saved user token. Calls run
 * on the NETWORKING scheduler and deliver results on ASYNC. A successful register stores the token
 * and schedules device collection 8 s later. deviceInfoUploading and a persisted flag allow at
 * most one upload in flight and stop further uploads after one success.
 */
package com.minovik.common.turbo;

import android.util.Log;

import com.minovik.common.core.api.beans.DeviceInfo;
import com.minovik.common.core.api.beans.ResultResponse;
import com.minovik.common.core.utils.AESUtils;
import com.minovik.common.core.utils.Base64;
import com.minovik.common.core.utils.DeviceCollector;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.SPUtils;
import com.minovik.common.core.utils.SystemUtil;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.Utils;
import com.minovik.common.core.utils.async.MinovikSchedulers;
import com.minovik.common.turbo.api.ApiClient;
import com.minovik.common.turbo.beans.AdEvent;
import com.minovik.common.turbo.beans.AesProtectedBody;
import com.minovik.common.turbo.beans.HandleEvent;
import com.minovik.common.turbo.beans.RegisterBody;
import com.minovik.common.turbo.beans.RegisterResponseBody;
import com.minovik.common.turbo.callback.RegisterCallback;

import java.util.HashMap;
import java.util.Map;

public class Turbo {

    private static final String TAG = "Turbo";

    /**
     * SPUtils keys; renaming either one orphans data already stored under the old key.
     */
    private static final String USER_TOKEN_KEY = "turbo_user_token";

    private static final String DEVICE_INFO_UPLOADED_KEY = "turbo_device_info_uploaded";

    private String accessToken;

    private String aesKey;

    private String userToken;

    /**
     * In-memory guard only, so it starts false again after a process restart.
     */
    private boolean deviceInfoUploading;

    /**
     * Returns the instance held by InstanceHolder, which is created once when that class
     * initializes.
     */
    public static Turbo get() {
        return InstanceHolder.getInstance();
    }

    /**
     * Both values are required and an empty one throws IllegalArgumentException. The user token is
     * reread from storage with an empty default, so isRegisterSuccess stays false until a register
     * response has stored one.
     */
    public void init(String aesKey, String accessToken) {
        if (TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("缺少参数，请检查");
        }
        this.aesKey = aesKey;
        this.accessToken = accessToken;
        userToken = SPUtils.getString(USER_TOKEN_KEY, "");
    }

    public boolean isRegisterSuccess() {
        return !TextUtils.isEmpty(userToken);
    }

    /**
     * The derived name is a three-character prefix plus the device id, so a 62-character device id
     * gives a 65-character name and trips the length check below.
     */
    public void register(String channel, int assetType, RegisterCallback callback) {
        String deviceId = SystemUtil.getDeviceId();
        String gameName = "游客_" + deviceId;
        register(deviceId, gameName, channel, assetType, callback);
    }

    public void register(String deviceId,
                         String gameName,
                         String channel,
                         int assetType,
                         RegisterCallback callback) {
        if (TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(gameName) ||
                TextUtils.isEmpty(channel)) {
            throw new IllegalArgumentException("参数为空，请检查参数");
        }
        // Lengths are capped below 64: 63 characters pass and 64 throw IllegalArgumentException.
        if (deviceId.length() >= 64 ||
                gameName.length() >= 64 ||
                channel.length() >= 64) {
            throw new IllegalArgumentException("参数长度不能超过64");
        }
        // The callback runs on the ASYNC scheduler, not on the UI thread.
        ApiClient.getInstance()
                .getApi()
                .register(accessToken, new RegisterBody(deviceId, gameName, channel, assetType))
                .subscribeOn(MinovikSchedulers.NETWORKING)
                .observeOn(MinovikSchedulers.ASYNC)
                .subscribe(
                        resultResponse -> onRegisterResponse(callback, resultResponse),
                        throwable -> onRegisterFailed(callback, throwable)
                );
    }

    private void onRegisterResponse(RegisterCallback callback,
                                    ResultResponse<RegisterResponseBody> resultResponse) throws Exception {
        Log.d(TAG, "turbo register success");
        if (resultResponse != null && resultResponse.data != null) {
            // Stores and persists whatever token the response carries, before scheduling device
            // collection and notifying the callback.
            userToken = resultResponse.data.getToken();
            SPUtils.putString(USER_TOKEN_KEY, userToken);
            // Collection runs 8000 ms later on the UI thread, and collectDeviceInfo rechecks the
            // token and both flags at that point.
            Utils.runOnUiThreadDelay(this::collectDeviceInfoDeferred, 8000);
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailed("net response error");
            }
        }
    }

    /**
     * Reports the throwable's message to the callback, which can be null when the throwable
     * carries no message.
     */
    private static void onRegisterFailed(RegisterCallback callback, Throwable throwable) throws Exception {
        Log.d(TAG, "turbo register failed");
        if (callback != null) {
            callback.onFailed(throwable.getMessage());
        }
        throwable.printStackTrace();
    }

    private void collectDeviceInfoDeferred() {
        collectDeviceInfo();
    }

    /**
     * synchronized makes the check and set of deviceInfoUploading atomic across callers. It
     * returns early with no token, with an upload already in flight, or once an upload has
     * succeeded before.
     */
    public synchronized void collectDeviceInfo() {
        if (TextUtils.isEmpty(userToken)) {
            Log.d(TAG, "user token is empty");
            return;
        }
        if (deviceInfoUploading) {
            Log.d(TAG, "device info is uploading now, will not upload again");
            return;
        }
        boolean deviceInfoUploaded = SPUtils.getBoolean(DEVICE_INFO_UPLOADED_KEY, false);
        if (deviceInfoUploaded) {
            Log.d(TAG, "device info already uploaded, will not upload again");
            return;
        }
        // Set before the asynchronous collection starts. It is cleared only by the catch in
        // uploadDeviceInfo or by the success and failure handlers, and stays true until one of
        // them runs.
        deviceInfoUploading = true;
        DeviceCollector.getInstance().getDeviceInfo(true, this::uploadDeviceInfo);
    }

    private void uploadDeviceInfo(DeviceInfo deviceInfo) {
        try {
            // Gson JSON is AES-encrypted with the Base64-decoded key. A decode or encryption
            // failure lands in the catch, which clears the in-flight flag so a later call can try
            // again.
            String deviceInfoEncrypted = AESUtils.encrypt(GsonHelper.get().toJsonString(deviceInfo), Base64.decode(aesKey));
            ApiClient.getInstance()
                    .getApi()
                    .uploadDeviceInfo(accessToken, userToken, new AesProtectedBody(deviceInfoEncrypted))
                    .subscribeOn(MinovikSchedulers.NETWORKING)
                    .observeOn(MinovikSchedulers.ASYNC)
                    .subscribe(resultResponse -> onCollectDeviceSuccess(resultResponse),
                            throwable -> onCollectDeviceFailed(throwable)
                    );
        } catch (Exception exception) {
            exception.printStackTrace();
            deviceInfoUploading = false;
        }
    }

    private void onCollectDeviceSuccess(ResultResponse resultResponse) throws Exception {
        Log.d(TAG, "turbo collect device success");
        // Any delivered response counts as success and persists the flag, so later
        // collectDeviceInfo calls return early even after a restart.
        SPUtils.putBoolean(DEVICE_INFO_UPLOADED_KEY, true);
        deviceInfoUploading = false;
    }

    private void onCollectDeviceFailed(Throwable throwable) throws Exception {
        Log.d(TAG, "turbo collect device failed");
        throwable.printStackTrace();
        // The persisted flag stays false, so the next collectDeviceInfo call retries the upload.
        deviceInfoUploading = false;
    }

    /**
     * Unlike ad, this checks only the user token; the access token is sent as it is.
     */
    public void handleEvent(String type) {
        if (TextUtils.isEmpty(userToken)) {
            Log.d(TAG, "user token is empty");
            return;
        }
        ApiClient.getInstance()
                .getApi()
                .handleEvent(accessToken, userToken, new HandleEvent(type))
                .subscribeOn(MinovikSchedulers.NETWORKING)
                .observeOn(MinovikSchedulers.ASYNC)
                .subscribe(resultResponse -> onHandleEventSuccess(resultResponse),
                        throwable -> onHandleEventFailed(throwable)
                );
    }

    private static void onHandleEventSuccess(ResultResponse resultResponse) throws Exception {
        Log.d(TAG, "turbo handle event success");
    }

    private static void onHandleEventFailed(Throwable throwable) throws Exception {
        Log.d(TAG, "turbo handle event failed");
        throwable.printStackTrace();
    }

    /**
     * The three guards return silently, so an ad event before a successful register is dropped.
     */
    public void ad(int eventType, int adSource, String adUnitId, String adPlacement, double adRevenue, int adRevenuePrecision) {
        if (TextUtils.isEmpty(userToken)) {
            Log.d(TAG, "user token is empty");
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            Log.d(TAG, "accessToken is empty");
            return;
        }
        if (TextUtils.isEmpty(aesKey)) {
            Log.d(TAG, "aesKey is empty");
            return;
        }
        Map<String, String> headerMap = new HashMap<>();
        AdEvent adEvent = new AdEvent(adSource, adUnitId, adPlacement, adRevenuePrecision, adRevenue);
        String adEventJson = GsonHelper.get().toJsonString(adEvent);
        // The same ts value goes into the timestamp header and into the signature, so the receiver
        // can recompute the signature from the header and body.
        long ts = System.currentTimeMillis();
        headerMap.put("timestamp", String.valueOf(ts));
        try {
            String adEventEncrypted = AESUtils.encrypt(adEventJson, Base64.decode(aesKey));
            // The signature covers the encrypted text, not the JSON, and uses the Base64 key
            // string itself as the secret: body "X", ts 1000 and key "K" give md5Hex("X1000K").
            String sign = SignHelper.sign(adEventEncrypted, ts, aesKey);
            headerMap.put("signature", sign);
            AesProtectedBody requestBody = new AesProtectedBody(adEventEncrypted);
            ApiClient.getInstance()
                    .getApi()
                    .reportAd(headerMap, accessToken, userToken, eventType, requestBody)
                    .subscribeOn(MinovikSchedulers.NETWORKING)
                    .observeOn(MinovikSchedulers.ASYNC)
                    .subscribe(
                            Turbo::onAdSuccess,
                            Turbo::onAdFailed
                    );
        } catch (Exception e) {
            // If encryption fails, the event is dropped after the stack trace, with no retry.
            e.printStackTrace();
        }
    }

    private static void onAdSuccess(ResultResponse resultResponse) throws Exception {
        Log.d(TAG, "turbo ad success");
    }

    private static void onAdFailed(Throwable throwable) throws Exception {
        Log.d(TAG, "turbo ad failed");
        throwable.printStackTrace();
    }

    /**
     * The nested class holds the single instance; it is created on first access through
     * getInstance.
     */
    public static class InstanceHolder {
        private static final Turbo INSTANCE = new Turbo();

        private InstanceHolder() {
        }

        public static Turbo getInstance() {
            return INSTANCE;
        }
    }
}
