/*
 * Sends the class-dynamic requests (paged list, single detail, clear all, delete one, delete
 * several, publish) through ApiExecutor for the current UserConfig.userId, and reports each
 * success to the attached DynamicView. Each subscriber is tied to the presenter's disposable, and
 * each callback goes through view?, so a result that arrives after the view detaches is dropped.
 * Only success paths are handled here; failures are left to HttpSubscriber.
 */
package com.rensatro.androidteacherside.ui.dynamic.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ClassDynamicPublishBean
import com.rensatro.androidteacherside.model.DynamicListBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class DynamicPresenter : MvpPresenter<DynamicView>() {
    fun getDynamicList(index: Int, size: Int) {
        // The service takes size before index, the reverse of this method's parameter order; for
        // example getDynamicList(2, 10) sends size 10 and index 2.
        request(ApiExecutor.apiService.getDynamicList(UserConfig.userId, size, index), object : HttpSubscriber<DynamicListBean>(context, disposable, false) {
            override fun requestComplete(data: DynamicListBean?) {
                view?.getDynamicListSuccess(data)
            }
        })
    }

    fun getDynamicDetail(position: Int, id: Int) {
        request(ApiExecutor.apiService.getDynamicDetail(UserConfig.userId, id), object : HttpSubscriber<DynamicListBean.Item>(context, disposable) {
            override fun requestComplete(data: DynamicListBean.Item?) {
                // The requested id is written onto the returned item, and position comes back
                // unchanged so the view can replace that row.
                data?.id = id
                view?.getDetailSuccess(position, data)
            }
        })
    }

    fun clearDynamic() {
        request(ApiExecutor.apiService.clearDynamic(UserConfig.userId), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.clearDynamicSuccess()
            }
        })
    }

    fun deleteDynamicItem(position: Int, id: Int) {
        request(ApiExecutor.apiService.deleteDynamicItem(UserConfig.userId, id), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.deleteDynamicItemSuccess(position)
            }
        })
    }

    fun deleteMultipleDynamicItem(ids: String) {
        request(ApiExecutor.apiService.deleteMultipleDynamicItem(UserConfig.userId, ids, 1), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.deleteMultipleDynamicItemSuccess()
            }
        })
    }

    fun publishDynamic(bean: ClassDynamicPublishBean) {
        request(ApiExecutor.apiService.publishDynamic(bean), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.publishDynamicSuccess()
            }
        })
    }
}
