/*
 * Loads the lists used to choose who a circle post is pushed to: the push range and collection
 * push range for the current user, and the people under a given id. Each method sends one request
 * and hands the possibly null result to its matching callback on the attached view. No fields are
 * kept, so the calls are independent and can be made in any order.
 */
package com.rensatro.androidteacherside.ui.circle.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.circle.view.CirclePushPeopleView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class CirclePushPeoplePresenter : MvpPresenter<CirclePushPeopleView>() {

    fun getCirclePushRangeList() {
        ApiExecutor.apiService.getCirclePushRangeList(UserConfig.userId)
                .request(object : HttpSubscriber<CirclePushBean.CirclePushRangeBean>(context, disposable) {
                    override fun requestComplete(data: CirclePushBean.CirclePushRangeBean?) {
                        view?.getCirclePushRangeListSuccess(data)
                    }
                })
    }
    /**
     * Takes its id from the caller instead of UserConfig.userId, unlike the other two requests
     * here.
     */
    fun getCirclePushList(id: Int) {
        ApiExecutor.apiService.getCirclePushList(id)
                .request(object : HttpSubscriber<CirclePushBean.CirclePushPeopleBean>(context, disposable) {
                    override fun requestComplete(data: CirclePushBean.CirclePushPeopleBean?) {
                        // The view is reached through view?, so a response that arrives with no
                        // view attached is dropped.
                        view?.getCirclePushListSuccess(data)
                    }
                })
    }

    fun getCollectionPushList() {
        ApiExecutor.apiService.getCollectionPushList(UserConfig.userId)
                .request(object : HttpSubscriber<CirclePushBean.CollectionPushRangeBean>(context, disposable) {
                    override fun requestComplete(data: CirclePushBean.CollectionPushRangeBean?) {
                        view?.getCollectionPushListSuccess(data)
                    }
                })
    }
}
