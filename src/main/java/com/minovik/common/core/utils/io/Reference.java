/*
 * Lets a helper read and write a field through get and set.
 */
package com.minovik.common.core.utils.io;

public interface Reference<T> {
    T get();

    void set(T value);
}
