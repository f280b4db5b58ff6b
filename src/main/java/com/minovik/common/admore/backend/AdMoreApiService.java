/*
 * Retrofit declarations for the backend endpoints, relative to the base URL: posting custom
 * events, posting batched ad events, fetching the waterfall configuration, and a stimulate call
 * for an ad source. Each returns an RxJava Observable of ResultResponse, so no request is sent
 * until it is subscribed.
 */
package com.minovik.common.admore.backend;

import com.minovik.common.admore.beans.Config;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.core.api.beans.ResultResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AdMoreApiService {

    @POST("admore/event/custom_event/")
    Observable<ResultResponse<Config>> customEvent(@Body CustomEvent customEvent);

    /**
     * token and app_id go in the query string and the batch goes in the body; EventReporter passes
     * the user id as the token.
     */
    @POST("admore/event/")
    Observable<ResultResponse<Config>> event(@Query("token") String token, @Query("app_id") String appId, @Body Event.EventList eventList);

    /**
     * The caller computes sign and timestamp. ConfigManager signs "appId:appKey" with a timestamp
     * in seconds and passes network_type "0,1,2,3".
     */
    @GET("open/waterfall/")
    Observable<ResultResponse<Config>> getWaterfallConfig(@Query("app_id") String app_id,
                                                          @Query("app_key") String app_key,
                                                          @Query("sign") String sign,
                                                          @Query("timestamp") String timestamp,
                                                          @Query("network_type") String network_type);

    /**
     * The data type is Void, so only the response itself matters and no payload is parsed.
     */
    @GET("open/waterfall/stimulate/")
    Observable<ResultResponse<Void>> stimulate(@Query("app_id") String app_id,
                                               @Query("app_key") String app_key,
                                               @Query("user_id") String user_id,
                                               @Query("adsource_id") String adsource_id,
                                               @Query("placement_id") String placement_id,
                                               @Query("extra") String extra,
                                               @Query("sign") String sign,
                                               @Query("timestamp") String timestamp);
}
