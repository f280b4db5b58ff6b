/*
 * Integer constants for placement types; Ad.getLoadThreadNumber checks type against REWARD.
 */
package com.minovik.common.admore.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation is dropped at compile time and only the inlined constants
 * remain.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AdStyleType {
    public static final int BANNER = 1;
    public static final int INTERSTITIAL = 3;
    public static final int NATIVE = 2;
    public static final int REWARD = 0;
    public static final int SPLASH = 4;
    public static final int UNKNOWN = -2;
}
