/*
 * Holds one Retrofit-built ApiService for the ad backend, created on first use and shared through
 * getInstance. It combines the common Gson instance, the shared OkHttp client and an RxJava2 call
 * adapter, so every endpoint returns an Observable.
 */
package com.minovik.common.admore.remote;

import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Api Request 客户端
 */

public class ApiClient {
    private static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            // The lock is the global Object class monitor; the second null check stops two threads
            // from each building a client.
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private final ApiService api;

    public static final String BASE_URL = "https://api.adnetwork.example/api/v1/";

    public ApiService getApi() {
        return api;
    }

    public ApiClient() {
        // Scalars is registered before Gson, so String and primitive bodies are handled as plain
        // text and other types fall through to Gson.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClientUtil.getInstance().mOkHttpClient)
                .build();
        api = retrofit.create(ApiService.class);
    }

}
