/*
 * Empty marker interface extended by the four AM* ad listeners.
 */
package com.minovik.common.admore.listener;

public interface AdListener {
}
