/*
 * Reports the outcome of registration: success with no data, or failure with an error message.
 */
package com.minovik.common.turbo.callback;

public interface RegisterCallback {
    void onSuccess();

    void onFailed(String error);
}
