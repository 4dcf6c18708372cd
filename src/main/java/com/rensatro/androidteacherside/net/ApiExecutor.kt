/*
 * Holds one service proxy per API interface, each built by HttpService when the object is first
 * accessed, so every caller shares the same instances.
 */
package com.rensatro.androidteacherside.net

import com.rensatro.wd.library.net.service.CommonService
import com.rensatro.wd.library.net.service.HttpService
import com.rensatro.wd.library.net.service.RongService

object ApiExecutor {

    val commonService = HttpService.createService(CommonService::class.java)
    val apiService = HttpService.createService(ApiService::class.java)
    val rongService = HttpService.createService(RongService::class.java)

}
