/*
 * Shows, for one main observation domain, a list of students who have records, each card holding a
 * nested expandable list of sub-domains and their targets. The domain id and a colour resource id
 * arrive as fragment arguments set by getInstance. On first visibility the fragment builds the
 * outer adapter and asks the presenter for statistics. The presenter answers through
 * getObserveClassStatistcsUnderDomainSucc, which fills the adapter and reports the student count
 * to the host activity. Inside each card, convert builds a fresh sub-domain adapter and feeds it
 * from item.generateData().
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.ui.observation.ObserveRecordEditActivity
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.roundprogressbar.RoundProgressBar

/**
 * Acts as the MVP view for ObservationPresenter, but only the under-domain statistics result is
 * handled here.
 */
class StudentWithRecordFragment : MvpFragment<ObservationPresenter>(), ObservationView {

    /**
     * Initialised in onFragmentFirstVisible, so the presenter result must not arrive before that
     * method has run.
     */
    private lateinit var mAdapter: BaseRcQuickAdapter<ObserveClassStatisicsUnderDomainBean.HaveRecordStudent>

    override val contentLayout: Int = R.layout.fragment_student_with_record

    private val recycle: RecyclerView by bindView(R.id.frag_observe_student_with_record)

    /**
     * Read once from arguments and cached; it falls back to -1 when the fragment was built without
     * getInstance.
     */
    val mMainItemId by lazy {
        arguments?.getInt(MAIN_ITEM_ID) ?: -1
    }

    /**
     * Used as a colour resource id in ContextCompat.getColor, not as a colour value.
     */
    val mProgressColor by lazy {
        arguments?.getInt(PROGRESS_COLOR) ?: -1
    }

    /**
     * Set from the host activity, which receives the number of students with records after every
     * successful load.
     */
    private var callback: RefreshCallback? = null

