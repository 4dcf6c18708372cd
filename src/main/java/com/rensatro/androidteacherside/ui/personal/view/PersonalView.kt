/*
 * Result callbacks for the personal page; every method has an empty default body, so an
 * implementing view overrides only the ones it handles.
 */
package com.rensatro.androidteacherside.ui.personal.view

import com.rensatro.wd.library.bean.VersionBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface PersonalView :MvpView {
    fun updateNickNameSuccess(name: String){}
    fun updatePortraitSuccess(url:String){}

    fun getAppVersionSucc(data: VersionBean){}
    fun getUserIdByFaceSuccess(userId: String,faceUrl :String){}
    fun getUserIdByFaceFailed(message: String){}
}
