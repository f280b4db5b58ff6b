/*
 * Forwards tracking calls to the Turbo singleton. register signs up with the channel and fires an
 * activate event on success, while handleEvent and collectDeviceInfo log their call and pass
 * straight through.
 */
package org.cocos2dx.javascript.sdk;

import android.util.Log;

import com.minovik.common.turbo.Turbo;
import com.minovik.common.turbo.callback.RegisterCallback;

public class YlTrack {
    private static final String TAG = "YlTrack";

    public static void register(final String userId, String adId, String channel) {
        Log.d(TAG, "register: "+userId+","+adId+","+channel);

        //初始化代码
        Turbo.get().register(channel, 1,
                new RegisterCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "register onSuccess: ");
                // Activation is reported only from the success callback, so it never fires when
                // registration fails.
                YlTrack.handleEvent("activate");
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    public static void handleEvent(String eventName) {
        Log.d(TAG, "handleEvent: "+eventName);
        Turbo.get().handleEvent(eventName);
    }

    public static void collectDeviceInfo() {
        Log.d(TAG, "collectDeviceInfo: ");
        Turbo.get().collectDeviceInfo();
    }
}
