/*
 * Lazily builds one Retrofit client for the device-info server and hands out its
 * DeviceInfoApiService. Scalars are registered before Gson, so String bodies and replies are
 * handled as plain text and other types go through the shared Gson. The RxJava2 adapter lets
 * service methods return Observables. Requests run on the shared OkHttpClient.
 */
package com.minovik.common.core.api;

import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DeviceInfoApiRetrofit {

    public static final String BASE_SERVER_URL = "https://center.api.example/api/v1/";

    private final DeviceInfoApiService apiService;

    public DeviceInfoApiRetrofit() {

        apiService = new Retrofit.Builder()
                .baseUrl(BASE_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClientUtil.getInstance().mOkHttpClient)
                .build()
                .create(DeviceInfoApiService.class);

    }

    private static DeviceInfoApiRetrofit instance;

    public static DeviceInfoApiRetrofit getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new DeviceInfoApiRetrofit();
                }
            }
        }
        return instance;
    }

    public DeviceInfoApiService getApiService() {
        return apiService;
    }

}
