/*
 * Lazily built holder of one AdMoreApiService proxy, aimed at BASE_SERVER_URL and sharing the
 * app's OkHttp client.
 */
package com.minovik.common.admore.backend;

import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdMoreApiRetrofit {
    //服务地址
    public static final String BASE_SERVER_URL = "https://api.example/api/v1/";
    private static AdMoreApiRetrofit mAdMoreApiRetrofit;
    private final AdMoreApiService mAdMoreApiService;

    public AdMoreApiRetrofit() {
        // The scalars converter is registered before Gson, so String and primitive bodies use it
        // and all other types fall through to Gson. The RxJava2 adapter makes the endpoints return
        // Observables.
        mAdMoreApiService = new Retrofit.Builder()
                .baseUrl(BASE_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClientUtil.getInstance().mOkHttpClient)
                .build()
                .create(AdMoreApiService.class);
    }

    public static AdMoreApiRetrofit getInstance() {
        // Double-checked creation: the outer check skips locking once the instance is built, and
        // the inner check stops two threads that both saw null from creating two instances.
        if (mAdMoreApiRetrofit == null) {
            synchronized (Object.class) {
                if (mAdMoreApiRetrofit == null) {
                    mAdMoreApiRetrofit = new AdMoreApiRetrofit();
                }
            }
        }
        return mAdMoreApiRetrofit;
    }

    public AdMoreApiService getApiService() {
        return mAdMoreApiService;
    }
}
