/*
 * Keeps a stack of activities in creation order, so code can find, finish or recreate them by
 * instance or by class. AppManager's lifecycle listener pushes each created activity and removes
 * each destroyed one.
 */
package com.rensatro.wd.library.manager

import android.app.Activity
import java.util.Stack

/**
 * Activity栈管理
 */
object ActivityManager {
    /**
     * The bottom holds the oldest activity and the top holds the newest.
     */
    private val activityStack = Stack<Activity>()

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity?) {
        activity?.let {
            activityStack.add(it)
        }
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun topActivity(): Activity? {
        return if (!activityStack.isEmpty()) {
            activityStack.lastElement()
        } else null
    }

    fun firstActivity(): Activity? {
        return if (!activityStack.isEmpty()) {
            activityStack.firstElement()
        } else null
    }

    fun findActivity(cls: Class<*>): Activity? {
        // Matches the exact runtime class only, so subclasses are not found; when several match,
        // the oldest is returned.
        return activityStack.firstOrNull { it::class.java == cls }
    }

    private inline fun <reified T : Activity> findActivity(): T? {
        return findActivity(T::class.java) as T?
    }

    /**
     * 移除指定的Activity
     */
    fun removeActivity(vararg activityArray: Activity?) {
        activityArray.forEach {
            it?.let {
                it.finish()
                activityStack.remove(it)
            }
        }
    }

    /**
     * 移除指定的Activity(参数为 Activity的 class类型，每个类型移除第一个入栈的)
     */
    fun removeActivity(vararg clsArray: Class<*>) {
        clsArray.forEach {
            val activity = findActivity(it)
            activity?.let {
                removeActivity(activity)
            }
        }
    }

    fun finishActivity(cls: Class<*>): Unit? {
        // Only finishes the activity; its entry leaves the stack later, when the destroy callback
        // runs. Returns null if no activity of that class is present.
        return activityStack.firstOrNull { it::class.java == cls }?.finish()
    }

    fun finishOthersActivity(cls: Class<*>) {
        // filter copies the matches into a new list first, so removing them from the stack during
        // the loop does not disturb the iteration.
        activityStack.filter { it::class.java != cls }.forEach {
            removeActivity(it)
        }
    }

    fun finishAllActivity() {
        // The stack is cleared at once instead of waiting for each destroy callback to remove its
        // entry.
        activityStack.forEach {
            it.finish()
        }
        activityStack.clear()
    }

    fun allActivityRecreate() {
        // The entries stay in place here; the listener then drops each old instance on destroy and
        // adds its new instance on create.
        activityStack.forEach {
            it.recreate()
        }
    }
}
