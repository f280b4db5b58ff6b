/*
 * Source-retained string constants for an ad request's states, from init and pending to hit, miss,
 * timeout, failed or used.
 */
package com.minovik.common.admore.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Status {
    String INIT = "init";   //仅仅初始化
    String FAILED = "failed";
    String PENDING = "pending"; //开始请求
    String HIT = "hit"; //请求成功
    String TIMEOUT = "timeout"; //请求超时
    String MISS = "miss";   //无填充
    String USED = "used";   //已使用
}
