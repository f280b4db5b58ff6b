/*
 * Declares the event-center endpoints as a Retrofit interface, which ApiClient turns into a
 * working implementation. Every call is a POST whose relative path is appended to the base URL and
 * which carries access_token as a query parameter. Each returns an RxJava Observable of a
 * ResultResponse, so no request is sent until that Observable is subscribed. Register is the only
 * call without the token parameter; the others send it next to access_token.
 */
package com.minovik.common.turbo.api;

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

public interface EventService {
    /**
     * The only call whose response carries a payload, a RegisterResponseBody; the other calls
     * declare Void.
     */
    @POST("user/register/")
    Observable<ResultResponse<RegisterResponseBody>> register(@Query("access_token") String accessToken, @Body RegisterBody registerBody);

    @POST("user/device_info/")
    Observable<ResultResponse<Void>> uploadDeviceInfo(@Query("access_token") String accessToken,
                                                      @Query("token") String token,
                                                      @Body AesProtectedBody aesProtectedBody);

    @POST("event/handle_event/")
    Observable<ResultResponse<Void>> handleEvent(@Query("access_token") String accessToken,
                                                 @Query("token") String token,
                                                 @Body HandleEvent handleEvent);

    @POST("user/update_data/")
    Observable<ResultResponse<Void>> updateUserData(@Query("access_token") String accessToken,
                                                      @Query("token") String token,
                                                      @Body UserBody userBody);

    /**
     * Adds each map entry as a request header and sends ad_type as an integer query parameter,
     * together with an AesProtectedBody payload.
     */
    @POST("event/ad/")
    Observable<ResultResponse<Void>> reportAd(@HeaderMap Map<String, String> headers,
                                                      @Query("access_token") String accessToken,
                                                      @Query("token") String token,
                                              @Query("ad_type") int adType,
                                                      @Body AesProtectedBody aesProtectedBody);
}
