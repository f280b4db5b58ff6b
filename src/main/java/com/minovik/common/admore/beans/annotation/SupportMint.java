/*
 * Runtime-retained marker for methods with no elements, visible through reflection and included in
 * generated docs.
 */
package com.minovik.common.admore.beans.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SupportMint {
}
