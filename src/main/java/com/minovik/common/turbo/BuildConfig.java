package com.minovik.common.turbo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minovik.common.turbo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.51";
}
