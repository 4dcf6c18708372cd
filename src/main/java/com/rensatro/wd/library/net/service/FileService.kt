/*
 * Retrofit interface with one GET to common/get_version, using the same path and query parameters
 * as CommonService.getVersion and returning the version inside HttpResult.
 */
package com.rensatro.wd.library.net.service

import com.rensatro.wd.library.bean.VersionBean
import com.rensatro.wd.library.net.result.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface FileService {
    /**
     *@Description 获取版本信息
     *@Param channel 渠道
     *@Param version_type 版本类型
     */
    @GET("common/get_version")
    fun getVersion(
        @Query("channel") channel: String,
        @Query("version_type") versionType: String
    ): Observable<HttpResult<VersionBean>>
}
