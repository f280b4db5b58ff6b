/*
 * Lazily builds one OkHttpClient with 10-second connect and read timeouts. An interceptor passes
 * every request through redirect, which leaves the request unchanged unless the system property
 * names a server.
 */
package com.minovik.common.core.utils;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one HTTP client every Retrofit client shares.
 * <p>
 * The system property {@value #SERVER_SETTING} ("host:port") sends every request to that server
 * instead of the hosts in the code (plain http, same path and query); unset, those hosts stand.
 */
public class OkHttpClientUtil {
    public static final String SERVER_SETTING = "minovik.server";

    public final OkHttpClient mOkHttpClient;

    private OkHttpClientUtil() {
        // The interceptor covers every request the client sends, so callers need no changes to be
        // redirected.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                .build();
    }

    /**
     * The holder class delays construction until the first call, and class loading makes that
     * construction thread-safe.
     */
    public static OkHttpClientUtil getInstance() {
        return Holder.INSTANCE;
    }

    /** The "host:port" the setting names, or null when unset. */
    public static String server() {
        // Read on every call, so changing the property affects the very next request.
        String server = System.getProperty(SERVER_SETTING);
        return TextUtils.isEmpty(server) ? null : server;
    }

    /** The url with its scheme, host and port replaced by the setting's server, if one is set. */
    public static String redirect(String url) {
        String server = server();
        if (server == null) {
            return url;
        }
        int colon = server.lastIndexOf(':');
        return HttpUrl.get(url).newBuilder().scheme("http")
                .host(server.substring(0, colon))
                .port(Integer.parseInt(server.substring(colon + 1)))
                .build().toString();
    }

    private static Request redirect(Request request) {
        return request.newBuilder().url(redirect(request.url().toString())).build();
    }

    private static class Holder {
        private static final OkHttpClientUtil INSTANCE = new OkHttpClientUtil();
    }
}
