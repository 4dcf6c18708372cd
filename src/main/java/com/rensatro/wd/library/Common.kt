/*
 * Holds library-wide state that is set once from the application: init stores the application and
 * app type and then loads the configuration through ConfigLoad. The setters for the last request
 * exception and the logout callback return this same object, so calls can be chained. Getter
 * properties hand out shared objects for messaging, logging, the event bus and preferences.
 * download starts a FileDownloader task. Call init before anything reads application or type,
 * because both are lateinit and reading them earlier throws.
 */
package com.rensatro.wd.library

import com.rensatro.wd.library.bean.AppTypeEnum
import com.rensatro.wd.library.config.ConfigLoad
import com.rensatro.wd.library.im.IMClient
import com.rensatro.wd.library.net.exception.BaseException
import com.rensatro.wd.library.rx.RxBus
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.ui.base.BaseApplication
import com.rensatro.wd.library.util.ALog
import com.rensatro.wd.library.util.PathUtils
import com.rensatro.wd.library.util.SharedPreferencesUtil
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

object Common {

    lateinit var application: BaseApplication
        private set

    internal lateinit var type: AppTypeEnum

    /**
     * The app type is stored before configuration loads, so ConfigLoad.init runs only after both
     * fields are set.
     */
    internal fun init(app: BaseApplication, type: AppTypeEnum): Common {
        this.application = app
        this.type = type

        ConfigLoad.init(app)//初始化配置文件
        return this
    }

    /**
     * 请求异常
     */
    var baseException: BaseException? = null
        private set

    fun setHttpException(baseException: BaseException?): Common {
        this.baseException = baseException
        return this
    }

    /**
     * 退出接口
     */
    var logoutListener: OnLogoutListener? = null
        private set

    /**
     * Wraps the lambda in an OnLogoutListener so callers use logoutListener?.logout(). Calling
     * this again replaces the earlier listener.
     */
    fun setLogoutListener(body: () -> Unit): Common {
        this.logoutListener = object : OnLogoutListener {
            override fun logout() {
                body()
            }

        }
        return this
    }

    fun logout() {
        //TODO 退出登录
    }

    /**
     * IM通信
     */
    val imClient: IMClient
        get() = IMClient

    /**
     * TIM 腾讯云通信
     */
    val timClient: TimClient
        get() = TimClient

    /**
     * 公共日志工具类
     */
    val log: ALog
        get() = ALog.getInstance()

    /**
     * RxBus
     */
    val rxBus: RxBus
        get() = RxBus

    /**
     * 公共缓存SharedPreferences
     */
    val shared: SharedPreferencesUtil
        get() = SharedPreferencesUtil

    /**
     * 下载
     */
    fun download(url: String, path: String = PathUtils.getCache("DOWNLOAD_PATH"), pathAsDirectory: Boolean = true, listener: FileDownloadListener) {
        FileDownloader.getImpl().run {
            create(url)
                    .run {
                        // With pathAsDirectory true, FileDownloader treats path as a folder rather
                        // than as the target file.
                        setPath(path, pathAsDirectory)
                        setListener(listener)

                        // The task starts at once. Progress, completion and errors reach the
                        // caller only through the given listener.
                        start()
                    }
        }
    }

    interface OnLogoutListener {
        fun logout()
    }
}
