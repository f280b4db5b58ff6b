/*
 * Empty marker interface, extended by CustomAdapterDownloadListener.
 */
package com.minovik.common.admore.listener;

public interface AMEventInterface {
}
