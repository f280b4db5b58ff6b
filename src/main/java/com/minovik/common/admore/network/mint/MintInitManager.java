/*
 * Initializes the MBridge SDK once per process and tracks progress in the static currentState, so
 * adapters can call initSDK on every load. A call made while initialization is in progress fails
 * at once. Otherwise the work is posted to the UI thread, where app_id and app_key are read from
 * the server extras, the channel and debug flag are set, and sdk.init runs with a status listener.
 * Success moves the state to SDK_STATE_INITIALIZE_SUCCESS so that later calls succeed immediately.
 * Any failure leaves SDK_STATE_INITIALIZE_FAILURE, which lets the next call try again.
 */
package com.minovik.common.admore.network.mint;

import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.ChannelManager;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.minovik.common.admore.AMInitMediation;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.listener.AdnInitCallback;
import com.minovik.common.admore.util.AdmoreLogWarp;
import com.minovik.common.core.utils.ApkUtils;
import com.minovik.common.core.utils.TextUtils;
import com.minovik.common.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintInitManager extends AMInitMediation {
    private static final int SDK_STATE_UN_INITIALIZE = 0;
    private static final int SDK_STATE_INITIALIZING = 1;
    private static final int SDK_STATE_INITIALIZE_SUCCESS = 2;
    private static final int SDK_STATE_INITIALIZE_FAILURE = 3;
    /**
     * Shared by all callers and read both on the calling thread and inside the posted UI task.
     * Only SUCCESS and INITIALIZING make initSDK return early.
     */
    static int currentState;
    public static final String TAG = "MintInitManager";

    private static MintInitManager initManager;

    private MintInitManager() {
        currentState = SDK_STATE_UN_INITIALIZE;
    }

    /**
     * Lazily creates the single instance under the class lock. The constructor resets
     * currentState, and that happens only on this first creation.
     */
    public synchronized static MintInitManager getInstance() {
        if (initManager == null) {
            initManager = new MintInitManager();
        }
        return initManager;

    }

    @Override
    public void initSDK(Context context, Map<String, Object> serverExtras) {
        // Passes a null callback, so the caller learns the result only through currentState.
        initSDK(context, serverExtras, null);
    }

    public void initSDK(final Context context, final Map<String, Object> serverExtras, final AdnInitCallback callback) {
        // This early check runs on the caller's thread. The same check is repeated inside the UI
        // task because the state may change before that task runs.
        if (currentState == SDK_STATE_INITIALIZING) {
            if (callback != null) {
                callback.onError("-1", "mint sdk is initializing");
            }
            return;
        }
        Utils.runOnUiThread(() -> {
            try {
                String applicationKey;
                String applicationId;
                applicationId = (String) serverExtras.get("app_id");
                applicationKey = (String) serverExtras.get("app_key");
                // If app_id or app_key is empty, nothing is initialized and the callback gets an
                // error.
                if ((!TextUtils.isEmpty(applicationKey)) && (!TextUtils.isEmpty(applicationId))) {
                    // Even after a successful init, an empty app_id or app_key still takes the
                    // error branch, because this check sits inside the key check.
                    if (currentState == SDK_STATE_INITIALIZE_SUCCESS) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                    // A call posted before an earlier one started the SDK init gets the in-progress
                    // error.
                    if (currentState == SDK_STATE_INITIALIZING) {
                        if (callback != null) {
                            callback.onError("-1", "mint sdk is initializing");
                        }
                        return;
                    }
                    // Set before sdk.init, so any call that arrives before the SDK reports back is
                    // rejected.
                    currentState = SDK_STATE_INITIALIZING;

                    MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                    // The channel and the debug flag are configured before sdk.init is called.
                    ChannelManager.setChannel(ApkUtils.get().getChannelName());
                    Map<String, String> map = sdk.getMBConfigurationMap(applicationId, applicationKey);
                    MBridgeConstans.DEBUG = AMSDK.isLogDebug();
                    sdk.init(map, context.getApplicationContext(),
                            new SDKInitStatusListener() {
                                @Override
                                public void onInitSuccess() {
                                    AdmoreLogWarp.d(TAG, "onInitSuccess");
                                    currentState = SDK_STATE_INITIALIZE_SUCCESS;
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onInitFail(String msg) {
                                    AdmoreLogWarp.d(TAG, msg);
                                    currentState = SDK_STATE_INITIALIZE_FAILURE;
                                    if (callback != null) {
                                        callback.onError("-1", msg);
                                    }
                                }
                            });

                    AdmoreLogWarp.d(TAG, "init mint sdk final");
                } else if (callback != null) {
                    callback.onError("-1", "mint app_id or app_key is empty");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception while reading the extras or starting init marks failure, so a later
                // call may retry.
                currentState = SDK_STATE_INITIALIZE_FAILURE;
                if (callback != null) {
                    callback.onError("-1", e.getMessage());
                }
            }

                }
        );

    }

    @Override
    public List<String> getProviderStatus() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public String getNetworkName() {
        return "Mintegral";
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.mbridge.msdk.MBridgeSDK";
    }

    @Override
    public String getNetworkVersion() {
        // Reports a fixed version string instead of querying the SDK.
        return "MAL_16.0.17";
    }
}
