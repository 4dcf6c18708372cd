/*
 * Callbacks through which ObservationPresenter delivers its results to a screen. Each has an empty
 * default body, so an implementing screen overrides only the callbacks it needs. Any result whose
 * callback is not overridden is silently ignored.
 */
package com.rensatro.androidteacherside.ui.observation.view

import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface ObservationView : MvpView {


    fun getObserveMainStatisticsSucc(data: ObserveMainStatistcsBean){}

    fun getObserveClassStatistcsUnderDomainSucc(data: ObserveClassStatisicsUnderDomainBean){}

    fun getObserveStudentHistorySucc(data: ObserveStudentHistoryBean){}

    fun getObserChildItemSucc(data: ObserveChildItemBean){}

    fun getObserveStudentMonthOverviewSucc(data: ObserveStudentMonthOverviewBean){}

    fun getObserveItemQuestionSucc(data: ObserveItemQuestionBean){}

    /**
     * This receives the message string from requestError, and only getObserveItemQuestion's
     * subscriber calls it.
     */
    fun getObserveItemQuestionFail(data: String){}

    fun getObserveItemQuestionFeedBackSucc(data: ObserveRecordFeedbackBean){}

    fun saveObserveRecordSucc(){}

    fun saveObserveRecordFailed(){}

    fun sendObserveRecordSucc(){}

    fun sendObserveRecordFailed(){}

    /**
     * This receives one page of photos per call, in whatever page the caller requested through
     * pageNo.
     */
    fun getObserveWeidouphotoSucc(data: ObserveWeidouphotoBean){}

}
