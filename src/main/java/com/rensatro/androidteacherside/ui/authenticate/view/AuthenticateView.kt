/*
 * Callbacks through which a presenter returns a loaded student list, or the position of a deleted
 * student.
 */
package com.rensatro.androidteacherside.ui.authenticate.view

import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface AuthenticateView : MvpView{
    
    fun getStudentListSuccess(data: StudentListBean?)
    fun deleteStudentSuccess(position: Int)
    
}
