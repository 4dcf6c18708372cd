/*
 * Callbacks for looking up a user id by face and for changing a password.
 */
package com.rensatro.androidteacherside.ui.login.view

import com.rensatro.wd.library.ui.mvp.MvpView

interface ForgetPwdView : MvpView{
    fun getUserIdByFaceSuccess(userId: String)

    fun getUserIdByFaceFailed(message: String)

    fun modifySuccess()
}
