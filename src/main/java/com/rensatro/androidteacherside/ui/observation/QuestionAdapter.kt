/*
 * Shows the observation form for a history record as nested lists. The outer adapter binds each
 * target's title and a clickable detail link, then gives the target's nested list a new
 * sub-adapter. The sub-adapter draws question type 2 as a yes/no radio pair and types 3 and 4 as
 * numeric height and weight fields. All state is kept on the activity: questionSb holds answers as
 * "id=answer;" entries, alongside height, weight and validity flags. Each recorded or changed
 * answer calls activity.autoWriteFeedback with the sub-adapter's running yes/no counts.
 */
package com.rensatro.androidteacherside.ui.observation

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.widget.RegionNumberEditText

class QuestionSubAdapter(private val outer: QuestionAdapter,layoutResId: Int): BaseRcQuickAdapter<ObserveItemQuestionBean.Target.Question>(layoutResId) {
    /**
     * Running counts passed to autoWriteFeedback. A new sub-adapter is built for each outer bind,
     * so they start at zero for each target.
     */
    var yesNum = 0
    var noNum = 0
    /**
     * The question number shown in titles. It grows on every bind and is never reset, so a row
     * bound a second time gets a higher number.
     */
    private var questionIndex = 1

    /**
     * The leading ';' gives the first entry a delimiter too. For example, "5=是;7=否;" becomes
     * ";5=是;7=否;", so ";7=否;" matches, while the entry "17=否" would not match "7=否".
     */
    private fun hasEntry(entry: String) = ";${outer.activity.questionSb}".contains(";$entry;")

    private fun replaceEntry(from: String, to: String) {
        // Uses the same leading ';' as hasEntry, replaces every match, and then drops the added
        // ';' with substring(1). It stores a new StringBuilder on the activity instead of editing
        // the old one.
        outer.activity.questionSb = StringBuilder(";${outer.activity.questionSb}".replace(";$from;", ";$to;").substring(1))
    }

