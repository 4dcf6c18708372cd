/*
 * Drives the password reset. checkFace sends a face image URL and passes the user_id from the JSON
 * reply to the view, or passes the server message on failure. modifyPwd then sends that user id,
 * the URL and a hash of the new password, so the face check has to succeed first to supply the id.
 * On success, modifyPwd posts a LoginEvent on the shared rx bus before it notifies the view.
 */
package com.rensatro.androidteacherside.ui.login.presenter

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.event.LoginEvent
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.login.view.ForgetPwdView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter
import com.rensatro.wd.library.util.MD5Utils

class ForgetPwdPresenter : MvpPresenter<ForgetPwdView>() {

    fun checkFace(url: String) {
        val observable = ApiExecutor.apiService.checkFace("", url)
        request(observable, object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                // A null body becomes an empty string before it is parsed.
                val str = data ?: ""
                val jsonObject = JSON.parseObject(str)
                view?.getUserIdByFaceSuccess(jsonObject.getString("user_id"))
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                view?.getUserIdByFaceFailed(msg)
                return true
            }
        })
    }

    fun modifyPwd(userId: String, url: String, pwd: String) {
        // The new password is hashed with the same MD5Encode that login uses, so a later login
        // sends a matching value.
        val observable = ApiExecutor.apiService.modifyPwd(url, userId, MD5Utils.getInstance().MD5Encode(pwd))
        request(observable, object : HttpSubscriber<UserBean>(context, disposable) {
            override fun requestComplete(data: UserBean?) {
                // the login screen below listens for it and logs the user in
                Common.rxBus.post(LoginEvent(data))
                view?.modifySuccess()
            }
        })
    }

}
