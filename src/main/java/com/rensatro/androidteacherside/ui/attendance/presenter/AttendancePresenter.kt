/*
 * Fetches attendance and leave data through ApiExecutor.apiService and hands each result to the
 * attached AttendanceView. Each request is wrapped in an HttpSubscriber built from the presenter's
 * context and disposable, and its requestComplete calls the matching view callback. Because the
 * view is reached with a safe call, no callback runs while no view is attached.
 */
package com.rensatro.androidteacherside.ui.attendance.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.AttendanceDetailBean
import com.rensatro.androidteacherside.model.LeaveRecordBean
import com.rensatro.androidteacherside.model.LeaveTypeBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.attendance.view.AttendanceView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class AttendancePresenter : MvpPresenter<AttendanceView>() {
    /**
     * chooseDate is not sent to the server; it is passed back unchanged to the view together with
     * the result.
     */
    fun getAttendanceData(studentId: Int, chooseDate: Boolean, date: String) {
        ApiExecutor.apiService.getAttendanceData(studentId, date).request(object : HttpSubscriber<AttendanceDetailBean>(context, disposable){
            override fun requestComplete(data: AttendanceDetailBean?) {
                view?.getAttendanceDataSuccess(data, chooseDate)
            }
        })
    }

    fun getAttendanceDetailData(studentId: Int, date: String) {
        ApiExecutor.apiService.getAttendanceDetailData(studentId, date).request(object : HttpSubscriber<AttendanceDetailBean.DateData>(context, disposable){
            override fun requestComplete(data: AttendanceDetailBean.DateData?) {
                // The requested date is handed back with the result, so the view receives it
                // alongside the detail even when data is null.
                view?.getAttendanceDetailDataSuccess(date, data)
            }
        })
    }

    fun getStudentLeaveRecordList(index: Int, size: Int) {
        // The class id falls back to 0 when no user info is loaded.
        ApiExecutor.apiService.getStudentLeaveRecordList(index, size, UserConfig.userInfo?.classId ?: 0).request(object : HttpSubscriber<LeaveRecordBean>(context, disposable, false){
            override fun requestComplete(data: LeaveRecordBean?) {
                view?.getLeaveRecordListSuccess(data)
            }

            // On failure the list callback still runs, with null, before the default error
            // handling runs and its result is returned.
            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                requestComplete(null)
                return super.requestError(exception, code, msg)
            }
        })
    }

    fun getTeacherLeaveList(index: Int, size: Int) {
        // This uses the same view callback as the student list, so the view receives both kinds of
        // record through getLeaveRecordListSuccess.
        ApiExecutor.apiService.getTeacherLeaveRecordList(index, size, UserConfig.userId).request(object : HttpSubscriber<LeaveRecordBean>(context, disposable, false){
            override fun requestComplete(data: LeaveRecordBean?) {
                view?.getLeaveRecordListSuccess(data)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                requestComplete(null)
                return super.requestError(exception, code, msg)
            }
        })
    }

    fun getLeaveType() {
        // Leave types are requested with the fixed category key "teacher_leave".
        ApiExecutor.apiService.getLeaveType("teacher_leave").request(object : HttpSubscriber<LeaveTypeBean>(context, disposable, false){
            override fun requestComplete(data: LeaveTypeBean?) {
                view?.getLeaveTypeSuccess(data)
            }
        })
    }

    /**
     * Builds the request form from the arguments plus the current user's id as teacher_id, all
     * sent as strings.
     */
    fun parentLeave(leaveName: String, startDate: String, endDate: String, leaveDay: String, leaveCause: String) {
        val map = HashMap<String, String>()
        map["leave_name"] = leaveName
        map["start_date"] = startDate
        map["end_date"] = endDate
        map["leave_day"] = leaveDay
        map["leave_cause"] = leaveCause
        map["teacher_id"] = UserConfig.userId.toString()
        ApiExecutor.apiService.parentLeave(map).request(object :HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                // The returned string is ignored; the view is only told that the submission
                // completed.
                view?.parentLeaveSuccess()
            }

        })
    }
}
