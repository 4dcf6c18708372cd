/*
 * Keeps the signed-in user in memory, backed by LocalData, and ties it to the TimClient session.
 * getUserInfo fills an empty cache by passing the stored user to login with byInit set. That path
 * signs in to TimClient, writes the user back and reports the device to the server. logout clears
 * the cached and stored user, ends the TimClient session and, unless the login screen is already
 * on top, returns to it.
 */
package com.rensatro.androidteacherside.config

import android.content.Context
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.login.LoginActivity
import com.rensatro.androidteacherside.ui.robot.VideoCollectionActivity
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.util.showToast

object UserConfig {
    private var user: UserBean? = null

    /**
     * Reached only when the cache is empty; with no stored user the cache stays null, so every
     * later getUserInfo call retries the restore.
     */
    private fun init() {
        LocalData.getUser()?.let {
            login(it, true)
        }
    }

    fun isLogin(): Boolean {
        return getUserInfo() != null
    }

    fun login(user: UserBean, byInit: Boolean = false) {
        Common.timClient.login(user.id.toString(), user.userSign, object : TimClient.LoginResult {
            override fun loginSuccess() {
                Common.timClient.refreshUser(
                    user.id.toString(),
                    user.userName,
                    user.photo ?: ""
                )
            }
        })

        saveUser(user)

        // Only the restore path reports the device; a direct login call with the default argument
        // skips this request.
        if (byInit) {
            request(ApiExecutor.commonService.updateUserDevice(user.id), object : HttpSubscriber<String>() {
                override fun requestComplete(data: String?) {

                }
            })
        }
    }

    fun logout() {
        saveUser(null)
        Common.timClient.loginout()

        // With no top activity, or with LoginActivity already on top, LocalData.remove,
        // RobotUtil.onDestroy and VideoCollectionActivity.reset are skipped.
        ActivityManager.topActivity()?.let {
            if (it !is LoginActivity) {
                LoginActivity.start(it)
                ActivityManager.finishOthersActivity(LoginActivity::class.java)

                LocalData.remove()

                RobotUtil.onDestroy()

                VideoCollectionActivity.reset()
            }
        }
    }

    fun offline(context: Context, msg: String = "用户账户在其他设备登录") {
        context.showToast(msg)
        logout()
    }

    fun saveUser(userBean: UserBean?) {
        user = userBean
        LocalData.saveUser(userBean)

        if (userBean != null) {
            Common.timClient.refreshUser(
                userBean.id.toString(),
                userBean.userName,
                userBean.photo ?: ""
            )
        }
    }

    fun getUserInfo(): UserBean? {
        if (user == null) {
            init()
        }
        return user
    }

    /**
     * Reads the cache without calling init, so it yields 0 until getUserInfo or login has filled
     * it; getUserName likewise yields "".
     */
    fun getUserId(): Int {
        return user?.id ?: 0
    }

    fun getUserName(): String {
        return user?.userName ?: ""
    }

    /** Property forms of the three getters above, with the same meaning. */
    val userInfo: UserBean? @JvmName("userInfoValue") get() = getUserInfo()
    val userId: Int @JvmName("userIdValue") get() = getUserId()
    val userName: String @JvmName("userNameValue") get() = getUserName()
}
