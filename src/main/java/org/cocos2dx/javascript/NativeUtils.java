/*
 * Static helpers for the game: the current activity from JSPluginUtil, a short toast on that
 * activity, and running a JS string through JSPluginUtil.runOnGLThread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.widget.Toast;

import com.minovik.common.admore.bridge.cocos.utils.JSPluginUtil;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Calls from the game's Java side into the running activity and back into JS.
 */
public class NativeUtils {

    public static Activity getMainActivity() {
        return JSPluginUtil.getActivity();
    }

    public static void showToast(String text) {
        Activity activity = getMainActivity();
        // The toast is shown on the UI thread whatever thread calls this; a null activity throws
        // before anything is posted.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public static void evalJavaScriptString(String js) {
        JSPluginUtil.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
    }
}
