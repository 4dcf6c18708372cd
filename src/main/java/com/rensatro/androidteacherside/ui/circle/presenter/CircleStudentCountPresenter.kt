/*
 * Fetches a student's circle detail list, audits student circle posts and loads deletion reasons,
 * handing each result to the attached CircleStudentCountView. Every request is sent through
 * ApiExecutor.apiService with the current user id from UserConfig. Callbacks go through view?, so
 * the result is dropped if no view is attached.
 */
package com.rensatro.androidteacherside.ui.circle.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CircleStudioDetailBean
import com.rensatro.androidteacherside.model.DeleteCircleReason
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.circle.view.CircleStudentCountView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class CircleStudentCountPresenter : MvpPresenter<CircleStudentCountView>() {

    fun getCircleStudentDetailList(studentId: Int, check: Boolean) {
        // The list type sent to the server: 1 when checking, 2 otherwise
        val type = if (check) 1 else 2
        // Passes false as the last HttpSubscriber argument, while auditStuCircle passes true.
        request<CircleStudioDetailBean>(ApiExecutor.apiService.getStuDetailList(UserConfig.getUserId(), studentId, type), object : HttpSubscriber<CircleStudioDetailBean>(context, disposable, false) {
            override fun requestComplete(data: CircleStudioDetailBean?) {
                view?.getCircleStudentDetailListSuccess(data)
            }
        })
    }

    fun auditStuCircle(ids: String, status: Int, reasonIds: String?, reasonNew: String?) {
        request<String>(ApiExecutor.apiService.auditStuCircle(UserConfig.getUserId(), ids, status, reasonIds, reasonNew), object : HttpSubscriber<String>(context, disposable, true) {
            override fun requestComplete(data: String?) {
                // Returns the ids and status the caller passed in, not the server reply, so the
                // view knows which items the audit applied to.
                view?.auditStuCircleSuccess(ids,status)
            }
        })
    }

    fun getDeleteCircleReason(itemIds: String) {
        request<DeleteCircleReason>(
            ApiExecutor.apiService.getDeleteCircleReason(UserConfig.getUserId()),
            object : HttpSubscriber<DeleteCircleReason>(context, disposable, false) {
                override fun requestComplete(data: DeleteCircleReason?) {
                    // A null reply is dropped, because the view callback needs a non-null
                    // DeleteCircleReason. itemIds is never sent to the server and is only passed
                    // through to the callback.
                    if (data != null) {
                        view?.getDeleteCircleReasonSucc(itemIds, data)
                    }
                }
            })
    }
}
