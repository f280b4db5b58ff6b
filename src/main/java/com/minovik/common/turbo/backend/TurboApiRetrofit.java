/*
 * Builds one shared Retrofit client for the event-center API and exposes its generated service, so
 * callers use get() then getApiService(), reusing the same OkHttp client, converters and base URL.
 */
package com.minovik.common.turbo.backend;

import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TurboApiRetrofit {
    /**
     * The trailing slash lets Retrofit resolve relative paths such as user/register/ beneath this
     * path.
     */
    public static final String BASE_SERVER_URL = "https://api.vendor.example/event_center/api/v1/";
    private static TurboApiRetrofit mTurboApiRetrofit;
    private final TurboApiService mTurboApiService;
    public TurboApiRetrofit() {
       mTurboApiService = new Retrofit.Builder()
                .baseUrl(BASE_SERVER_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClientUtil.getInstance().mOkHttpClient)
                .build()
                .create(TurboApiService.class);
    }
    public static TurboApiRetrofit get() {
        if (mTurboApiRetrofit == null) {
            synchronized (Object.class){
                // Checked again under the lock so a thread that waited does not build a second
                // instance.
                if (mTurboApiRetrofit == null){
                    mTurboApiRetrofit = new TurboApiRetrofit();
                }
            }
        }
        return mTurboApiRetrofit;
    }
    public TurboApiService getApiService() {
        return mTurboApiService;
    }
}
