/*
 * Declares the backend endpoints as Retrofit calls relative to ApiClient's base URL. Each returns
 * an RxJava Observable of a ResultResponse wrapper, and the caller chooses the threads.
 */
package com.minovik.common.admore.remote;

import com.minovik.common.admore.beans.Config;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.beans.Event;
import com.minovik.common.core.api.beans.ResultResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Api Service
 */

public interface ApiService {

    /**
     * The user id is sent as the token query parameter; the event list goes in the JSON body.
     */
    @POST("admore/event/")
    Observable<ResultResponse<Config>> reportEvents(@Query("token") String userId, @Query("app_id") String appId, @Body Event.EventList eventList);

    @POST("admore/event/custom_event/")
    Observable<ResultResponse<Config>> reportCustomEvent(@Body CustomEvent customEvent);

    /**
     * sign and timestamp must agree: ConfigManager signs "app_id:app_key" with the same seconds
     * timestamp it sends here.
     */
    @GET("open/waterfall/")
    Observable<ResultResponse<Config>> fetchWaterfall(@Query("app_id") String appId, @Query("app_key") String appKey, @Query("sign") String sign, @Query("timestamp") String timestamp, @Query("network_type") String networkType);

    /**
     * Returns no payload; only the response wrapper is parsed.
     */
    @GET("open/waterfall/stimulate/")
    Observable<ResultResponse<Void>> stimulateWaterfall(@Query("app_id") String appId, @Query("app_key") String appKey, @Query("user_id") String userId, @Query("adsource_id") String adsourceId, @Query("placement_id") String placementId, @Query("extra") String extra, @Query("sign") String sign, @Query("timestamp") String timestamp);
}
