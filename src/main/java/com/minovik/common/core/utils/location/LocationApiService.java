/*
 * Declares a single GET request to "ip", relative to the Retrofit base URL, passing the IP
 * address, output format and key as query parameters and returning the parsed response as an
 * Observable.
 */
package com.minovik.common.core.utils.location;

import com.minovik.common.core.api.beans.LocationResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LocationApiService {
    @GET("ip")
    Observable<LocationResponse> getLocation(
            @Query("ip") String ip,
            @Query("output") String outputType,
            @Query("key") String apiKey
    );
}
