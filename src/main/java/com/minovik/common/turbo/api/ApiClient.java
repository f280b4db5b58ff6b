/*
 * Builds a Retrofit implementation of EventService over the shared OkHttp client and hands it out
 * through a lazily created shared instance, so callers go through getInstance and then getApi.
 */
package com.minovik.common.turbo.api;

import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {


    public static final String BASE_URL = "https://events.example/event_center/api/v1/";

    private final EventService api;

    private static ApiClient instance = null;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                // Rechecked under the lock so that two threads which both saw null do not each
                // build a client.
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public ApiClient() {
        // Converters are tried in the order added, so String and primitive bodies go through the
        // scalars converter before Gson handles the rest.
        api = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClientUtil.getInstance().mOkHttpClient)
                .build().create(EventService.class);
    }

    public EventService getApi() {
        return api;
    }
}
