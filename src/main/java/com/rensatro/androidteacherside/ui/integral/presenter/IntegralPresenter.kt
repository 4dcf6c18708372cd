/*
 * Sends each points-related request for the current user and hands the result to the attached
 * view. The rule request is the only one without a user id. Every call goes through request with
 * an HttpSubscriber, and results reach the view through view?., so nothing is delivered once no
 * view is attached. The total is parsed by hand from a raw JSON string, while the other calls
 * receive typed beans. Those typed beans are forwarded even when null.
 */
package com.rensatro.androidteacherside.ui.integral.presenter

import android.support.v7.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.IntegralBean
import com.rensatro.androidteacherside.model.IntegralMakeBean
import com.rensatro.androidteacherside.model.IntegralRankingBean
import com.rensatro.androidteacherside.model.IntegralRuleBean
import com.rensatro.androidteacherside.model.IntegralTotalBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.integral.dialog.IntegralDialog
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

/**
 * desc   : 积分相关
 */
class IntegralPresenter : MvpPresenter<IntegralVie>() {
    /**
     * 获取老师的总积分
     */
    fun getIntegralTotal() {
        // Uses the no-argument subscriber and receives a raw string. A null body skips the
        // callback entirely. fastjson's getIntValue yields 0 when the key is missing, and a body
        // like {"nowIntegral":12} yields 12.
        request(ApiExecutor.apiService.getIntegralTotal(UserConfig.userId), object : HttpSubscriber<String>() {
            override fun requestComplete(data: String?) {
                data?.let {
                    val json = JSON.parseObject(data)
                    val totalPoint = json.getIntValue("nowIntegral")
                    view?.getIntegralTotalSuccess(totalPoint)
                }
            }
        })
    }

    /**
     * 获取提示语
     *
     * @param type 类型
     */
    fun getTeacherIntegralToast(type: String, activity: AppCompatActivity, dialog: IntegralDialog) {
        // activity and dialog are not used here. They are passed through unchanged so the view can
        // show the message in that dialog.
        request(ApiExecutor.apiService.getTeacherIntegralToast(UserConfig.userId, type), object : HttpSubscriber<IntegralBean?>(context, disposable, false) {
            override fun requestComplete(data: IntegralBean?) {
                view?.getTeacherIntegralToastSuccess(data, activity, dialog)
            }
        })
    }

    /**
     * 积分赚取情况
     */
    fun getIntegralEarnPoints() {
        // Earnings data goes to the view as-is, so the view must handle null.
        request(ApiExecutor.apiService.getIntegralEarnPoints(UserConfig.userId), object : HttpSubscriber<IntegralMakeBean?>(context, disposable, false) {
            override fun requestComplete(data: IntegralMakeBean?) {
                view?.getIntegralEarnPointsSuccess(data)
            }
        })
    }

    /**
     * 获取积分明细情况
     *
     * @param date 月份
     */
    fun getIntegralDetail(date: String) {
        // date selects the month. The result, possibly null, is forwarded to the view.
        request(ApiExecutor.apiService.getIntegralDetail(UserConfig.userId, date), object : HttpSubscriber<IntegralTotalBean?>(context, disposable, false) {
            override fun requestComplete(data: IntegralTotalBean?) {
                view?.getIntegralDetailSuccess(data)
            }
        })
    }

    /**
     * 获取积分排名情况
     */
    fun getIntegralRanking() {
        // A null result is still forwarded. The fragment then shows rank 0 and an empty list.
        request(ApiExecutor.apiService.getIntegralRanking(UserConfig.userId), object : HttpSubscriber<IntegralRankingBean?>(context, disposable, false) {
            override fun requestComplete(data: IntegralRankingBean?) {
                view?.getIntegralRankingSuccess(data)
            }
        })
    }

    /**
     * 获取积分规则
     */
    fun getIntegralScoreRule() {
        // No user id is sent, and the subscriber gets no third argument, unlike the other typed
        // requests.
        request(ApiExecutor.apiService.getIntegralScoreRule(), object : HttpSubscriber<IntegralRuleBean?>(context, disposable) {
            override fun requestComplete(data: IntegralRuleBean?) {
                view?.getIntegralScoreRuleSuccess(data)
            }
        })
    }
}
