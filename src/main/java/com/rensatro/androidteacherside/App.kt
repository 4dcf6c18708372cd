/*
 * Application for the teacher app. It reports its type as TEACHER and, when the default process is
 * created, restores the saved request address, installs the HTTP error handler and starts the
 * analytics, login, face and crash services. Debuggable builds also start the service that
 * switches servers. Going to the background is reported to the server only while a user is logged
 * in.
 */
package com.rensatro.androidteacherside

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.net.AllException
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.bean.AppTypeEnum
import com.rensatro.wd.library.config.NetConfig
import com.rensatro.wd.library.config.UmengConfig
import com.rensatro.wd.library.face.BaiduFace
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.net.ui.HttpDomainService
import com.rensatro.wd.library.ui.base.BaseApplication
import com.tencent.bugly.Bugly

/**
 * 教师端 Application
 */
class App : BaseApplication() {

    override fun getAppType() = AppTypeEnum.TEACHER

    override fun onDefaultProcessCreated() {
        // 恢复保存的请求地址
        NetConfig.init()
        // 调试包显示切换服务器的悬浮按钮
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) startService(Intent(this, HttpDomainService::class.java))
        // From here on, Common holds AllException as the app's HTTP error handler.
        Common.setHttpException(AllException())
        UmengConfig.init(this, "YOUR_UMENG_APP_KEY")
        UmengConfig.initWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        // 人脸识别的 licence 文件需随应用发布
        BaiduFace.init(this, "YOUR_FACE_LICENSE_ID", "YOUR_FACE_LICENSE_FILE")
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
    }

    override fun onForeground(activity: Activity) {
    }

    override fun onBackground(activity: Activity) {
        // Without a login there is no user id to report, so nothing is sent.
        if (UserConfig.isLogin()) {
            ApiExecutor.commonService.background(UserConfig.getUserId())
                .request(object : HttpSubscriber<String>() {
                    // The reply carries nothing this app uses, so the subscriber's completion does
                    // nothing.
                    override fun requestComplete(data: String?) {
                    }
                })
        }
    }
}
