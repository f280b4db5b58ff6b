/*
 * Generic reply bean with public fields, filled by the JSON converter. code and msg carry the
 * status, and T is the payload's type.
 */
package com.minovik.common.core.api.beans;

/**
 * The servers' reply envelope; the payload is in data.
 */
public class ResultResponse<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        // data is printed through its own toString.
        return "ResultResponse{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
