/*
 * Compile-time constants for the bridge build: the debug flag, the bridge package name, the build
 * type and the version name.
 */
package app.config;

/**
 * Build/version configuration for the Android bridge.
 */
public final class BridgeConfig {
    public static final boolean DEBUG = false;
    public static final String BRIDGE_PACKAGE = "com.minovik.common.admore.cocos.bridge";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2.51";
}
