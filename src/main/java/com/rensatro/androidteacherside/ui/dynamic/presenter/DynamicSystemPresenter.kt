/*
 * Loads, marks read, clears and batch-deletes system dynamics for the current user, and reports
 * results to DynamicSystemView. The list and read calls build a form map from
 * ApiService.getBaseParams plus user_id, while clear and delete pass the user id directly. Delete
 * uses the same endpoint as DynamicPresenter, but with 2 as its last argument instead of 1.
 */
package com.rensatro.androidteacherside.ui.dynamic.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.SystemDynamicListBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicSystemView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class DynamicSystemPresenter : MvpPresenter<DynamicSystemView>() {
    /**
     * size defaults to 20, so getSystemDynamicList(1) sends pageNo "1" and pageSize "20". A null
     * body or a missing list reaches the view as an empty list.
     */
    fun getSystemDynamicList(index: Int, size: Int = 20) {
        val params = ApiService.getBaseParams()
        params["user_id"] = UserConfig.userId.toString()
        params["pageSize"] = size.toString()
        params["pageNo"] = index.toString()
        request(ApiExecutor.apiService.getSystemDynamicList(params), object : HttpSubscriber<SystemDynamicListBean>(context, disposable, false) {
            override fun requestComplete(data: SystemDynamicListBean?) {
                view?.getSystemDynamicListSuccess(data?.list ?: arrayListOf())
            }

            // On failure, requestComplete(null) runs first, so the view gets an empty list just as
            // for an empty page. Only then does the base error handling run.
            override fun requestError(exception: ApiException, code: Int, msg: String) =
                    apply { requestComplete(null) }.let { super.requestError(exception, code, msg) }
        })
    }

    fun readSystemDynamic(bean: SystemDynamicListBean.Item) {
        val params = ApiService.getBaseParams()
        params["user_id"] = UserConfig.userId.toString()
        // The server answers with the message; without one the same bean is handed back.
        params.put("message_id", "${bean.id}")
        request(ApiExecutor.apiService.readSystemDynamic(params), object : HttpSubscriber<SystemDynamicListBean.Item>(context, disposable) {
            override fun requestComplete(data: SystemDynamicListBean.Item?) {
                view?.readSystemDynamicSuccess(data ?: bean)
            }
        })
    }

    fun clearDynamic() {
        request(ApiExecutor.apiService.clearSystemDynamic(UserConfig.userId), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.clearDynamicSuccess()
            }
        })
    }

    fun deleteMultipleDynamicItem(ids: String) {
        request(ApiExecutor.apiService.deleteMultipleDynamicItem(UserConfig.userId, ids, 2), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.deleteMultipleDynamicItemSuccess()
            }
        })
    }
}
