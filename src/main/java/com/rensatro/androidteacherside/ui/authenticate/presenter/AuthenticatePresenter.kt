/*
 * Loads and deletes students for the authenticate screen. Each method sends one
 * ApiExecutor.apiService call keyed by UserConfig.userId through request, using an HttpSubscriber
 * built from the presenter's context and disposable, and hands the result to the attached
 * AuthenticateView. Because the view is read with ?., a callback is skipped when no view is
 * attached. Both list loaders report to the same getStudentListSuccess callback, so the view
 * cannot tell which loader produced a page, and a failed load reaches it as null.
 */
package com.rensatro.androidteacherside.ui.authenticate.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.authenticate.view.AuthenticateView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class AuthenticatePresenter : MvpPresenter<AuthenticateView>() {

    /**
     * index, size and audit are passed to the server unchanged. This is the only subscriber here
     * built with an extra false argument.
     */
    fun getStudentList(index: Int, size: Int,audit:String) {
        request(ApiExecutor.apiService.getStudentList(UserConfig.userId, index, size,audit), object : HttpSubscriber<StudentListBean>(context, disposable, false) {
            override fun requestComplete(data: StudentListBean?) {
                view?.getStudentListSuccess(data)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                // Report an empty result so the view can finish loading
                requestComplete(null)
                return super.requestError(exception, code, msg)
            }
        })
    }

    //删除学员
    fun deleteStudent(position: Int, studentId: Int) {
        request(ApiExecutor.apiService.deleteStudentItem(UserConfig.userId, studentId), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                // Only the caller's list position comes back, not the server reply, so the view's
                // row at that position must still be the deleted student when this runs.
                view?.deleteStudentSuccess(position)
            }
        })
    }

    //换班中
    fun getStudentListForExchangeClass(pageNo:Int,pageSize:Int){
        // A fixed -1 is sent as the second argument ahead of the paging values, and the subscriber
        // uses the two-argument constructor unlike getStudentList.
        request(ApiExecutor.apiService.getStudentListForExchangeClass(UserConfig.userId,-1,pageNo,pageSize),object : HttpSubscriber<StudentListBean>(context, disposable) {
            override fun requestComplete(data: StudentListBean?) {
                view?.getStudentListSuccess(data)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                // Report an empty result so the view can finish loading
                requestComplete(null)
                return super.requestError(exception, code, msg)
            }
        })
    }
}
