/*
 * Connects ActivityManager to the platform lifecycle. After init registers the listener, each
 * created activity is pushed onto the stack and each destroyed one is removed, so the stack tracks
 * the activities that are alive. init must run before the first activity is created; otherwise
 * activities created earlier are never tracked.
 */
package com.rensatro.wd.library.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * APP管理器
 */
object AppManager {

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(AppLifecycleListener())
    }

    class AppLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityStarted(activity: Activity?) {}

        override fun onActivityDestroyed(activity: Activity?) {
            activity?.let {
                ActivityManager.removeActivity(it)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

        override fun onActivityStopped(activity: Activity?) {}

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            activity?.let {
                ActivityManager.addActivity(it)
            }
        }

        override fun onActivityResumed(activity: Activity?) {}

    }
}
