/*
 * Callbacks a presenter calls on a student detail screen once share-link, class exchange, service
 * stop or restore, graduation, leave, transfer, face, phone, audit and delete requests finish.
 * Every method has an empty default body, so an implementing view overrides only the results it
 * handles.
 */
package com.rensatro.androidteacherside.ui.authenticate.view

import com.rensatro.androidteacherside.model.Class
import com.rensatro.wd.library.ui.mvp.MvpView
import com.umeng.socialize.bean.SHARE_MEDIA

interface StudentDetailView : MvpView{
    
    fun getShareLinkSuccess(share: SHARE_MEDIA, sid: String){}
    
    fun getClassForChangeSuccess(data: Class?){}
    
    ////同意调换考勤班级
    fun auditExchangeClass(){}
    fun exchangeClass(success: Boolean){}
    
    fun stopServiceSuccess(){}
    fun restoreServiceSuccess(){}
    
    fun schoolGraduatSuccess(){}
    
    fun leaveSchoolSuccess(){}
    
    fun schoolTransferSuccess(){}
    
    fun studentEditFace(success: Boolean){}
    
    fun studentEditPhoneSuccess(result: Boolean){}
    
    
    fun studentAuditSuccess(){}
    ////审核通过
    fun studentRegisterSuccess(){}
    ////审核驳回
    fun studentRegisterFailed(){}
    ////删除学生
    fun deleteStudentSuccess(){}
    
}
