/*
 * Thin wrappers over the Umeng SDK that start analytics and register the WeChat and QQ sharing
 * credentials.
 */
package com.rensatro.wd.library.config

import android.content.Context
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

object UmengConfig {

    fun init(context: Context, id: String) {
        // The given id is passed as the app key, with "dev" as the channel and the phone device
        // type.
        UMConfigure.init(context, id, "dev", UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    fun initWeixin(appId: String, secret: String) {
        PlatformConfig.setWeixin(appId, secret)
    }

    fun initQQ(appId: String, secret: String) {
        PlatformConfig.setQQZone(appId, secret)
    }

}
