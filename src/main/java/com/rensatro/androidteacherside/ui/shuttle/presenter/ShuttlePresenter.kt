/*
 * Requests transfer data for the logged-in user and their class, then passes it to the attached
 * view through getTransferDataSuccess. On an error the view receives null, so it is called whether
 * or not the request succeeds.
 */
package com.rensatro.androidteacherside.ui.shuttle.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ShuttleBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.shuttle.view.ShuttleView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

/**
 * 班车列表服务类
 */
class ShuttlePresenter : MvpPresenter<ShuttleView>() {
    fun getTransferData() {
        request(
            ApiExecutor.apiService.getTransferData(
                UserConfig.getUserId(),
                UserConfig.getUserInfo()?.classId ?: 0
            ),
            object : HttpSubscriber<ShuttleBean>(context, disposable, false) {
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    // The view is given null before the default error handling runs.
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }

                override fun requestComplete(data: ShuttleBean?) {
                    // If no view is attached, the result is dropped.
                    view?.getTransferDataSuccess(data)
                }

            }
        )
    }
}
