/*
 * Sends a message through a shared CommonService and turns the HTTP outcome into a success or
 * error call on an optional callback.
 */
package com.rensatro.wd.library.im

import android.content.Context
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.service.CommonService
import com.rensatro.wd.library.net.service.HttpService
import com.rensatro.wd.library.net.subsriber.HttpSubscriber

object IMClient {

    /**
     * Created once, when IMClient is first used, so every sendMessage call shares the same service
     * instance.
     */
    val commonService: CommonService = HttpService.createService(CommonService::class.java)

    fun init(context: Context) {

    }

    fun rongLogin(token: String?) {

    }

    interface SendMessageCallback {
        fun onSuccess()
        fun onError()
    }

    fun sendMessage(
        target: String,
        name: String,
        data: String,
        callback: SendMessageCallback? = null
    ) {
        // The fixed 3 is passed as the fourth argument; when callback is null, both outcomes are
        // dropped without notice.
        commonService.sendMessage(target, name, data, 3).request(
            object : HttpSubscriber<String>() {
                // The response body is ignored; reaching completion is what counts as success.
                override fun requestComplete(data: String?) {
                    callback?.onSuccess()
                }

                override fun onError(e: Throwable) {
                    callback?.onError()
                }
            }
        )
    }

    fun rongLogout() {
    }


}
