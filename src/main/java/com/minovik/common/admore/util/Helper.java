/*
 * Converts a wall-clock millisecond timestamp into the same instant on the
 * SystemClock.elapsedRealtime() timeline.
 */
package com.minovik.common.admore.util;

import android.os.SystemClock;

public class Helper {

    public static long toClockTimestamp(long originTimestamp) {
        // Keeps the offset from now: expiry 5000 ms ahead with elapsedRealtime 100000 gives
        // 105000.
        return originTimestamp - System.currentTimeMillis() + SystemClock.elapsedRealtime();
    }
}
