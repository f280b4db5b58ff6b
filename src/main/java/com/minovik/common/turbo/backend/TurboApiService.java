/*
 * Declares the event-center calls as Retrofit POST endpoints, each returning an RxJava Observable
 * that sends its request when subscribed. Registration authenticates with the app key alone; the
 * other calls pass both an access token and a system token as query parameters.
 */
package com.minovik.common.turbo.backend;

import com.minovik.common.core.api.beans.ResultResponse;
import com.minovik.common.turbo.beans.AesProtectedBody;
import com.minovik.common.turbo.beans.HandleEvent;
import com.minovik.common.turbo.beans.RegisterBody;
import com.minovik.common.turbo.beans.RegisterResponseBody;
import com.minovik.common.turbo.beans.UserBody;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TurboApiService {
   /**
    * The app key is sent as the access_token query parameter, and the response data carries the
    * registration result.
    */
   @POST("user/register/")
   Observable<ResultResponse<RegisterResponseBody>> register(@Query("access_token") String appKey,
                                                             @Body RegisterBody registerBody);
    /**
     * With Void as the data type, callers only get the ResultResponse wrapper fields, not a
     * payload.
     */
    @POST("user/update_data/")
    Observable<ResultResponse<Void>> updateData(@Query("access_token") String access_token,
                                            @Query("token") String system_token,
                                            @Body UserBody userBody);
   /**
    * Device info is sent wrapped in an AesProtectedBody rather than as a plain object.
    */
   @POST("user/device_info/")
   Observable<ResultResponse<Void>> collectDeviceInfo(@Query("access_token") String access_token,
                                                      @Query("token") String system_token,
                                                      @Body AesProtectedBody aesProtectedBody);
   @POST("event/handle_event/")
   Observable<ResultResponse<Void>> handleEvent(@Query("access_token") String access_token,
                                                @Query("token") String system_token,
                                                @Body HandleEvent handleEvent);
   /**
    * Per-call headers come from the map; ad_type is a primitive int so it is always sent, while
    * null string query values are left out by Retrofit.
    */
   @POST("event/ad/")
   Observable<ResultResponse<Void>> ad(@HeaderMap Map<String, String> headers,
                                       @Query("access_token") String access_token,
                                       @Query("token") String system_token,
                                       @Query("ad_type") int ad_type,
                                       @Body AesProtectedBody aesProtectedBody);
}
