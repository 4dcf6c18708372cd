/*
 * Sends the personal screen's profile updates, face lookup and version check through the request
 * helper and passes the results to the attached view. Each method starts one request. A success
 * callback forwards either the submitted value or the parsed data, and the view may be null.
 * checkFace is the only method that overrides error handling. checkAppVersion builds its
 * subscriber without the context and disposable that the others pass.
 */
package com.rensatro.androidteacherside.ui.personal.presenter

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.personal.view.PersonalView
import com.rensatro.wd.library.bean.VersionBean
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class PersonalPresenter : MvpPresenter<PersonalView>() {

    fun updatePortrait(url : String) {
        request(ApiExecutor.apiService.updatePortrait(UserConfig.userId,url),object : HttpSubscriber<String>(context,disposable) {
            override fun requestComplete(data: String?) {
                // The view gets the URL that was sent, not the response body, which is ignored.
                view?.updatePortraitSuccess(url)
            }
        })
    }

    fun updateNickname(name : String) {
        request(ApiExecutor.apiService.updateNickname(UserConfig.userId,name),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                // As with the portrait, the view gets the nickname that was sent rather than any
                // server data.
                view?.updateNickNameSuccess(name)
            }
        })
    }

    fun checkFace(url : String) {
        request(ApiExecutor.apiService.checkFace("",url),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                // A null body is parsed as an empty string. If the body holds no user_id field,
                // the view is not notified.
                val jsonObject = JSON.parseObject(data?:"")
                val userId = jsonObject?.getString("user_id") ?: return
                view?.getUserIdByFaceSuccess(userId,url)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                // The failure message goes to the view, and the method returns true to the
                // subscriber.
                view?.getUserIdByFaceFailed(msg)
                return true
            }
        })
    }

    fun checkAppVersion() {
        request(ApiExecutor.commonService.getVersion("online","teacher"),object : HttpSubscriber<VersionBean>(){
            override fun requestComplete(data: VersionBean?) {
                // A null version body is dropped, so the view is not called.
                data?.let {
                    view?.getAppVersionSucc(it)
                }
            }
        })
    }
}
