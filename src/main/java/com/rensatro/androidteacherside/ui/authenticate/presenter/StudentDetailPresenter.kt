/*
 * Runs the actions of the student detail screen. Each method sends one ApiExecutor.apiService call
 * through request with an HttpSubscriber tied to the presenter's context and disposable, and
 * reports the outcome to the attached StudentDetailView. No state is kept between calls, so they
 * may be made in any order. Only register, audit, phone edit and class exchange tell the view
 * about a failure; the other methods report success alone and leave errors to the base subscriber.
 * Leave, transfer and graduate all end in the same leaveSchoolSuccess callback.
 */
package com.rensatro.androidteacherside.ui.authenticate.presenter

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.authenticate.view.StudentDetailView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter
import com.umeng.socialize.bean.SHARE_MEDIA

class StudentDetailPresenter : MvpPresenter<StudentDetailView>() {

    /**
     * The share platform is not sent to the server; it is only carried through to the view
     * together with the returned id.
     */
    fun getShareLink(share: SHARE_MEDIA) {
        request(ApiExecutor.apiService.getShareLink(UserConfig.userId), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                // The reply is read as a JSON object and its "sid" string is used. A null body or
                // a missing "sid" ends with no view callback at all.
                if (data != null) {
                    val shareId = JSON.parseObject(data).getString("sid")
                    if (shareId != null) {
                        view?.getShareLinkSuccess(share, shareId)
                    }
                }
            }
        })
    }

    fun studentRegister(params: MutableMap<String, String>) {
        // This changes the caller's map: teacher_id is added or replaced before sending, so the
        // key is still in the map after the call.
        params.put("teacher_id", UserConfig.userId.toString())
        request(ApiExecutor.apiService.studentRegister(params), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.studentRegisterSuccess()
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                view?.studentRegisterFailed()
                return super.requestError(exception, code, msg)
            }
        })
    }

    /**
     * Unlike studentRegister, no teacher_id is added here; the map is sent exactly as given.
     */
    fun studentAudit(params: MutableMap<String, String>) {
        request(ApiExecutor.apiService.studentAudit(params), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.studentAuditSuccess()
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                // A failed audit reuses the registration failure callback, so the view cannot tell
                // which of the two requests failed.
                view?.studentRegisterFailed()
                return super.requestError(exception, code, msg)
            }
        })
    }

    fun studentEditPhone(studentId: String, phone: String) {
        request(ApiExecutor.apiService.studentEditPhone(studentId, phone), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                // The same callback reports both outcomes: true here and false in requestError.
                view?.studentEditPhoneSuccess(true)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                view?.studentEditPhoneSuccess(false)
                return super.requestError(exception, code, msg)
            }
        })
    }

    /**
     * Only success reaches the view. On failure studentEditFace is never called, so it never
     * receives false.
     */
    fun studentEditFace(studentId: Int, faceUrl: String) {
        request(ApiExecutor.apiService.studentEditFace(studentId, faceUrl), object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.studentEditFace(true)
            }
        })
    }


    fun getClassForChange(){
        request(ApiExecutor.apiService.getClassForChange(UserConfig.userId),object : HttpSubscriber<Class>(context,disposable){
            override fun requestComplete(data: Class?) {
                // The parsed Class is passed on as is, including null.
                view?.getClassForChangeSuccess(data)
            }
        })
    }

    //提交换班
    fun postExchangeClass(studentId: Int,newClassId:Int){
        request(ApiExecutor.apiService.postExchangeClass(UserConfig.userId,studentId,newClassId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                // The result goes to one callback as a flag: true on success and false from
                // requestError.
                view?.exchangeClass(true)
            }

            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                view?.exchangeClass(false)
                return super.requestError(exception, code, msg)
            }
        })
    }


    //删除
    fun deleteStudent(studentId: Int){
        // This uses the same endpoint as AuthenticatePresenter.deleteStudent, but this view
        // callback takes no position.
        request(ApiExecutor.apiService.deleteStudentItem(UserConfig.userId,studentId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.deleteStudentSuccess()
            }
        })
    }

    //停课
    fun stopService(studentId: Int){
        request(ApiExecutor.apiService.stopStudentService(UserConfig.userId,studentId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.stopServiceSuccess()
            }
        })
    }

    //复课
    fun restoreService(studentId: Int){
        request(ApiExecutor.apiService.restoreStudentService(UserConfig.userId,studentId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.restoreServiceSuccess()
            }
        })
    }

    //退学
    fun leaveSchoolStudent(studentId: Int){
        // leaveSchool sends only the student id, while transfer and graduate send the student id
        // before the user id.
        request(ApiExecutor.apiService.leaveSchool(studentId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.leaveSchoolSuccess()
            }
        })
    }

    //转学
    fun schoolTransfer(studentId: Int){
        request(ApiExecutor.apiService.schoolTransfer(studentId,UserConfig.userId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.leaveSchoolSuccess()
            }
        })
    }

    //毕业
    fun schoolGraduat(studentId: Int){
        request(ApiExecutor.apiService.schoolGraduat(studentId,UserConfig.userId),object : HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.leaveSchoolSuccess()
            }
        })
    }

    //审核
    fun auditExchangeClass(studentId: Int,opinion:Int){
        // The opinion value is passed through unchanged. The view callback receives neither the
        // result nor the student id.
        request(ApiExecutor.apiService.auditExchangeClass(UserConfig.userId,studentId,opinion),object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                view?.auditExchangeClass()
            }
        })
    }
}
