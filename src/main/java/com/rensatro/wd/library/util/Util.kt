/*
 * Finds the running process's name by matching its pid against the activity manager's process
 * list. It returns null when the list is absent or has no match.
 */
package com.rensatro.wd.library.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object Util {

    // 获取进程号对应的进程名
    fun getCurProcessName(context: Context): String? {
        val pid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.runningAppProcesses?.let {
            it.forEach {
                if (it.pid == pid) {
                    return it.processName
                }
            }
        }
        return null
    }
}
