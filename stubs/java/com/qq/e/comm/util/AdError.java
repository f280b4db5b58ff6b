/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.comm.util;

public class AdError {
    /** The position id is missing. */
    public static final int NO_POSITION_ID = 4001;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