    override fun onFragmentFirstVisible() {
        // The host activity must implement RefreshCallback, otherwise this cast throws.
        callback = activity as RefreshCallback
        recycle.layoutManager = LinearLayoutManager(context)
        // Both the outer and inner adapters are anonymous classes, so they can read mMainItemId,
        // mProgressColor and the fragment itself.
        mAdapter =
                object : BaseRcQuickAdapter<ObserveClassStatisicsUnderDomainBean.HaveRecordStudent>(R.layout.recycle_item_observe_record) {

                    // Holds only the adapter built by the most recent convert call; each card gets
                    // its own new instance.
                    var subDomainAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseRcViewHolder>? = null

                    // Partial (payload) updates are ignored; only full binds are performed
                    override fun onBindViewHolder(holder: BaseRcViewHolder, position: Int, payloads: MutableList<Any>) {
                        if (payloads.isEmpty()) {
                            super.onBindViewHolder(holder, position, payloads)
                        }
                    }

                    override fun convert(helper: BaseRcViewHolder, item: ObserveClassStatisicsUnderDomainBean.HaveRecordStudent) {
                        helper.setImageURI(R.id.recy_observe_record_avatar, item.studentFace ?: "")
                        helper.setText(R.id.recy_observe_record_name, item.studentName)
                        // For example, 3 sub-domains and 7 targets give "共3项子领域，7条目标有记录".
                        helper.setText(R.id.recy_observe_record_total_desc,
                                "共${item.childItemRecordCount}项子领域，${item.targetRecordCount}条目标有记录")
                        // Picks the card background by domain; TYPE_HEALTH and unknown ids leave
                        // the layout's background unchanged.
                        when (mMainItemId) {
                            TYPE_LANGUAGE -> {
                                helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout).setBackgroundResource(R.drawable.bg_observe_record_language)
                            }
                            TYPE_HEALTH -> {
                            }
                            TYPE_SOCIETY -> {
                                helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout).setBackgroundResource(R.drawable.bg_observe_record_society)
                            }
                            TYPE_SCIENCE -> {
                                helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout).setBackgroundResource(R.drawable.bg_observe_record_science)
                            }
                            TYPE_ART -> {
                                helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout).setBackgroundResource(R.drawable.bg_observe_record_art)
                            }
                        }
                        // The edit screen is opened from the fragment, so it is started with this
                        // domain id and the student's name and id.
                        helper.getView<TextView>(R.id.recy_observe_record_to_write).setOnClickListener {
                            ObserveRecordEditActivity.start(this@StudentWithRecordFragment,
                                    mMainItemId, item.studentName, item.studentId)
                        }

                        // The sub-domain list has two levels: TYPE_LEVEL_0 rows are sub-domain
                        // headers and TYPE_LEVEL_1 rows are the targets under them.
                        subDomainAdapter =
                                object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseRcViewHolder>(ArrayList()) {

                                    // Each view type maps to its own row layout, and convert
                                    // switches on the same constants.
                                    init {
                                        addItemType(TYPE_LEVEL_0, R.layout.recycle_item_observe_record_sub_title)
                                        addItemType(TYPE_LEVEL_1, R.layout.recycle_item_observe_sub_title_item)
                                    }

                                    // The cast in each branch relies on generateData() putting
                                    // ChildItemView items under level 0 and TargetView items under
                                    // level 1.
                                    override fun convert(helper: BaseRcViewHolder, item: MultiItemEntity) {
                                        when (helper.itemViewType) {
                                            TYPE_LEVEL_0 -> {
                                                item as ObserveClassStatisicsUnderDomainBean.HaveRecordStudent.ChildItemView
                                                helper.setText(R.id.recy_observe_record_sub_title, item.childItemName)
                                                helper.setText(R.id.recy_observe_record_sub_title_ratio, "${item.childItemTotalRecordQuestionCount}/${item.childItemTotalQuestionCount}")
                                                val mMonthRatioProgress = helper.getView<RoundProgressBar>(R.id.act_observation_domain_month_ratio_progress)

                                                // The progress bar takes a fraction rather than a
                                                // percentage, so 3 recorded out of 4 questions gives
                                                // 0.75, shown as "3/4" beside it.
                                                mMonthRatioProgress.progress = item.childItemTotalRecordQuestionCount.toFloat() / item.childItemTotalQuestionCount
                                                mMonthRatioProgress.progressColor = ContextCompat.getColor(mContext, mProgressColor)
                                                val mSubTitleArrow = helper.getView<View>(R.id.recy_observe_record_sub_title_arrow)
                                                val mSubLayout=helper.getView<View>(R.id.recy_observe_record_sub_title_layout)
                                                // The arrow's rotation is set from the item's
                                                // current expansion state every time the row is
                                                // bound.
                                                if (item.isExpanded) {
                                                    mSubTitleArrow.rotation = -90f
                                                } else {
                                                    mSubTitleArrow.rotation = 90f
                                                }
                                                // Tapping the header toggles whether the header's
                                                // target rows appear directly below it.
                                                mSubLayout.setOnClickListener {
                                                    // The position is read at click time instead of at
                                                    // bind time, because expanding or collapsing other
                                                    // headers shifts positions.
                                                    val pos = helper.adapterPosition
                                                    if (item.isExpanded) {
                                                        collapse(pos)
                                                        mSubTitleArrow.rotation = -90f
                                                    } else {
                                                        expand(pos)
                                                        mSubTitleArrow.rotation = 90f
                                                    }
                                                }
                                            }
                                            TYPE_LEVEL_1 -> {
                                                item as ObserveClassStatisicsUnderDomainBean.HaveRecordStudent.ChildItemView.TargetView
                                                helper.setText(R.id.recy_observe_sub_title_item_desc, item.targetName)
                                                helper.setText(R.id.recy_observe_sub_title_item_desc_ratio, "${item.recordQuestionCount}/${item.questionCount}")
                                            }
                                            else -> {
                                            }
                                        }
                                    }
                                }

                        // A new layout manager and adapter are attached on every bind, which also
                        // replaces whatever a recycled view held before.
                        helper.getView<RecyclerView>(R.id.recy_observe_record_title).layoutManager = LinearLayoutManager(mContext)
                        helper.getView<RecyclerView>(R.id.recy_observe_record_title).adapter = subDomainAdapter
                        // Loads this student's sub-domain and target rows into the nested adapter
                        // that was just attached.
                        subDomainAdapter?.setNewData(item.generateData())
                    }
                }
        recycle.adapter = mAdapter
        getList()
    }

    /**
     * Requests the statistics for the current domain; the result comes back through
     * getObserveClassStatistcsUnderDomainSucc.
     */
    fun getList() {
        presenter.getObserveClassStatistcsUnderDomain(mMainItemId)
    }

    /**
     * Replaces the whole student list on each success instead of appending, so calling getList
     * again refreshes the list.
     */
    override fun getObserveClassStatistcsUnderDomainSucc(data: ObserveClassStatisicsUnderDomainBean) {
        mAdapter.setNewData(data.haveRecordStudentList)
        // The count sent to the host is the size of the list just shown.
        callback?.result(data.haveRecordStudentList.size)
    }

    companion object {
        const val MAIN_ITEM_ID = "main_item_id"
        const val PROGRESS_COLOR = "progress_color"
        /**
         * Stores both values in the arguments Bundle, which Android keeps when it recreates the
         * fragment.
         */
        fun getInstance(mainItemId: Int, progressColor: Int): StudentWithRecordFragment {
            val instance = StudentWithRecordFragment()
            val bundle = Bundle()
            bundle.putInt(MAIN_ITEM_ID, mainItemId)
            bundle.putInt(PROGRESS_COLOR, progressColor)
            instance.arguments = bundle
            return instance
        }

        /**
         * These row-type ids only apply inside the nested adapter and do not clash with the domain
         * ids below, even where the values match.
         */
        private const val TYPE_LEVEL_0 = 0
        private const val TYPE_LEVEL_1 = 1

        /**
         * These are the domain ids compared against mMainItemId when choosing a card background.
         */
        const val TYPE_HEALTH = 1
        const val TYPE_LANGUAGE = 2
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5
    }

    /**
     * Implemented by the host activity to receive the number of students with records after each
     * load.
     */
    public interface RefreshCallback {
        fun result(num: Int)
    }
}
