/*
 * Starts the Alibaba cloud push SDK and registers this device with the push channel. Registration
 * is asynchronous, and both callbacks only write a log line. The device id the SDK assigns is what
 * Constants.DEVICE_ID reads later.
 */
package com.rensatro.wd.library.config

import android.content.Context
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.rensatro.wd.library.Common

object AliyunPush {

    fun init(context: Context) {
        // The factory must be initialised before getCloudPushService is asked for the service.
        PushServiceFactory.init(context)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.register(context, object : CommonCallback {
            override fun onSuccess(response: String) {
                // The device id is read only after registration succeeds.
                Common.log.i("初始化云推送通道 success: ${pushService.deviceId}")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Common.log.i("初始化云推送通道 failed -- errorcode:$errorCode -- errorMessage:$errorMessage")
            }
        })
    }

}
