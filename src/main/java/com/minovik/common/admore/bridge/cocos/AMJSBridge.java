/*
 * Static methods called from Cocos JavaScript to configure and start AMSDK. initSDK records the
 * client version and channel from ApkUtils, then calls AMSDK.init. It reports the outcome back to
 * script by evaluating AMJSSDK.AMSDKInitListener calls on the GL thread. The other methods forward
 * flags directly to AMSDK.
 */
package com.minovik.common.admore.bridge.cocos;

import android.util.Log;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.admore.bridge.cocos.utils.JSPluginUtil;
import com.minovik.common.admore.bridge.cocos.utils.LogWrapper;
import com.minovik.common.admore.bridge.cocos.utils.MsgTools;
import com.minovik.common.admore.listener.AMSDKInitListener;
import com.minovik.common.core.utils.ApkUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AMJSBridge {
    private static final String TAG = "AMJSBridge";

    public static void enableMoreThreadMode() {
        AMSDK.enableMoreThreadMode();
    }

    public static void initSDK(String appId, String appKey, String userId) {
        MsgTools.printMsg("initSDK:" + appId + ":" + appKey + ":" + userId);
        // These values must be set before events are built, since Event.EventBody.Builder reads
        // AMSDK.getClientVersion and getChannel into every event's extra data.
        AMSDK.setClientVersion(ApkUtils.get().getVersionCode());
        AMSDK.setChannel(ApkUtils.get().getChannelName());
        AMSDK.setDebugAdnType(-2);
        AMSDK.init(appId, appKey, userId, new AMSDKInitListener() {
            @Override
            public void onFail(String err) {
                LogWrapper.d(TAG, "init fail");
                // Cocos2d-x evaluates JavaScript on its GL thread, so the result is posted there
                // rather than run on the thread delivering the callback.
                JSPluginUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AMJSSDK.AMSDKInitListener.onInitFail();");
                    }
                });
            }

            @Override
            public void onSuccess() {
                LogWrapper.d(TAG, "init success");
                JSPluginUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AMJSSDK.AMSDKInitListener.onInitSuccess();");
                    }
                });
            }
        });
    }

    /**
     * Each flag goes straight to its AMSDK setter, and all three are logged together with Log.d.
     */
    public static void internalSetup(boolean proxyMode, boolean skipMode, boolean targetPressureOpen) {
        AMSDK.setIsProxyEnabled(proxyMode);
        AMSDK.setIsSkipEnabled(skipMode);
        AMSDK.setTargetPressureEnabled(targetPressureOpen);
        Log.d(TAG, "internal setup " + proxyMode + " " + skipMode + " " + targetPressureOpen);
    }

    public static void setLogDebug(boolean isDebug) {
        // MsgTools is switched first so the message just after it already follows the new debug
        // setting.
        MsgTools.setLogDebug(isDebug);
        MsgTools.printMsg("setLogDebug:" + isDebug);
        AMSDK.setLogDebug(isDebug);
    }
}
