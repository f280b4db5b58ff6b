/*
 * Stand-in for the Cocos engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not part of this
 * project). It keeps the running activity as the engine's context and runs "GL thread" work on the
 * UI thread, since there is no GL surface here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs at once when called on the UI thread; the engine's GL queue always defers.
        runOnUiThread(runnable);
    }
}
