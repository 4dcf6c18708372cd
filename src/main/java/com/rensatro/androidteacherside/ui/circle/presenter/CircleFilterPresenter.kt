/*
 * Fetches the circle filter options for the current user from the API and passes the result to the
 * attached CircleFilterView, with no state kept between calls.
 */
package com.rensatro.androidteacherside.ui.circle.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CircleFilterBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.circle.view.CircleFilterView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class CircleFilterPresenter : MvpPresenter<CircleFilterView>() {
    fun getCircleFilterList() {
        ApiExecutor.apiService.getCircleFilterList(UserConfig.userId)
                .request(object : HttpSubscriber<CircleFilterBean>(context, disposable) {
                    override fun requestComplete(data: CircleFilterBean?) {
                        // The view is nullable, so a result that arrives after detach is dropped;
                        // a null body is passed on unchanged.
                        view?.getCircleFilterListSuccess(data)
                    }
                })
    }
}
