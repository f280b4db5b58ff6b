/*
 * Turns a map into JSON with the shared Gson and prints it through XLog's JSON logging.
 */
package com.minovik.common.admore.util;

import com.elvishew.xlog.XLog;
import com.minovik.common.core.utils.GsonHelper;

import java.util.Map;

/**
 * The debug log a developer reads about one ad source (name, ids, price, error...), as JSON.
 */
public class UserLogWarp {

    public static void info(Map<String, Object> info) {
        XLog.json(GsonHelper.get().toJsonString(info));
    }
}
