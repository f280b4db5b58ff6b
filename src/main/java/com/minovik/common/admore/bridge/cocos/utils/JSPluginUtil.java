/*
 * Reaches the running Cocos activity and hands work to its GL or UI thread, printing any exception
 * so that a failed post simply drops the runnable.
 */
package com.minovik.common.admore.bridge.cocos.utils;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JSPluginUtil {
    public static final String TAG = "AMJSBridge";

    public static Activity getActivity() {
        // Throws ClassCastException if the Cocos context is not an Activity.
        return (Activity) Cocos2dxActivity.getContext();
    }

    /**
     * Needs the activity to be a Cocos2dxActivity; otherwise the cast fails and the runnable never
     * runs.
     */
    public static void runOnGLThread(Runnable runnable) {
        try {
            ((Cocos2dxActivity) getActivity()).runOnGLThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        try {
            getActivity().runOnUiThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
