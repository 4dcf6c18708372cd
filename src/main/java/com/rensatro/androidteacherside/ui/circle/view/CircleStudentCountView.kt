/*
 * Callbacks that CircleStudentCountPresenter invokes after its requests finish. The audit callback
 * returns the request's own ids and status, and the reason callback never receives null.
 */
package com.rensatro.androidteacherside.ui.circle.view

import com.rensatro.androidteacherside.model.CircleStudioDetailBean
import com.rensatro.androidteacherside.model.DeleteCircleReason
import com.rensatro.wd.library.ui.mvp.MvpView

interface CircleStudentCountView : MvpView {
     fun getCircleStudentDetailListSuccess(data: CircleStudioDetailBean?)
     fun auditStuCircleSuccess(ids: String, status: Int)
     fun getDeleteCircleReasonSucc(ids: String, data: DeleteCircleReason)
}
