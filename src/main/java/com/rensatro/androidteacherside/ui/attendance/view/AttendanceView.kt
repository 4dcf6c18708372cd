/*
 * Callback interface the presenter uses to deliver results to a screen. Every method has an empty
 * default body, so an implementing screen overrides only the callbacks it needs.
 */
package com.rensatro.androidteacherside.ui.attendance.view

import com.rensatro.androidteacherside.model.AttendanceDetailBean
import com.rensatro.androidteacherside.model.LeaveRecordBean
import com.rensatro.androidteacherside.model.LeaveTypeBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface AttendanceView : MvpView {
    fun getAttendanceDataSuccess(bean: AttendanceDetailBean?, chooseDate: Boolean) {

    }

    fun getAttendanceDetailDataSuccess(date: String, bean: AttendanceDetailBean.DateData?) {

    }

    fun getLeaveRecordListSuccess(data: LeaveRecordBean?) {

    }

    fun getLeaveTypeSuccess(data: LeaveTypeBean?) {

    }

    fun parentLeaveSuccess() {
    }
}
