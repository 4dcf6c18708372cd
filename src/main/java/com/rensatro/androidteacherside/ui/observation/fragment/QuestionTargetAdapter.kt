/*
 * Binds each observation target row to a nested list of its questions and records answers in the
 * fragment's shared questionSb string, as entries of the form id=answer; joined end to end. Each
 * outer bind builds a fresh inner adapter. Its yes and no counters, with the fragment's height and
 * weight text, go to fragment.autoWriteFeedback whenever an answer is loaded or changed. Yes/no
 * questions use a radio group, and height and weight questions use a ranged number field whose
 * validity is written back to the fragment.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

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

class QuestionTargetAdapter(private val fragment: ObserveHealthEditSubFragment, layoutResId: Int): BaseRcQuickAdapter<ObserveItemQuestionBean.Target>(layoutResId) {

    /**
     * Holds only the inner adapter from the most recent convert call, since each bind replaces it.
     */
    private lateinit var mQuestionAdapter: BaseRcQuickAdapter<ObserveItemQuestionBean.Target.Question>

    /**
     * The leading semicolon anchors the match to a whole id: with questionSb "5=是;12=否;",
     * hasEntry(12) is true but hasEntry(2) is false.
     */
    private fun hasEntry(id: Any?) = ";${fragment.questionSb}".contains(";$id=")

    override fun convert(helper: BaseRcViewHolder, item: ObserveItemQuestionBean.Target) {
        helper.setText(R.id.recy_observe_record_edit_title, item.targetName)
        helper.addOnClickListener(R.id.recy_observe_record_edit_to_info_detail)

        // Because a new adapter is built per bind, yesNum, noNum, the numbering and countedIds all
        // restart from zero each time this target row is bound.
        mQuestionAdapter = object : BaseRcQuickAdapter<ObserveItemQuestionBean.Target.Question>(R.layout.recy_observe_record_edit_sub_type_two) {
            // Running counts of this target's yes and no answers, passed as-is to
            // autoWriteFeedback; the radio listener moves one count to the other when an answer
            // flips.
            var noNum = 0
            var yesNum = 0
            // Next display number. questionNumbers caches the number given to each id, so the
            // first two ids bound get 1 and 2 and keep them on later binds of their rows.
            private var questionIndex = 1
            private val questionNumbers = HashMap<String, Int>()
            // Ids whose stored answer is already counted, so a rebound row is not counted twice.
            private val countedIds = HashSet<String>()

            override fun convert(helper: BaseRcViewHolder, item: ObserveItemQuestionBean.Target.Question) {
                val yesBtn = helper.getView<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_yes)
                val noBtn = helper.getView<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_no)
                val editText = helper.getView<RegionNumberEditText>(R.id.recy_observe_record_edit_sub_type_one_height_edit)

                // Detached first so the isChecked assignments below, which fire the group's
                // callback, do not count or record the answer a second time.
                helper.getView<RadioGroup>(R.id.recy_observe_record_edit_sub_type_two_radiogroup).setOnCheckedChangeListener(null)
                if (item.questionType == 2) { // 是否
                    helper.setText(R.id.recy_observe_record_edit_sub_type_two_title, "${questionNumbers.getOrPut("${item.questionId}") { questionIndex++ }}.${item.questionDescription}")
                    if (item.answerYes()) {
                        yesBtn.isChecked = true
                        // The stored answer is reapplied on every bind, so it is appended only
                        // when questionSb has no entry for this id yet.
                        if (!hasEntry(item.questionId)) fragment.questionSb.append("${item.questionId}=是;")
                        // 反馈自动反写
                        if (countedIds.add("${item.questionId}")) fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, ++yesNum, noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                    } else if (item.answerNo()) {
                        noBtn.isChecked = true
                        if (!hasEntry(item.questionId)) fragment.questionSb.append("${item.questionId}=否;")
                        // 反馈自动反写
                        if (countedIds.add("${item.questionId}")) fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, ++noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                    }
                } else if (item.questionType == 3 || item.questionType == 4) { // 身高体重
                    // Height and weight rows swap the radio layout for the number input layout.
                    helper.getView<View>(R.id.recy_observe_record_edit_sub_two_layout).visibility = View.GONE
                    helper.getView<View>(R.id.recy_observe_record_edit_sub_one_layout).visibility = View.VISIBLE

                    (helper.getView<View>(R.id.recy_observe_record_edit_sub_type_one_height) as TextView).text = "${questionNumbers.getOrPut("${item.questionId}") { questionIndex++ }}." + item.questionDescription
                    editText.setText(item.answer)


                    if (item.questionType == 3) {
                        // Publishes this id to the fragment as the height question and records a
                        // non-blank stored answer.
                        fragment.heightId = item.questionId

                        if (!item.answer.isBlank()) {
                            fragment.questionSb.append("${item.questionId}=${item.answer};")
                        }

                        // The validity callback keeps fragment.heightValid in step with the
                        // current text.
                        editText.setRegion(1000, 1, 1)
                        editText.setTextWatcher(object : RegionNumberEditText.EditTextCallback {
                            override fun numIsValid(b: Boolean) {
                                fragment.heightValid = b
                            }
                        })
                        // Each edit stores the raw text on the fragment, reruns the feedback with
                        // the current counts, and cancels any pending heightDelayRun.
                        editText.setOnTextChangedListener { str, _, _, _ ->
                                fragment.mStudetentHeight = str.toString()
                                fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                                if (fragment.heightDelayRun != null) fragment.heightHandler.removeCallbacks(fragment.heightDelayRun!!)
                        }
                    } else if (item.questionType == 4) {
                        // Same flow as height, using weightId, weightValid, mStudentWeight and
                        // weightHandler.
                        fragment.weightId = item.questionId

                        if (!item.answer.isBlank()) {
                            fragment.questionSb.append("${item.questionId}=${item.answer};")
                        }

                        editText.setRegion(100, 1, 1)
                        editText.setTextWatcher(object : RegionNumberEditText.EditTextCallback {
                            override fun numIsValid(b: Boolean) {
                                fragment.weightValid = b
                            }
                        })
                        editText.setOnTextChangedListener { str, _,_,_ ->
                                fragment.mStudentWeight = str.toString()
                                fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                                if (fragment.weightDelayRun != null) fragment.weightHandler.removeCallbacks(fragment.weightDelayRun!!)
                        }
                    }
                }

                // Installed after the initial state is applied. It is also set on height and
                // weight rows, whose radio layout is hidden.
                helper.getView<RadioGroup>(R.id.recy_observe_record_edit_sub_type_two_radiogroup)
                        .setOnCheckedChangeListener { _, checkedId ->
                            when (checkedId) {
                                // Yes is counted first. If the id was stored as 否, the entry is
                                // rewritten and the no count undone; otherwise a new entry is
                                // appended. For example, "7=否;" with yesNum 0 and noNum 1 becomes
                                // "7=是;" with 1 and 0.
                                R.id.recy_observe_record_edit_sub_type_two_yes -> {
                                    fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, ++yesNum, noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                                    if (";${fragment.questionSb}".contains(";${item.questionId}=否")) {
                                        // The semicolon prefix matches a whole id, and
                                        // substring(1) strips it again before the builder is
                                        // rebuilt.
                                        fragment.questionSb = StringBuilder(";${fragment.questionSb}".replace(";${item.questionId}=否", ";${item.questionId}=是", false).substring(1))
                                        fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, --noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                                    } else {
                                        fragment.questionSb.append("${item.questionId}=是;")
                                    }
                                }
                                R.id.recy_observe_record_edit_sub_type_two_no -> {
                                    fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, yesNum, ++noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                                    if (";${fragment.questionSb}".contains(";${item.questionId}=是")) {
                                        fragment.questionSb = StringBuilder(";${fragment.questionSb}".replace(";${item.questionId}=是", ";${item.questionId}=否", false).substring(1))
                                        fragment.autoWriteFeedback(item.basicTargetId, item.feedbackType, --yesNum, noNum, fragment.mStudetentHeight, fragment.mStudentWeight)
                                    } else {
                                        fragment.questionSb.append("${item.questionId}=否;")
                                    }
                                }
                            }
                        }
            }
        }

        // The nested list gets its layout manager and adapter on every bind, but a target with
        // targetId -1 receives no question data.
        helper.getView<RecyclerView>(R.id.recy_observe_record_edit_sub_recy).layoutManager = LinearLayoutManager(mContext)
        helper.getView<RecyclerView>(R.id.recy_observe_record_edit_sub_recy).setAdapter(mQuestionAdapter)
        if (item.targetId != -1) {
            mQuestionAdapter.setNewData(item.questionList)
        }
    }
}
