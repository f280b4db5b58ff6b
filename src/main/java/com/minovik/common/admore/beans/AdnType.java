/*
 * Network codes stored in AdSource.networkType; Ad filters on CSJ, GDT and KS when building its
 * views.
 */
package com.minovik.common.admore.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdnType {
    /**
     * Values of AdSource.networkType.
     */
    public static final int CSJ = 0;
    public static final int GDT = 1;
    public static final int KS = 2;
    public static final int MINT = 3;
    public static final int UNKNOWN = -1;
}
