/*
 * Fetches the student list for the logged-in user's class and changes one student's switch state.
 * Each call pairs an API observable with an HttpSubscriber bound to the presenter's context and
 * disposable, and only its requestComplete override passes results to the attached ShuduView.
 */
package com.rensatro.androidteacherside.ui.shudu.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ShuduStudentBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.shudu.view.ShuduView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class ShuduPresenter : MvpPresenter<ShuduView>() {

    fun getShuduStudentList() {
        // A missing user or class id sends 0 as the class id.
        request(ApiExecutor.apiService.getShuduStudentList(UserConfig.userInfo?.classId ?: 0),
            object : HttpSubscriber<ShuduStudentBean>(context, disposable = disposable) {
                override fun requestComplete(data: ShuduStudentBean?) {
                    view?.getShuduStudentListSuccess(data)
                }
            })
    }

    fun updateShuduStudentSwitch(position: Int, studentId: Int, state: Int) {
        request(ApiExecutor.apiService.updateShuduStudentSwitch(studentId, state),
            object : HttpSubscriber<String>(context, disposable = disposable) {
                override fun requestComplete(data: String?) {
                    // The String body is ignored; position and state are echoed back so the view
                    // can update that one row.
                    view?.updateShuduStudentSwitchSuccess(position, state)
                }
            })
    }
}
