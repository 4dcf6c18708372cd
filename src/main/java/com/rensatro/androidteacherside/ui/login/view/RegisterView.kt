/*
 * Callbacks RegisterPresenter invokes when a registration request succeeds. Every method has an
 * empty default body, so an implementer overrides only the steps its screen uses. Nullable
 * parameters carry the server result unchanged.
 */
package com.rensatro.androidteacherside.ui.login.view

import com.rensatro.androidteacherside.model.AddressBean
import com.rensatro.androidteacherside.model.CheckPhoneBean
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.model.School
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface RegisterView : MvpView {
    fun sendVerifyCodeSuccess() {}

    fun checkVerifyCodeSuccess(bean: CheckPhoneBean?) {}

    fun getProvincesListSuccess(bean: AddressBean?) {}

    fun getSchoolListSuccess(bean: School?) {}

    fun getClassListSuccess(bean: Class?) {}

    fun registerSuccess(user: UserBean?) {}

}
