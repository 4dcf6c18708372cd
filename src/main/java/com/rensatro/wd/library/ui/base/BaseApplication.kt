/*
 * Base application that runs push setup in every process; in the main process it also runs
 * Common.init and the subclass hook, then tracks whether any activity is visible. Activity start
 * and stop callbacks keep a count of started activities, and a separate counter keeps
 * configuration-change restarts out of that count. When the count falls to zero onBackground
 * fires, and the next resume calls onForeground. Other processes get only onOtherProcessCreated
 * and no tracking.
 */
package com.rensatro.wd.library.ui.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.multidex.MultiDex
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.bean.AppTypeEnum
import com.rensatro.wd.library.config.AliyunPush
import com.rensatro.wd.library.util.Util

abstract class BaseApplication: Application(),Application.ActivityLifecycleCallbacks {

    /**
     * 前后台计数
     */
    private var mConfigCount: Int = 0
    /**
     * Started minus stopped activities, leaving out configuration-change pairs; mConfigCount stays
     * negative while a recreated activity has yet to start.
     */
    private var mForegroundCount: Int = 0
    private var mIsBackground: Boolean = false
    /**
     * Only updated in the main process, because the callbacks are registered only there.
     */
    val isBackground: Boolean get() = mIsBackground

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Multidex is built in from Lollipop on, so MultiDex is installed only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            MultiDex.install(this)
    }

    final override fun onCreate() {
        super.onCreate()
        AliyunPush.init(this)
        val processName = Util.getCurProcessName(this)
        // The main process is named after the package; a null name goes to the other-process
        // branch as an empty string.
        if (processName == packageName) {
            Common.init(this,getAppType())
            /**
             * 主进程初始化
             */
            onDefaultProcessCreated()
            /**
             * 设置生命周期回调
             */
            this.registerActivityLifecycleCallbacks(this)
        } else {
            /**
             * 非主进程初始化
             */
            onOtherProcessCreated(processName ?: "")
        }
    }

    /**
     * 是否为主进程
     */
    fun isMainProcess(): Boolean {
        return Util.getCurProcessName(this) == packageName
    }

    abstract fun getAppType(): AppTypeEnum

    /**
     * 主进程启动
     */
    open fun onDefaultProcessCreated() {}

    /**
     * 指定进程启动
     */
    open fun onOtherProcessCreated(processName: String) {}

    /**
     * 回到前台
     */
    abstract fun onForeground(activity: Activity)


    /**
     * 回到后台
     */
    abstract fun onBackground(activity: Activity)


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Fires only after a move to the background, so the first launch does not call
        // onForeground.
        if (mIsBackground) {
            mIsBackground = false
            onForeground(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Trace of a rotation: with counts of 1 foreground and 0 config, the old activity stops
        // while changing configurations and mConfigCount becomes -1. The new activity starts and
        // brings it back to 0, so the foreground count stays 1 and no background callback fires.
        if (mConfigCount < 0) {
            ++mConfigCount
        } else {
            ++mForegroundCount
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity.isChangingConfigurations) {
            --mConfigCount
        } else {
            --mForegroundCount
            // Reaching zero or below means no activity is visible, so the app is marked as in the
            // background until the next resume.
            if (mForegroundCount <= 0) {
                mIsBackground = true
                onBackground(activity)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
