/*
 * Builds one Retrofit client against a fixed base URL and exposes the location service created
 * from it. The scalars converter is registered before Gson, so String and primitive bodies are
 * handled as plain text and other types are parsed as JSON. Calls use the shared OkHttp client and
 * return RxJava 2 types through the call adapter. getInstance creates the object lazily using
 * double-checked locking.
 */
package com.minovik.common.core.utils.location;

import com.google.gson.Gson;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LocationApiRetrofit {

    private final LocationApiService apiService;
    private static LocationApiRetrofit instance;

    public LocationApiRetrofit() {
        Gson gson = GsonHelper.GSON;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://restapi.amap.com/v3/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClientUtil.getInstance().mOkHttpClient)
                .build();
        apiService = retrofit.create(LocationApiService.class);
    }

    public static LocationApiRetrofit getInstance() {
        if (null == instance) {
            synchronized (Object.class) {
                if (null == instance) {
                    instance = new LocationApiRetrofit();
                }
            }
        }
        return instance;
    }


    public LocationApiService getApiService() {
        return apiService;
    }
}
