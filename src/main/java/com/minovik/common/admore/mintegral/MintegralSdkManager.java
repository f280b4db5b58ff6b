/*
 * Singleton that starts the Mintegral SDK once per process and reports the result to each caller's
 * AdnInitCallback. The progress is kept in the static initState as idle (0), initializing (1),
 * initialized (2) or failed (3). init refuses calls while initializing and otherwise posts initSdk
 * to the UI thread; initSdk checks app_id and app_key, answers success at once if already
 * initialized, and otherwise sets initializing, sets the channel and debug flag and starts the
 * SDK, whose callback records initialized or failed. A failed state does not block later calls, so
 * the next init tries again.
 */
package com.minovik.common.admore.mintegral;

import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.ChannelManager;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.AdNetworkSdk;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.core.utils.ApkUtils;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralSdkManager extends AdNetworkSdk {
    public static final String TAG;
    /**
     * Static and shared across every caller; the private constructor resets it to 0 when the
     * single instance is created.
     */
    private static int initState;
    private static MintegralSdkManager instance;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;
    private static final int STATE_FAILED = 3;

    static {
        TAG = "b";
    }

    private MintegralSdkManager() {
        initState = 0;
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized MintegralSdkManager getInstance() {
        if (instance == null) {
            instance = new MintegralSdkManager();
        }
        return instance;
    }

    public static int setInitState(int state) {
        MintegralSdkManager.initState = state;
        return state;
    }

    @Override
    public List<String> getExtraClassNames() {
        return new ArrayList<>();
    }

    @Override
    public void init(Context context, Map<String, Object> map) {
        // Runs the same flow without a callback, so the outcome is seen only through initState.
        init(context, map, null);
    }

    public void init(Context context, Map<String, Object> map, AdnInitCallback adnInitCallback) {
        // This early check runs on the caller's thread; initSdk checks again because the state can
        // change while the posted task waits.
        if (initState == STATE_INITIALIZING) {
            if (adnInitCallback != null) {
                adnInitCallback.onError("-1", "mint sdk is initializing");
                return;
            }
            return;
        }
        // All SDK setup runs on the UI thread.
        Utils.runOnUiThread(() -> initSdk(map, adnInitCallback, context));
    }

    private void initSdk(Map map, AdnInitCallback adnInitCallback, Context context) {
        String appId;
        try {
            appId = (String) map.get("app_id");
            String appKey = (String) map.get("app_key");

            // A missing app_id or app_key is reported as an error and leaves initState unchanged.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
                if (adnInitCallback != null) {
                    adnInitCallback.onError("-1", "mint app_id or app_key is empty");
                }
                return;
            }

            if (initState == STATE_INITIALIZED) {

                if (adnInitCallback != null) {

                    adnInitCallback.onSuccess();
                    return;
                }
                return;
            }
            // A call posted before an earlier one started the SDK init gets the in-progress error.
            if (initState == STATE_INITIALIZING) {
                if (adnInitCallback != null) {
                    adnInitCallback.onError("-1", "mint sdk is initializing");
                }
                return;
            }
            // Set before the SDK starts so that calls arriving during init are refused with the
            // in-progress error.
            initState = STATE_INITIALIZING;
            com.mbridge.msdk.system.a_2 mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
            ChannelManager.setChannel(ApkUtils.get().getChannelName());
            Map<String, String> mbConfigurationMap = mBridgeSDK.getMBConfigurationMap(appId, appKey);
            MBridgeConstans.DEBUG = AMSDK.isLogDebug();
            mBridgeSDK.init(mbConfigurationMap, context.getApplicationContext(),
                    new SDKInitStatusListener() {
                        @Override
                        public void onInitFail(String msg) {
                            String tag = MintegralSdkManager.TAG;
                            // The failed state lets a later init call run the whole setup again.
                            MintegralSdkManager.setInitState(STATE_FAILED);
                            AdnInitCallback callback = adnInitCallback;
                            if (callback != null) {
                                callback.onError("-1", msg);
                            }
                        }

                        @Override
                        public void onInitSuccess() {
                            String tag = MintegralSdkManager.TAG;
                            MintegralSdkManager.setInitState(STATE_INITIALIZED);
                            AdnInitCallback callback = adnInitCallback;
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception during setup marks the state failed and passes the exception message
            // to the callback.
            e.printStackTrace();
            initState = STATE_FAILED;
            if (adnInitCallback != null) {
                adnInitCallback.onError("-1", e.getMessage());
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "Mintegral";
    }

    @Override
    public String getSdkClassName() {
        return "com.mbridge.msdk.MBridgeSDK";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "MAL_16.0.27";
    }
}
