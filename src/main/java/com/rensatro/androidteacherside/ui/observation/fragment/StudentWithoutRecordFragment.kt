/*
 * Shows, for one main domain chosen by an integer id, the students who have no observation record.
 * Each student row holds a nested expandable list of sub-domain and target counts. getInstance
 * puts the domain id and a colour resource id into the arguments, and lazy fields read them back.
 * When the fragment first becomes visible it builds the outer adapter and then asks the presenter
 * for statistics; the ObservationView success callback fills that adapter. Each row's write button
 * opens ObserveRecordEditActivity for that student and domain.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.app.Activity
import android.content.Intent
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
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.ui.observation.ObserveRecordEditActivity
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.roundprogressbar.RoundProgressBar

import java.util.ArrayList

//未被记录幼儿的列表
class StudentWithoutRecordFragment : MvpFragment<ObservationPresenter>(), ObservationView {

    private val layoutId = R.layout.fragment_student_with_record

    private val recycle: RecyclerView by bindView(R.id.frag_observe_student_with_record)

    /**
     * lateinit and assigned only in onFragmentFirstVisible, so any access before that, such as a
     * success callback arriving earlier, throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseRcQuickAdapter<ObserveClassStatisicsUnderDomainBean.HaveNoRecordStudent>

    /**
     * Falls back to -1 only when no arguments Bundle is set; a Bundle without the key gives 0 from
     * getInt. The value drives both the presenter query and the row background.
     */
    private val mMainItemId by lazy { arguments?.getInt(MAIN_ITEM_ID) ?: -1 }

    /**
     * Holds a colour resource id, not a colour value: it is resolved with ContextCompat.getColor
     * each time a progress bar is bound.
     */
    private val mProgressColor by lazy { arguments?.getInt(PROGRESS_COLOR) ?: -1 }

    /**
     * Holds the argument keys, the nested list's view types and the main-domain ids; of the domain
     * ids only 2 to 5 choose a background in convert, so 1 keeps the layout's own.
     */
    companion object {
        const val MAIN_ITEM_ID = "main_item_id"
        const val PROGRESS_COLOR = "progress_color"

        /**
         * View types for the nested per-student adapter: 0 marks a sub-domain header row, 1 a
         * target row under it.
         */
        private const val TYPE_LEVEL_0 = 0
        private const val TYPE_LEVEL_1 = 1

        //健康
        const val TYPE_HEALTH = 1
        //语言
        const val TYPE_LANGUAGE = 2
        //社会
        const val TYPE_SOCIETY = 3
        //科学
        const val TYPE_SCIENCE = 4
        //艺术
        const val TYPE_ART = 5

        /**
         * Stores both ids in the arguments Bundle rather than in fields, so they come back with
         * the fragment after recreation and are read lazily.
         */
        fun getInstance(mainItemId: Int, progressColor: Int): StudentWithoutRecordFragment {
            val fragment = StudentWithoutRecordFragment()
            val bundle = Bundle().apply {
                putInt(MAIN_ITEM_ID, mainItemId)
                putInt(PROGRESS_COLOR, progressColor)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override val contentLayout get() = layoutId

    /**
     * The layout manager and adapter are set before getList so that mAdapter exists when the
     * success callback fills it.
     */
    override fun onFragmentFirstVisible() {
        recycle.layoutManager = LinearLayoutManager(context)
        // Outer adapter: one row per student without a record, each row hosting its own nested
        // RecyclerView.
        mAdapter = object : BaseRcQuickAdapter<ObserveClassStatisicsUnderDomainBean.HaveNoRecordStudent>(R.layout.recycle_item_observe_record) {

            // Reassigned on every convert, so it refers only to the nested adapter of the row
            // bound last.
            private var subDomainAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseRcViewHolder>? = null

            // With a non-empty payload list the row is left unchanged: partial notifications skip
            // convert and so do not rebuild the nested list or reset its expansion state.
            override fun onBindViewHolder(holder: BaseRcViewHolder, position: Int, payloads: MutableList<Any>) {
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads)
                }
            }

            override fun convert(helper: BaseRcViewHolder, item: ObserveClassStatisicsUnderDomainBean.HaveNoRecordStudent) {
                item.run {
                    helper.run {
                        // An empty string is passed when the student has no face URI.
                        setImageURI(R.id.recy_observe_record_avatar, studentFace ?: "")
                        setText(R.id.recy_observe_record_name, studentName)
                        setText(R.id.recy_observe_record_total_desc, "共${childItemRecordCount}项子领域，${targetRecordCount}条目标有记录")
                        // mMainItemId is fixed for the fragment, so every row gets the same
                        // background; ids outside 2 to 5 leave it untouched.
                        when (mMainItemId) {
                            TYPE_LANGUAGE -> {
                                val layout = helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout)
                                layout.setBackgroundResource(R.drawable.bg_observe_record_language)
                            }
                            TYPE_SOCIETY -> {
                                val layout = helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout)
                                layout.setBackgroundResource(R.drawable.bg_observe_record_society)
                            }
                            TYPE_SCIENCE -> {
                                val layout = helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout)
                                layout.setBackgroundResource(R.drawable.bg_observe_record_science)
                            }
                            TYPE_ART -> {
                                val layout = helper.getView<ConstraintLayout>(R.id.recy_item_observe_student_have_record_layout)
                                layout.setBackgroundResource(R.drawable.bg_observe_record_art)
                            }
                        }
                        helper.getView<TextView>(R.id.recy_observe_record_to_write)
                                .setOnClickListener {
                                    // Uses the captured item rather than a position, so the click
                                    // always targets the student this row was bound with.
                                    ObserveRecordEditActivity.start(this@StudentWithoutRecordFragment, mMainItemId, item.studentName, item.studentId)
                                }
                        //子项领域目标
                        subDomainAdapter = object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseRcViewHolder>(ArrayList<MultiItemEntity>()) {
                            // The casts in convert assume that the items from generateData have
                            // type 0 for ChildItemView and type 1 for TargetView; any other
                            // pairing throws ClassCastException.
                            init {
                                addItemType(TYPE_LEVEL_0, R.layout.recycle_item_observe_record_sub_title)
                                addItemType(TYPE_LEVEL_1, R.layout.recycle_item_observe_sub_title_item)
                            }

                            override fun convert(helper: BaseRcViewHolder, item: MultiItemEntity) {
                                when (helper.itemViewType) {
                                    TYPE_LEVEL_0 -> {
                                        (item as ObserveClassStatisicsUnderDomainBean.HaveNoRecordStudent.ChildItemView).apply {
                                            helper.setText(R.id.recy_observe_record_sub_title, childItemName)
                                            helper.setText(R.id.recy_observe_record_sub_title_ratio, "${childItemTotalRecordQuestionCount}/${childItemTotalQuestionCount}")
                                            helper.getView<RoundProgressBar>(R.id.act_observation_domain_month_ratio_progress).apply {
                                                // Ratio of recorded to total questions, e.g. 3
                                                // recorded of 4 gives 0.75; converting the numerator
                                                // to Float avoids integer division, which would
                                                // yield 0 here.
                                                progress = (childItemTotalRecordQuestionCount).toFloat() / (childItemTotalQuestionCount)
                                                progressColor = ContextCompat.getColor(mContext, mProgressColor)
                                            }
                                            val arrow = helper.getView<View>(R.id.recy_observe_record_sub_title_arrow)
                                            val arrowLayout = helper.getView<View>(R.id.recy_observe_record_sub_title_layout)
                                            // The arrow's starting angle is set from the header's
                                            // current expansion state on every bind.
                                            if (item.isExpanded) {//已展开
                                                arrow.rotation = -90f
                                            } else {
                                                arrow.rotation = 90f
                                            }
                                            arrowLayout.setOnClickListener {
                                                // The position is read at click time, because
                                                // expanding or collapsing an earlier header shifts
                                                // the rows that come after it.
                                                val pos = helper.adapterPosition
                                                if (item.isExpanded) {
                                                    collapse(pos)
                                                    arrow.rotation = -90f
                                                } else {
                                                    expand(pos)
                                                    arrow.rotation = 90f
                                                }
                                            }
                                        }
                                    }
                                    TYPE_LEVEL_1 -> {
                                        (item as ObserveClassStatisicsUnderDomainBean.HaveNoRecordStudent.ChildItemView.TargetView).apply {
                                            helper.setText(R.id.recy_observe_sub_title_item_desc, targetName)
                                            helper.setText(R.id.recy_observe_sub_title_item_desc_ratio, "${recordQuestionCount}/${questionCount}")
                                        }
                                    }
                                }
                            }

                        }
                        // Every bind gives the nested list a new layout manager and the new
                        // adapter, replacing whatever a recycled row held; setNewData then loads
                        // what item.generateData() returns.
                        helper.getView<RecyclerView>(R.id.recy_observe_record_title).layoutManager = LinearLayoutManager(mContext)
                        helper.getView<RecyclerView>(R.id.recy_observe_record_title).adapter = subDomainAdapter
                        subDomainAdapter?.setNewData(item.generateData())
                    }
                }
            }
        }
        recycle.adapter = mAdapter

        getList()
    }

    /**
     * Asks the presenter for the current main domain's statistics; without arguments this passes
     * -1.
     */
    fun getList() {
        presenter.getObserveClassStatistcsUnderDomain(mMainItemId)
    }

    /**
     * Replaces the whole outer list with the students who have no record, discarding earlier rows.
     */
    override fun getObserveClassStatistcsUnderDomainSucc(data: ObserveClassStatisicsUnderDomainBean) {
        mAdapter.setNewData(data.haveNoRecordStudentList)
    }

    override fun saveObserveRecordFailed() {
        super.saveObserveRecordFailed()
    }

    /**
     * The update extra defaults to false when absent, and the base call runs in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val isUpdate = data.getBooleanExtra("update", false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
