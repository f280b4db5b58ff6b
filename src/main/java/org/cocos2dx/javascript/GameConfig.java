/*
 * Fixed identifiers for the app; GameApplication passes the two Turbo values to Turbo at startup.
 */
package org.cocos2dx.javascript;

/**
 * The game's settings: the Bugly app id and the tracking server's keys.
 */
public class GameConfig {
    public static final String BUGLY_APPID = "xyqsj00001";
    // Base64 of the 16-byte AES key shared with the tracking server.
    public static final String TURBO_AES_KEY = "eHsty7mqzUNgVs4ql5E3KW==";
    public static final String TURBO_ACCESS_TOKEN = "xyqsj-access-token";
}
