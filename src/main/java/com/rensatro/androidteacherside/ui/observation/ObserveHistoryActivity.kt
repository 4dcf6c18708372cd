/*
 * Shows one student's observation history as a sectioned list, where each record date is a header
 * row followed by one row per observed view. initData wires pull-to-refresh, builds the section
 * adapter and asks the presenter for the history. getObserveStudentHistorySucc flattens the
 * response into header and item entries and stops the refresh animation. Each item row is styled
 * from its sendFlag and mainItemId, and tapping a row that is not expired opens the detail screen.
 * A returned result carrying a true "update" extra reloads the whole list.
 */
package com.rensatro.androidteacherside.ui.observation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class ObserveHistoryActivity(override val contentLayout: Int = R.layout.activity_observe_history) :
    MvpActivity<ObservationPresenter>(),
    ObservationView {
    companion object {

        /**
         * Compared with bean.mainItemId in convert to pick the domain label's background shape and
         * colour; any other id leaves the label without domain styling.
         */
        const val TYPE_HEALTH = 1
        const val TYPE_LANGUAGE = 2
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5
        const val STUDENT_NAME = "studentName"
        const val STUDENT_ID = "studentId"

        /**
         * The id travels as an Int extra and is read back with a default of -1, so callers must
         * pass both extras under these keys.
         */
        fun start(context: Activity, studentName: String, studentId: Int) {
            val intent = Intent(context, ObserveHistoryActivity::class.java)
            intent.putExtra(STUDENT_NAME, studentName)
            intent.putExtra(STUDENT_ID, studentId)
            context.startActivity(intent)
        }

        /**
         * The String constructor builds a section header (isHeader true) holding the record date,
         * which the adapter routes to convertHead; the other wraps one view bean, which is routed
         * to convert.
         */
        private class AdapterItem : SectionEntity<ObserveStudentHistoryBean.Item.View> {
            constructor(header: String) : super(true, header)
            constructor(info: ObserveStudentHistoryBean.Item.View) : super(info)
        }
    }

    /**
     * Lazy, so the intent is read on first use inside initData rather than during construction,
     * when the activity has no intent yet.
     */
    private val mStudentName by lazy { intent.getStringExtra(STUDENT_NAME) }
    /**
     * Falls back to -1 when the extra is missing, and that value is still sent to the presenter.
     */
    private val mStudentId by lazy { intent.getIntExtra(STUDENT_ID, -1) }
    private val refresh: SmartRefreshLayout by bindView(R.id.act_observe_student_history_refreshlayout)
    private val recycle: RecyclerView by bindView(R.id.act_observe_student_history_recycler)
    /**
     * Assigned in initData before the first history request at the end of that method, so the
     * success callback always finds it initialised.
     */
    private lateinit var adapter: BaseSectionQuickAdapter<AdapterItem, BaseRcViewHolder>

    override fun initData(savedInstanceState: Bundle?) {
        setTitle("${mStudentName}历史记录")
        // Pull-to-refresh refetches the full history; load-more is a no-op and is turned off at
        // the end of initData.
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                presenter.getObserveStudentHistory(mStudentId)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
            }

        })
        recycle.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The item layout is passed first and the header layout second, following
        // BaseSectionQuickAdapter's constructor order.
        adapter = object : BaseSectionQuickAdapter<AdapterItem, BaseRcViewHolder>(
            R.layout.recycle_item_observe_student_history_item_desc,
            R.layout.recycle_item_observe_student_history_item_title,
            ArrayList()
        ) {
            override fun convertHead(helper: BaseRcViewHolder, item: AdapterItem) {
                helper.setText(R.id.recycle_item_observe_student_history_item_title, item.header)
            }

            override fun convert(helper: BaseRcViewHolder, item: AdapterItem) {
                val bean = item.t
                //发送状态
                val sendStatusTextView = helper.getView<TextView>(R.id.recy_observe_student_history_domain_status)
                val childItemNameTV = helper.getView<TextView>(R.id.recy_observe_student_history_domain_sub_name)
                helper.setText(R.id.recy_observe_student_history_domain_name, bean.mainItemName)
                childItemNameTV.text = bean.childItemName
                helper.setText(
                    R.id.recy_observe_student_history_domain_date,
                    "观察时间 ${bean.observationStartDate} - ${bean.observationEndDate}"
                )

                // Only sent records (sendFlag 1) get the dark status colour; unsent and expired
                // ones are grey.
                sendStatusTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        if (bean.sendFlag == 1) R.color.black_ff1c202d else R.color.gray_ffa4a4a4
                    )
                )
                // Rows are recycled, so a sendFlag outside 0–2 leaves the status text and
                // child-name colour from whichever record the view showed before.
                when (bean.sendFlag) {
                    0 -> {
                        sendStatusTextView.text = "未发送"
                        childItemNameTV.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.black_ff1c202d
                            )
                        )
                    }
                    1 -> {
                        sendStatusTextView.text = "已发送"
                        childItemNameTV.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.black_ff1c202d
                            )
                        )
                    }
                    2 -> {
                        sendStatusTextView.text = "已失效"
                        childItemNameTV.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.gray_ffa4a4a4
                            )
                        )

                    }
                }

                // Expired records (sendFlag 2) get no domain background and a grey label. Ids other than
                // the five TYPE_ values get none either.
                if (bean.sendFlag != 2) {
                    //主模块
                    when (bean.mainItemId) {
                        TYPE_HEALTH -> {
                            setBackShape(
                                helper,
                                R.drawable.shape_observe_main_student_item_health,
                                R.color.green_1BD8B0
                            )
                        }

                        TYPE_LANGUAGE -> {
                            setBackShape(
                                helper,
                                R.drawable.shape_observe_main_student_item_language,
                                R.color.orange_FF9A3E
                            )
                        }
                        TYPE_SOCIETY -> {
                            setBackShape(
                                helper,
                                R.drawable.shape_observe_main_student_item_society,
                                R.color.red_FF6552
                            )


                        }
                        TYPE_SCIENCE -> {
                            setBackShape(
                                helper,
                                R.drawable.shape_observe_main_student_item_science,
                                R.color.blue_42B2FF
                            )
                        }
                        TYPE_ART -> {
                            setBackShape(
                                helper,
                                R.drawable.shape_observe_main_student_item_art,
                                R.color.pink_C63EFF
                            )
                        }
                    }

                } else {
                    // Resets what setBackShape may have applied when this recycled view last
                    // showed a live record, so expired rows never keep a domain shape or selected
                    // state.
                    val domainNameTV = helper.getView<TextView>(R.id.recy_observe_student_history_domain_name)
                    domainNameTV.background = null
                    domainNameTV.isSelected = false
                    domainNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.gray_ffa4a4a4))
                }


                // The listener is replaced on every bind so that it captures the bean currently
                // shown in this row.
                helper.getView<View>(R.id.observe_history_item_layout)
                    .setOnClickListener {

                        if (bean.sendFlag != 2) {
                            // Passes the record's start and end dates, so the detail screen works
                            // on the same observation period as the tapped row.
                            ObserveHistoryDetailActivity.start(
                                this@ObserveHistoryActivity,
                                bean.childItemId,
                                bean.childItemName,
                                mStudentId,
                                mStudentName,
                                true, bean.sendAlready(),startDate = bean.observationStartDate, endDate = bean.observationEndDate
                            )
                        } else {
                            // Expired rows open nothing and only show this message.
                            showToast("目前该领域已不支持填写，记录已失效。")
                        }

                    }
            }


            // Applies the domain shape, marks the label selected and tints its text with colorId.
            // The background alpha is (255 * 0.1).toInt() = 25, so the shape is drawn at about 10%
            // opacity.
            private fun setBackShape(helper: BaseRcViewHolder, backgroudResoursId: Int, colorId: Int) {
                helper.getView<TextView>(R.id.recy_observe_student_history_domain_name).setBackgroundResource(
                    backgroudResoursId
                )
                (helper.getView(R.id.recy_observe_student_history_domain_name) as TextView).isSelected = true
                (helper.getView(R.id.recy_observe_student_history_domain_name) as TextView).background.alpha = (255 * 0.1).toInt()
                helper.getView<TextView>(R.id.recy_observe_student_history_domain_name).setTextColor(

                    ContextCompat.getColor(
                        mContext,
                        colorId
                    )
                )
            }
        }
        // Shown whenever the adapter holds no entries, for example after a response whose list is
        // null.
        adapter.emptyView = CommonEmptyView(
            context = this,
            emptyRes = R.mipmap.integral_info_empty,
            emptyText = R.string.observe_student_history_empty
        )
        recycle.adapter = adapter
        // Initial load; the result comes back through getObserveStudentHistorySucc.
        presenter.getObserveStudentHistory(mStudentId)
        // The listener's onLoadMore is empty, so load-more is disabled and never triggers.
        refresh.setEnableLoadMore(false)
    }

    /**
     * Flattens dates and their views into one list. For example, two dates with 2 and 1 views give
     * 5 entries: header, item, item, header, item.
     */
    override fun getObserveStudentHistorySucc(data: ObserveStudentHistoryBean) {
        val result = ArrayList<AdapterItem>()
        // A null list yields an empty result, which clears earlier rows and brings up the empty
        // view.
        data.list?.forEach {
            result.add(AdapterItem(it.recordDateStr))
            it.viewList.forEach { view ->
                result.add(AdapterItem(view))
            }
        }
        // Replaces all previous data instead of appending to it, so a refresh never duplicates
        // rows.
        adapter.setNewData(result)
        // Ends the spinner for both a pull-to-refresh and the initial load.
        refresh.finishRefresh()
    }

    /**
     * 从详情页返回后
     * 如果需要更新 则重新加载历史记录
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only for RESULT_OK with non-null data whose "update" extra is true; any other
        // result simply goes on to super.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("update", false)) {
                presenter.getObserveStudentHistory(mStudentId)
            }
        }


        super.onActivityResult(requestCode, resultCode, data)
    }
}
