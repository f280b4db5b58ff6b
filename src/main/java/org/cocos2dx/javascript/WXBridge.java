/*
 * Returns the game's fixed WeChat app id.
 */
package org.cocos2dx.javascript;

/**
 * The game's WeChat settings.
 */
public class WXBridge {
    private static final String WX_APP_ID = "wx5c9a0d1e2f3b4a67";

    public static String getWXAppId() {
        return WX_APP_ID;
    }
}
