/*
 * Login screen callbacks; only the face-lookup success callback has an empty default body.
 */
package com.rensatro.androidteacherside.ui.login.view

import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface LoginView : MvpView {
    fun getUserIdByFaceSuccess(userId: String, faceUrl: String) {}

    fun loginSuccess(user: UserBean?)

    fun getUserIdByFaceFailed(message: String)

}
