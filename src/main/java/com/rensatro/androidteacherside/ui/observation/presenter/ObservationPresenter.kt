/*
 * Fetches classroom observation data for the logged-in teacher and sends observation records,
 * handing each result to the attached ObservationView. Every method builds an API call that
 * carries UserConfig's user id as the teacher identity. It passes that call to request with an
 * HttpSubscriber bound to the presenter's context and disposable. Query methods forward a non-null
 * response to the matching view callback, while save and send report success whatever the body is.
 * Only getObserveItemQuestion reports failures to the view; the others leave errors to
 * HttpSubscriber's own handling. The presenter keeps no state of its own, so the methods can be
 * called in any order.
 */
package com.rensatro.androidteacherside.ui.observation.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveSaveBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class ObservationPresenter: MvpPresenter<ObservationView>(){

    /**
     * 获得班级主要领域统计
     */
    fun getObserveMainStatistics() {
        // UserConfig.getUserId() is read when the call is built, so a change of logged-in user
        // affects only requests made afterwards.
        request(ApiExecutor.apiService.getObserveMainStatistics(UserConfig.getUserId()),object :HttpSubscriber<ObserveMainStatistcsBean>(context,disposable,false){
            override fun requestComplete(data: ObserveMainStatistcsBean?) {
                // A null body leaves the view untouched, so a screen waiting on this callback gets
                // no signal at all for that response.
                data?.let {
                    view?.getObserveMainStatisticsSucc(it)
                }
            }
        })
    }

    /**
     * 根据主目标项来获取班级统计
     * @param mainItemId 主目标项id
     */
    fun getObserveClassStatistcsUnderDomain(mainItemId: Int) {
        request(ApiExecutor.apiService.getObserveClassStatistcsUnderDomain(UserConfig.getUserId(),mainItemId),object :HttpSubscriber<ObserveClassStatisicsUnderDomainBean>(context,disposable,false){

            override fun requestComplete(data: ObserveClassStatisicsUnderDomainBean?) {
                data?.let {
                    view?.getObserveClassStatistcsUnderDomainSucc(it)
                }

            }
        })
    }

    /**
     * 观察记录页面上点击对应的学生时，获取此学生的本月概况
     * @param studentId 学生id
     */
    fun getObserveStudentMonthOverview(studentId: Int) {
        request(ApiExecutor.apiService.getObserveStudentMonthOverview(UserConfig.getUserId(),studentId),object :HttpSubscriber<ObserveStudentMonthOverviewBean>(context,disposable,false){

            override fun requestComplete(data: ObserveStudentMonthOverviewBean?) {
                data?.let {
                    view?.getObserveStudentMonthOverviewSucc(it)
                }
            }
        })
    }

    /**
     * 观察界面中根据学生id来获取学生历史观察情况
     * @param studentId 学生id
     */
    fun getObserveStudentHistory(studentId: Int) {
        request(ApiExecutor.apiService.getObserveStudentHistory(UserConfig.getUserId(),studentId),object :HttpSubscriber<ObserveStudentHistoryBean>(context,disposable,false){
            override fun requestComplete(data: ObserveStudentHistoryBean?) {
                data?.let {
                    view?.getObserveStudentHistorySucc(it)
                }
            }
        })
    }

    /**
     * 根据userId获取子目标项
     */
    fun getObserChildItem() {
        request(ApiExecutor.apiService.getObserChildItem(UserConfig.getUserId()),object :HttpSubscriber<ObserveChildItemBean>(context,disposable,false){
            override fun requestComplete(data: ObserveChildItemBean?) {
                data?.let {
                    view?.getObserChildItemSucc(it)
                }
            }
        })
    }

    /**
     * 根据子目标项、观察时间以及选择的学生样本id获取此学生的指标观察评估项
     * @param childItemId 子目标项id
     * @param studentId 选择的学生样本id
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param sendFlag 发送标记
     */
    fun getObserveItemQuestion(childItemId: Int, studentId: Int, startDate: String, endDate: String, sendFlag: Int = 0) {
        // Unlike the other queries, this one sends a string map, so every value is converted to
        // text; for example, childItemId 12 becomes "12". The dates are passed through as given,
        // and sendFlag becomes "0" when the caller omits it.
        val params = HashMap<String, String>()
        params["teacher_id"] = UserConfig.getUserId().toString()
        params["child_item_id"] = childItemId.toString()
        params["student_id"] = studentId.toString()
        params["start_date"] = startDate
        params["end_date"] = endDate
        params["send_flag"] = sendFlag.toString()
        request(ApiExecutor.apiService.getObserveItemQuestion(params),object :HttpSubscriber<ObserveItemQuestionBean>(context,disposable,false){
            override fun requestComplete(data: ObserveItemQuestionBean?) {
                data?.let {
                    view?.getObserveItemQuestionSucc(it)
                }
            }

            // The view hears of the failure first, then the default handling runs and its result
            // is returned unchanged, so overriding here adds to the base behaviour without
            // replacing it.
            override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                view?.getObserveItemQuestionFail(msg)
                return super.requestError(exception, code, msg)
            }
        })
    }

    /**
     * 根据子目标项id获取观察评估项的反馈信息
     * @param childItemId 子目标项id
     */
    fun getObserveItemQuestionFeedBack(childItemId: Int) {
        request(ApiExecutor.apiService.getObserveItemQuestionFeedBack(UserConfig.getUserId(),childItemId),object :HttpSubscriber<ObserveRecordFeedbackBean>(context,disposable,false){
            override fun requestComplete(data: ObserveRecordFeedbackBean?) {
                data?.let {
                    view?.getObserveItemQuestionFeedBackSucc(it)
                }
            }
        })
    }

    /**
     * 保存观察记录
     */
    fun saveObserveRecord(bean: ObserveSaveBean) {
        // This overwrites any teacher_id the caller set and mutates the caller's bean, so the
        // record is attributed to the current user.
        bean.teacher_id = UserConfig.getUserId()
        request(ApiExecutor.apiService.saveObserveRecord(bean),object :HttpSubscriber<String>(context,disposable,false){
            override fun requestComplete(data: String?) {
                // Success is signalled for any completed response, including a null body, because
                // nothing in the returned string is inspected.
                view?.saveObserveRecordSucc()
            }

        })
    }

    /**
     * 发送观察记录
     */
    fun sendObserveRecord(bean: ObserveSaveBean) {
        // As with saving, the caller's bean is mutated so that teacher_id matches the current user
        // before it is sent.
        bean.teacher_id = UserConfig.getUserId()
        request(ApiExecutor.apiService.sendObserveRecord(bean),object :HttpSubscriber<String>(context,disposable,false){
            override fun requestComplete(data: String?) {
                view?.sendObserveRecordSucc()
            }

        })
    }

    /**
     * 分页获取学生的照片
     */
    fun getObserveWeidouPhoto(studentId: Int, pageSize: Int, pageNo: Int) {
        // pageSize and pageNo are forwarded unchanged. This is the only call that passes true as
        // the subscriber's third argument; the others pass false.
        request(ApiExecutor.apiService.getObserveWeidouPhoto(UserConfig.getUserId(),studentId,pageSize,pageNo),object :HttpSubscriber<ObserveWeidouphotoBean>(context,disposable,true){
            override fun requestComplete(data: ObserveWeidouphotoBean?) {
                data?.let {
                    view?.getObserveWeidouphotoSucc(it)
                }
            }
        })
    }

}
