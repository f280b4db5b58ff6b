/*
 * Keeps the last context passed to init for later lookups; it is null before init and holds a
 * strong reference to that object until init is called again.
 */
package org.cocos2dx.javascript;

import android.content.Context;

/**
 * Holds the game's activity for the SDKs that need it.
 */
public class SDKWrapper {
    private static final SDKWrapper INSTANCE = new SDKWrapper();
    private Context mContext;

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
