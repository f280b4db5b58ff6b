/*
 * Names the event types as string constants; the annotation has source retention, so it does not
 * exist at runtime.
 */
package com.minovik.common.turbo.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HandleEventType {
    String REGISTER = "register";
    String KEY_ACTIVE = "key_active";
    String TWICE = "twice";
    String ACTIVATE = "activate";
    String PAY = "pay";
}
