/*
 * Success callbacks from ShuduPresenter: the loaded student list, and a switched row's position
 * and new state.
 */
package com.rensatro.androidteacherside.ui.shudu.view

import com.rensatro.androidteacherside.model.ShuduStudentBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface ShuduView : MvpView{

    fun getShuduStudentListSuccess(data: ShuduStudentBean?)

    fun updateShuduStudentSwitchSuccess(position: Int, state: Int)
}
