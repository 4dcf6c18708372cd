/*
 * Callback contract through which a presenter hands loaded integral results (total, detail,
 * ranking, earning, score rules) to a view. Every method has an empty default body, so an
 * implementing view overrides only the results it displays.
 */
package com.rensatro.androidteacherside.ui.integral.view

import android.support.v7.app.AppCompatActivity
import com.rensatro.androidteacherside.model.IntegralBean
import com.rensatro.androidteacherside.model.IntegralMakeBean
import com.rensatro.androidteacherside.model.IntegralRankingBean
import com.rensatro.androidteacherside.model.IntegralRuleBean
import com.rensatro.androidteacherside.model.IntegralTotalBean
import com.rensatro.androidteacherside.ui.integral.dialog.IntegralDialog
import com.rensatro.wd.library.ui.mvp.MvpView

interface IntegralVie:MvpView {
    /**
     * Unlike the others, this callback also receives the host activity and dialog along with the
     * data.
     */
    fun getTeacherIntegralToastSuccess(data: IntegralBean?,activity: AppCompatActivity,dialog:IntegralDialog) {}
    fun getIntegralTotalSuccess(data: Int) {}
    fun getIntegralDetailSuccess(data: IntegralTotalBean?) {}
    fun getIntegralRankingSuccess(data: IntegralRankingBean?) {}
    fun getIntegralEarnPointsSuccess(data: IntegralMakeBean?) {}
    fun getIntegralScoreRuleSuccess(data: IntegralRuleBean?) {}
}
