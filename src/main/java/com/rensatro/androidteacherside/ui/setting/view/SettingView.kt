/*
 * Callbacks for setting-screen results; each method has an empty default body, so an implementing
 * view overrides only the outcomes it handles.
 */
package com.rensatro.androidteacherside.ui.setting.view

import com.rensatro.androidteacherside.model.ClassInfoBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface SettingView : MvpView {
    fun updateSaveLiveRecord(success: Boolean) {}
    fun updateAttendanceTime(success: Boolean) {}
    fun saveAuditCircleState(success: Boolean) {}
    fun logoutSuccess(){}
    fun getClassInfoSuccess(data: ClassInfoBean?){}
}
