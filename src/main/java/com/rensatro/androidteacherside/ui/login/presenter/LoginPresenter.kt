/*
 * Sends the login screen's server calls: password login, face login and a face check that resolves
 * a user id. Both login paths start from ApiService.getBaseParams, add their own keys and report
 * the returned UserBean through loginSuccess. Only checkFace overrides requestError, so failed
 * logins are left to HttpSubscriber's own handling.
 */
package com.rensatro.androidteacherside.ui.login.presenter

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.login.view.LoginView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter
import com.rensatro.wd.library.util.MD5Utils

class LoginPresenter : MvpPresenter<LoginView>() {

    fun login(phone: String, pwd: String) {
        val params = ApiService.getBaseParams()
        params["phone"] = phone
        // The password is hashed with the same call used at registration and reset, so the server
        // always compares hashes.
        params["password"] = MD5Utils.getInstance().MD5Encode(pwd)
        val observable = ApiExecutor.apiService.login(params)
        request(observable, object : HttpSubscriber<UserBean>(context, disposable) {
            override fun requestComplete(data: UserBean?) {
                // data is nullable and is passed on unchanged, so the view must handle a null
                // user.
                view?.loginSuccess(data)
            }
        })
    }

    fun loginByFace(url: String) {
        val params = ApiService.getBaseParams()
        // Face login adds only face_url to the base parameters, with no phone or password.
        params["face_url"] = url
        val observable = ApiExecutor.apiService.loginByFace(params)
        request(observable, object : HttpSubscriber<UserBean>(context, disposable) {
            override fun requestComplete(data: UserBean?) {
                view?.loginSuccess(data)
            }
        })
    }

    fun checkFace(url: String) {
        val observable = ApiExecutor.apiService.checkFace("", url)
        request(observable, object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                val str = data ?: ""
                val jsonObject = JSON.parseObject(str)
                // The url is handed back with the user id, so the caller gets both from one
                // callback. The reset flow's checkFace returns only the id.
                view?.getUserIdByFaceSuccess(jsonObject.getString("user_id"), url)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                view?.getUserIdByFaceFailed(msg)
                return true
            }
        })
    }
}
