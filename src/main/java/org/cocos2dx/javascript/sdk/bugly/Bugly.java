/*
 * Starts Bugly crash reporting for the given context, using the app id from GameConfig with debug
 * mode off.
 */
package org.cocos2dx.javascript.sdk.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.javascript.GameConfig;

/**
 * Bugly初始化
 */
public class Bugly {
    public static void onInit(Context context){
        CrashReport.initCrashReport(context, GameConfig.BUGLY_APPID, false);

    }
}
