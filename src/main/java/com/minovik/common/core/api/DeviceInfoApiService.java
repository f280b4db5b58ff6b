/*
 * Declares the device-info upload call. The user id goes in the query string, the device info goes
 * in form field body, and the reply is a ResultResponse with no data.
 */
package com.minovik.common.core.api;

import com.minovik.common.core.api.beans.ResultResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DeviceInfoApiService {

    /**
     * 上报设备信息
     */
    @POST("user/updatedevice/")
    @FormUrlEncoded
    Observable<ResultResponse<Void>> collectDeviceInfo(
            @Query("user_id") String userId
            , @Field("body") String deviceInfo
    );

}