    override fun convert(helper: BaseRcViewHolder, item: ObserveItemQuestionBean.Target.Question) {
        val recyitemYes = helper.getView<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_yes)
        val recyitemNo = helper.getView<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_no)
        val heightEditText = helper.getView<RegionNumberEditText>(R.id.recy_observe_record_edit_sub_type_one_height_edit)
        // Once the record is sent, both radios and the numeric field are disabled.
        if (outer.activity.mSendStatus) {
            recyitemYes.isEnabled = false
            recyitemNo.isEnabled = false
            heightEditText.isEnabled = false
        }
        // The group listener is removed before the preset answer is checked below, so a
        // programmatic check does not run the user-choice branch and count twice. It is attached
        // again at the end of convert.
        helper.getView<RadioGroup>(R.id.recy_observe_record_edit_sub_type_two_radiogroup).setOnCheckedChangeListener(null)
        if (item.questionType == 2) {
            helper.setText(R.id.recy_observe_record_edit_sub_type_two_title, "${questionIndex++}.${item.questionDescription}")
            // A preset answer is appended and counted only if its entry is not already in
            // questionSb, so binding the same row again does not add to yesNum or noNum a second
            // time.
            if (item.answerYes()) {
                recyitemYes.isChecked = true
                if (!hasEntry("${item.questionId}=是")) {
                    outer.activity.questionSb.append("${item.questionId}=是;")
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, ++yesNum, noNum,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                }
            } else if (item.answerNo()) {
                recyitemNo.isChecked = true
                if (!hasEntry("${item.questionId}=否")) {
                    outer.activity.questionSb.append("${item.questionId}=否;")
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, ++noNum,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                }
            }

        } else if (item.questionType == 3 || item.questionType == 4) {
            // Numeric questions reuse the row: the radio container is hidden and the single-input
            // container is shown instead.
            val twoContainer = helper.getView<View>(R.id.recy_observe_record_edit_sub_two_layout)
            twoContainer.visibility = View.GONE
            val oneContainer = helper.getView<View>(R.id.recy_observe_record_edit_sub_one_layout)
            oneContainer.visibility = View.VISIBLE
            val heightText = helper.getView<TextView>(R.id.recy_observe_record_edit_sub_type_one_height)
            heightText.text = "${questionIndex++}.${item.questionDescription}"
            heightEditText.setText(item.answer)
            if (item.questionType == 3) {
                // The question ids are remembered on the activity as heightId and weightId,
                // separate from the questionSb entries.
                outer.activity.heightId = item.questionId
                if (item.answer.isNotBlank()) {
                    outer.activity.mStudetentHeight = item.answer
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, ++yesNum, ++noNum,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    outer.activity.questionSb.append("${item.questionId}=${item.answer};")
                }

                // Sets numeric limits on the field. Its validity callback is copied to the
                // activity's heightValid.
                heightEditText.setRegion(1000, 1, 1)
                heightEditText.setTextWatcher(object : RegionNumberEditText.EditTextCallback {

                    override fun numIsValid(b: Boolean) {
                        outer.activity.heightValid = b
                    }
                })
                // Each edit stores the raw text as the height and redoes the feedback with the
                // counts unchanged. It then cancels any pending heightDelayRun on heightHandler.
                heightEditText.setOnTextChangedListener { s, _, _, _ ->
                    outer.activity.mStudetentHeight = s.toString()
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, noNum,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    outer.activity.heightDelayRun?.let { outer.activity.heightHandler.removeCallbacks(it) }
                }
            } else if (item.questionType == 4) {
                outer.activity.weightId = item.questionId
                if (item.answer.isNotBlank()) {
                    outer.activity.mStudentWeight = item.answer
                    // The preset weight redoes the feedback with both counts as 0 rather than the
                    // running counts.
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, 0, 0,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    outer.activity.questionSb.append("${item.questionId}=${item.answer};")
                }
                // Sets numeric limits for weight. Its validity callback is copied to weightValid.
                heightEditText.setRegion(100, 1, 1)
                heightEditText.setTextWatcher(object : RegionNumberEditText.EditTextCallback {

                    override fun numIsValid(b: Boolean) {
                        outer.activity.weightValid = b
                    }
                })
                // Mirrors the height listener: stores the weight text, redoes the feedback, and
                // cancels any pending weightDelayRun.
                heightEditText.setOnTextChangedListener { s, _, _, _ ->
                    outer.activity.mStudentWeight = s.toString()
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum,
                        noNum, outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    outer.activity.weightDelayRun?.let { outer.activity.weightHandler.removeCallbacks(it) }
                }
            }
        }
        // When "yes" is picked, yesNum is counted first. If a "no" entry exists, it is rewritten
        // to "yes" and noNum is lowered with a second call; otherwise a new entry is appended. For
        // example, with "7=否;" and counts 0/1, picking yes calls (1,1), the entry becomes "7=是;",
        // and the next call is (1,0).
        helper.getView<RadioGroup>(R.id.recy_observe_record_edit_sub_type_two_radiogroup).setOnCheckedChangeListener{group, checkedId ->
            when (checkedId) {
                R.id.recy_observe_record_edit_sub_type_two_yes //选是
                -> {
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, ++yesNum, noNum,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    if (hasEntry("${item.questionId}=否")) {
                        replaceEntry("${item.questionId}=否", "${item.questionId}=是")
                        outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, --noNum,
                            outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    } else {
                        outer.activity.questionSb.append("${item.questionId}=是;")
                    }
                }
                R.id.recy_observe_record_edit_sub_type_two_no //选否
                -> {
                    // The mirror of the yes branch: it raises noNum, then either swaps an existing
                    // "是" entry to "否" and lowers yesNum, or appends a new "否" entry.
                    outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, ++noNum,
                        outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    if (hasEntry("${item.questionId}=是")) {
                        replaceEntry("${item.questionId}=是", "${item.questionId}=否")
                        outer.activity.autoWriteFeedback(item.basicTargetId, item.feedbackType, --yesNum, noNum,
                            outer.activity.mStudetentHeight, outer.activity.mStudentWeight)
                    } else {
                        outer.activity.questionSb.append("${item.questionId}=否;")
                    }
                }
            }
        }
    }

}

/**
 * Starts with null data; rows appear once data is set elsewhere.
 */
class QuestionAdapter(internal val activity: ObserveHistoryDetailActivity, layoutId:Int) : BaseRcQuickAdapter<ObserveItemQuestionBean.Target>(layoutId,null) {
    private lateinit var mQuestionAdapter:BaseRcQuickAdapter<ObserveItemQuestionBean.Target.Question>
    override fun convert(helper: BaseRcViewHolder, item: ObserveItemQuestionBean.Target) {

        helper.setText(R.id.recy_observe_record_edit_title, item.targetName)
        helper.addOnClickListener(R.id.recy_observe_record_edit_to_info_detail)
        // A new sub-adapter is made on every bind, so the field only holds the one from the most
        // recent bind.
        mQuestionAdapter = QuestionSubAdapter(this,R.layout.recy_observe_record_edit_sub_type_two)
        helper.getView<RecyclerView>(R.id.recy_observe_record_edit_sub_recy).layoutManager = LinearLayoutManager(mContext)
        helper.getView<RecyclerView>(R.id.recy_observe_record_edit_sub_recy).adapter = mQuestionAdapter
        // A target with id -1 keeps its nested list empty, because the new sub-adapter gets no
        // data.
        if(item.targetId!=-1){

            mQuestionAdapter.setNewData(item.questionList)
        }
    }
}
