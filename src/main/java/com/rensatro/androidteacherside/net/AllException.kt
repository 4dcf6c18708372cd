/*
 * Turns an ApiException's code into a client reaction: 6 logs out and shows a toast, 75 forces
 * offline handling, 1001 is only logged, and any other code is shown as a toast.
 */
package com.rensatro.androidteacherside.net

import android.content.Context
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.exception.BaseException
import com.rensatro.wd.library.util.showToast

class AllException : BaseException {
    override fun handleException(context: Context?, e: ApiException) {
        when (e.code) {
            6 -> {
                UserConfig.logout()
                Common.application.showToast(e.msg)
            }

            75 -> {
                // A null context falls back to the application context, so offline handling still
                // runs.
                UserConfig.offline(context ?: Common.application)
            }

            1001 -> {
                Common.log.e(e.msg)
            }

            else -> {
                Common.application.showToast(e.msg)
            }

        }
    }
}
