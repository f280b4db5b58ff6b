/*
 * Lists int codes for ad networks, with -1 for an unknown one; the annotation is kept only in
 * source.
 */
package com.minovik.common.turbo.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdnType {
    int CSJ = 0;
    int GDT = 1;
    int KS = 2;
    int MINT = 3;
    int UNKNOWN = -1;
}
