/*
 * Starts GravitySDK in two steps, one in attachBaseContext and one in onCreate, and then starts
 * Bugly and then Turbo with the two Turbo values from GameConfig.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import com.minovik.common.core.GravitySDK;
import com.minovik.common.core.utils.ApkUtils;
import com.minovik.common.turbo.Turbo;

import org.cocos2dx.javascript.sdk.bugly.Bugly;

import app.config.BridgeConfig;

/**
 * Starts the shared libraries before the first activity.
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The system calls attachBaseContext before onCreate, so this step always runs before
        // GravitySDK.onCreate.
        GravitySDK.onAttachBaseContext(base, BridgeConfig.DEBUG, BridgeConfig.BUILD_TYPE,
                ApkUtils.ProductFlavor.MASTER);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GravitySDK.onCreate(this);
        Bugly.onInit(this);
        Turbo.get().init(GameConfig.TURBO_AES_KEY, GameConfig.TURBO_ACCESS_TOKEN);
    }
}
