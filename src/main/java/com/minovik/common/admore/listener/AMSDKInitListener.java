/*
 * SDK init result: onSuccess, or onFail with only a message.
 */
package com.minovik.common.admore.listener;

public interface AMSDKInitListener{
    void onSuccess();

    void onFail(String message);

}
