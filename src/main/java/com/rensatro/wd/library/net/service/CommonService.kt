/*
 * Declares Retrofit endpoints on the shared backend, each returning an RxJava Observable of
 * HttpResult for a subscriber to unwrap by its code. POST calls are form-encoded and send fields,
 * while GET calls send query parameters.
 */
package com.rensatro.wd.library.net.service

import com.rensatro.wd.library.bean.VersionBean
import com.rensatro.wd.library.config.Constants
import com.rensatro.wd.library.net.result.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommonService {


    /**
     * Only user_id must be given; device_id defaults to Constants.DEVICE_ID and device_type to the
     * fixed string "2".
     */
    @FormUrlEncoded
    @POST("common/update_user_device")
    fun updateUserDevice(
        @Field("user_id") user_id: Int,
        @Field("device_id") deviceId: String = Constants.DEVICE_ID,
        @Field("device_type") deviceType: String = "2"
    ): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("common/app/background")
    fun background(
        @Field("user_id") user_id: Int
    ): Observable<HttpResult<String>>

    /**
     *@Description 获取版本信息
     *@Param channel 渠道
     *@Param version_type
     */
    @GET("common/get_version")
    fun getVersion(
        @Query("channel") channel: String,
        @Query("version_type") versionType: String
    ): Observable<HttpResult<VersionBean>>

    /**
     * All four values travel as URL query parameters on a GET, so Retrofit encodes the content
     * into the request URL.
     */
    @GET("common/send_message")
    fun sendMessage(
        @Query("target") target: String,
        @Query("title") title: String,
        @Query("content") content: String,
        @Query("app_type") type: Int
    ): Observable<HttpResult<String>>
}
