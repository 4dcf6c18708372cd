/*
 * Shows a class's monthly observation summary: an overall recorded-students ratio with a round
 * progress bar, one card per main domain, and a list of students. Each time the screen resumes,
 * and on pull-to-refresh, it asks the presenter for the statistics. The presenter answers through
 * getObserveMainStatisticsSucc, which fills the cards, stores each domain's counts and gives the
 * student list to the adapter. The stored counts are what a domain card passes on when tapped, so
 * they follow the latest successful response. Each student row highlights the domains for which a
 * record was sent.
 */
package com.rensatro.androidteacherside.ui.observation

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean.StudentOverview
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.roundprogressbar.RoundProgressBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Implements ObservationView so the presenter can deliver its results back into this screen.
 */
class ObservationActivity(override val contentLayout: Int = R.layout.activity_observation)
    : MvpActivity<ObservationPresenter>(), ObservationView {

    /**
     * Each view is looked up by its id through a bindView delegate, covering the overall ratio,
     * the five domain cards and their title and ratio texts.
     */
    private val tvMonthRatio by bindView<TextView>(R.id.act_observation_month_ratio)
    private val monthRatioProgress by bindView<RoundProgressBar>(R.id.act_observation_month_ratio_progress)
    private val layoutHealth by bindView<View>(R.id.act_observation_health_bg)
    private val layoutLanguage by bindView<View>(R.id.act_observation_language_bg)
    private val layoutSociety by bindView<View>(R.id.act_observation_society_bg)
    private val layoutScience by bindView<View>(R.id.act_observation_science_bg)
    private val layoutArt by bindView<View>(R.id.act_observation_art_bg)
    private val tvHealthRatio by bindView<TextView>(R.id.act_observation_health_ratio)
    private val tvLanguageRatio by bindView<TextView>(R.id.act_observation_language_ratio)
    private val tvSocietyRatio by bindView<TextView>(R.id.act_observation_society_ratio)
    private val tvScientRatio by bindView<TextView>(R.id.act_observation_science_ratio)
    private val tvArtRatio by bindView<TextView>(R.id.act_observation_art_ratio)
    private val tvHealthTitle by bindView<TextView>(R.id.act_observation_health_title)
    private val tvLanguageTitle by bindView<TextView>(R.id.act_observation_language_title)
    private val tvSocietyTitle by bindView<TextView>(R.id.act_observation_society_title)
    private val tvScientTitle by bindView<TextView>(R.id.act_observation_science_title)
    private val tvArtTitle by bindView<TextView>(R.id.act_observation_art_title)

    private val refresh by bindView<SmartRefreshLayout>(R.id.act_observation_refresh)
    private val recyclerView by bindView<RecyclerView>(R.id.act_observation_recycle)

    /**
     * 主领域:
    1.健康领域
    2.语言领域
    3.社会领域
    4.科学领域
    5.艺术领域
     */
    companion object {
        private val pageSize = 20
        // The TYPE_ values are matched against mainItemId from the response, both for the domain
        // cards and for each student's per-domain flags; ids outside 1 to 5 fall through every
        // when and are ignored.
        const val TYPE_HEALTH = 1
        const val TYPE_LANGUAGE = 2
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5

        // Does nothing when context is null, so callers can pass a nullable context without
        // checking it first.
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, ObservationActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    private var pageIndex = 1
    private lateinit var mAdapter: BaseRcQuickAdapter<StudentOverview>

    /**
     * Per-domain counts handed to ObserveDomainActivity when a card is tapped; they start at 1, so
     * a tap before the first response passes 1 and 1 rather than 0 and 0, and each response
     * overwrites the pair for every domain it lists.
     */
    private var healthRecordCount = 1
    private var healthClassStudentCount = 1
    private var languageRecordCount = 1
    private var languageClassStudentCount = 1
    private var societyRecordCount = 1
    private var societyClassStudentCount = 1
    private var scienceRecordCount = 1
    private var scienceClassStudentCount = 1
    private var artRecordCount = 1
    private var artClassStudentCount = 1

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        title = "宝宝观察记录"

        // Each listener reads the count fields when clicked, not when registered, so it sends the
        // values stored by the most recent response. A card grayed out by setGrayBg is disabled,
        // and a disabled View does not fire its click listener.
        layoutHealth.setOnClickListener {
            ObserveDomainActivity.start(this@ObservationActivity, TYPE_HEALTH, healthRecordCount, healthClassStudentCount)
        }
        layoutLanguage.setOnClickListener {
            ObserveDomainActivity.start(this@ObservationActivity, TYPE_LANGUAGE, languageRecordCount, languageClassStudentCount)
        }
        layoutSociety.setOnClickListener {
            ObserveDomainActivity.start(this@ObservationActivity, TYPE_SOCIETY, societyRecordCount, societyClassStudentCount)
        }
        layoutScience.setOnClickListener {
            ObserveDomainActivity.start(this@ObservationActivity, TYPE_SCIENCE, scienceRecordCount, scienceClassStudentCount)
        }
        layoutArt.setOnClickListener {
            ObserveDomainActivity.start(this@ObservationActivity, TYPE_ART, artRecordCount, artClassStudentCount)
        }
        // Refresh and load more both end up in the same full statistics request; onRefresh also
        // resets the page to 1.
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                pageIndex++
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                pageIndex = 1
                getData()
            }
        })
        // Rows are recycled, so convert first returns every domain badge to its default look
        // before applying this student's flags; otherwise a badge highlighted for one student
        // would stay highlighted when the row is reused for another.
        mAdapter = object : BaseRcQuickAdapter<StudentOverview>(R.layout.recycle_item_observe_main_student_list) {
            override fun convert(helper: BaseRcViewHolder, item: StudentOverview) {
                // A missing avatar is passed as an empty string instead of null.
                helper.setImageURI(R.id.recy_observe_main_student_avatar, item.studentFace ?: "")
                helper.setText(R.id.recy_observe_main_student_name, item.studentName)
                helper.setText(R.id.recy_observe_main_student_desc, "已发送${item.sendTimes}次记录")
                listOf(R.id.recy_observe_main_student_item_health, R.id.recy_observe_main_student_item_language,
                        R.id.recy_observe_main_student_item_society, R.id.recy_observe_main_student_item_science,
                        R.id.recy_observe_main_student_item_art).forEach { resetBackShape(helper, it) }
                // Only entries with sendFlag 1 are highlighted; entries with any other flag or an
                // unknown mainItemId leave the badge in its reset state.
                item.mainItemViewList.forEach {
                    when (it.mainItemId) {
                        TYPE_HEALTH -> setBackShape(it.sendFlag, helper, R.id.recy_observe_main_student_item_health, R.color.green_1BD8B0)
                        TYPE_LANGUAGE -> setBackShape(it.sendFlag, helper, R.id.recy_observe_main_student_item_language, R.color.orange_FF9A3E)
                        TYPE_SOCIETY -> setBackShape(it.sendFlag, helper, R.id.recy_observe_main_student_item_society, R.color.red_FF6552)
                        TYPE_SCIENCE -> setBackShape(it.sendFlag, helper, R.id.recy_observe_main_student_item_science, R.color.blue_42B2FF)
                        TYPE_ART -> setBackShape(it.sendFlag, helper, R.id.recy_observe_main_student_item_art, R.color.pink_C63EFF)
                    }
                }
                // Opens the student's overview with name, avatar (an empty string when null) and
                // student id.
                helper.itemView.setOnClickListener {
                    ObserveStudentOverviewActivity.start(this@ObservationActivity, item.studentName, item.studentFace
                            ?: "", item.studentId)
                }
            }

            private fun resetBackShape(helper: BaseRcViewHolder, resoursId: Int) {
                val view = helper.getView<TextView>(resoursId)
                // The tag keeps the badge's original text colors from the first time this view is
                // seen, so later resets can restore them after setBackShape changed the color;
                // once set, the tag is left as it is.
                if (view.tag == null) view.tag = view.textColors
                view.isSelected = false
                // Full opacity undoes the faded background that setBackShape applies.
                view.background.alpha = 255
                (view.tag as? ColorStateList)?.let { view.setTextColor(it) }
            }

            private fun setBackShape(flag: Int, helper: BaseRcViewHolder, resoursId: Int, colorId: Int) {
                if (flag == 1) {
                    helper.getView<TextView>(resoursId).isSelected = true
                    // 0.1 * 255 is 25.5, which toInt truncates to 25, leaving the background about
                    // 10% opaque under the colored text.
                    helper.getView<TextView>(resoursId).background.alpha = (0.1 * 255).toInt()
                    helper.getView<TextView>(resoursId).setTextColor(ContextCompat.getColor(mContext, colorId))
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this@ObservationActivity)
        recyclerView.adapter = mAdapter
        // With load more switched off, only pull-to-refresh and onResume start a request.
        refresh.setEnableLoadMore(false)
    }

    /**
     * Every reload goes through this one presenter call; its result comes back in
     * getObserveMainStatisticsSucc.
     */
    private fun getData() {
        presenter.getObserveMainStatistics()
    }

    /**
     * Requesting here rather than once in initData reloads the statistics whenever the user comes
     * back from a domain or student screen.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun getObserveMainStatisticsSucc(data: ObserveMainStatistcsBean) {
        tvMonthRatio.text = "${data.recordStudentCount}/${data.classStudentCount}"
        // Guards against division by zero: with 0 class students the bar shows 0, otherwise, for
        // example, 12 recorded out of 30 gives 0.4.
        monthRatioProgress.setProgress(if (data.classStudentCount == 0) 0f else data.recordStudentCount.toFloat() / data.classStudentCount)
        // For each domain in the response, stores its record count and the class size for the card
        // tap, writes the recorded/total text, and when dontCustom() is true swaps in the gray
        // background and disables the card.
        data.mainItemOverviewList.forEach {
            when (it.mainItemId) {
                TYPE_HEALTH -> {
                    healthRecordCount = it.recordStudentCount
                    healthClassStudentCount = data.classStudentCount
                    tvHealthRatio.text = "${it.recordStudentCount}/${data.classStudentCount}"
                    // setGrayBg runs after the ratio text is written, so its placeholder text
                    // replaces the ratio.
                    if (it.dontCustom()) {
                        layoutHealth.setBackgroundResource(R.mipmap.bg_health_gray)
                        setGrayBg(tvHealthTitle, tvHealthRatio, layoutHealth)
                    }
                }
                TYPE_LANGUAGE -> {
                    languageRecordCount = it.recordStudentCount
                    languageClassStudentCount = data.classStudentCount
                    tvLanguageRatio.text = "${it.recordStudentCount}/${data.classStudentCount}"
                    if (it.dontCustom()) {
                        layoutLanguage.setBackgroundResource(R.mipmap.bg_language_gray)
                        setGrayBg(tvLanguageTitle, tvLanguageRatio, layoutLanguage)
                    }
                }
                TYPE_SOCIETY -> {
                    societyRecordCount = it.recordStudentCount
                    societyClassStudentCount = data.classStudentCount
                    tvSocietyRatio.text = "${it.recordStudentCount}/${data.classStudentCount}"
                    if (it.dontCustom()) {
                        layoutSociety.setBackgroundResource(R.mipmap.bg_society_gray)
                        setGrayBg(tvSocietyTitle, tvSocietyRatio, layoutSociety)
                    }
                }
                TYPE_SCIENCE -> {
                    scienceRecordCount = it.recordStudentCount
                    scienceClassStudentCount = data.classStudentCount
                    tvScientRatio.text = "${it.recordStudentCount}/${data.classStudentCount}"
                    if (it.dontCustom()) {
                        layoutScience.setBackgroundResource(R.mipmap.bg_science_gray)
                        setGrayBg(tvScientTitle, tvScientRatio, layoutScience)
                    }
                }
                TYPE_ART -> {
                    artRecordCount = it.recordStudentCount
                    artClassStudentCount = data.classStudentCount
                    tvArtRatio.text = "${it.recordStudentCount}/${data.classStudentCount}"
                    if (it.dontCustom()) {
                        layoutArt.setBackgroundResource(R.mipmap.bg_art_gray)
                        setGrayBg(tvArtTitle, tvArtRatio, layoutArt)
                    }
                }
            }
        }
        // Replaces the whole list instead of appending to it, matching the single request that
        // getData makes.
        mAdapter.setNewData(data.studentOverview)
        // Ends the pull-to-refresh animation once the new data is shown.
        refresh.finishRefresh()
    }

    /**
     * Marks a domain card as not open for entry: placeholder text, both texts in gray, and the
     * layout disabled so its click listener no longer fires.
     */
    private fun setGrayBg(title: TextView, ratio: TextView, layout: View) {
        ratio.text = "未开放填写"
        ratio.setTextColor(ContextCompat.getColor(this@ObservationActivity, R.color.gray_ffa4a4a4))
        title.setTextColor(ContextCompat.getColor(this@ObservationActivity, R.color.gray_ffa4a4a4))
        layout.isEnabled = false
    }
}
