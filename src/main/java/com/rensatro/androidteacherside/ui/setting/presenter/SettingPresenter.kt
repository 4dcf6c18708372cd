/*
 * Sends the current teacher's class-setting and logout requests and reports each outcome to
 * SettingView. Every method reads the user from UserConfig, builds an ApiExecutor call and hands
 * it to request. Each call gets an HttpSubscriber that shares the presenter's context and
 * disposable. Update calls report only a true or false flag to the view, and every view call uses
 * ?. so nothing is invoked when no view is attached.
 */
package com.rensatro.androidteacherside.ui.setting.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ClassInfoBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.setting.view.SettingView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class SettingPresenter : MvpPresenter<SettingView>() {

    fun getClassInfo() {
        // With no stored user, classId falls back to 0 and the request is still sent with that id.
        val userInfo = UserConfig.getUserInfo()
        request(
            ApiExecutor.apiService.getClassInfo(userInfo?.classId ?: 0),
            object : HttpSubscriber<ClassInfoBean>(context, disposable) {
                override fun requestComplete(data: ClassInfoBean?) {
                    // The nullable result is passed through unchanged, so the view must handle
                    // null.
                    view?.getClassInfoSuccess(data)
                }
            }
        )
    }

    /**
     * state is sent unchanged, and the response string is ignored in favour of a success flag.
     */
    fun saveAuditCircleState(state: Int) {
        val userInfo = UserConfig.getUserInfo()
        request(ApiExecutor.apiService.saveAuditCircleState(userInfo?.classId ?: 0, state),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.saveAuditCircleState(true)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.saveAuditCircleState(false)
                    // This return value goes back to HttpSubscriber, and this handler returns
                    // false while the attendance and live-record handlers return true.
                    return false
                }
            })
    }

    /**
     * Both times are forwarded as given, with no format check here.
     */
    fun updateAttendanceTime(enterTime: String, leaveTime: String) {
        val userInfo = UserConfig.getUserInfo()
        request(ApiExecutor.apiService.updateAttendanceTime(userInfo?.classId ?: 0, enterTime, leaveTime),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.updateAttendanceTime(true)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.updateAttendanceTime(false)
                    return true
                }
            })
    }

    fun updateSaveLiveRecord(record: Boolean) {
        val userInfo = UserConfig.getUserInfo()
        // The boolean becomes the integer the API takes: true sends 1 and false sends 0.
        request(ApiExecutor.apiService.updateSaveLiveRecord(userInfo?.classId ?: 0, if(record) 1 else 0),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.updateSaveLiveRecord(true)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.updateSaveLiveRecord(false)
                    return true
                }
            })
    }

    /**
     * Logout uses the user id rather than the class id. It has no requestError override, so on
     * failure the view gets no callback and only HttpSubscriber's own handling runs.
     */
    fun logout() {
        request(
            ApiExecutor.apiService.logout(UserConfig.getUserId()),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.logoutSuccess()
                }
            }
        )
    }
}
