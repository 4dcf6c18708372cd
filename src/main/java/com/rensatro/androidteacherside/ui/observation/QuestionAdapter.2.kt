package com.rensatro.androidteacherside.ui.observation

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder

/**
 * Holds only the sub-adapter of the most recently bound row, because a new one is created on every
 * convert call.
 */
class QuestionAdapter(private val activity: ObserveHistoryDetailActivity, layoutId:Int) : BaseRcQuickAdapter<ObserveItemQuestionBean.Target>(layoutId,null) {
    private lateinit var mQuestionAdapter:BaseRcQuickAdapter<ObserveItemQuestionBean.Target.Question>
    override fun convert(helper: BaseRcViewHolder, item: ObserveItemQuestionBean.Target) {

        helper.setText(R.id.recy_observe_record_edit_title, item.targetName)
        helper.addOnClickListener(R.id.recy_observe_record_edit_to_info_detail)
        mQuestionAdapter = QuestionSubAdapter(this,R.layout.recy_observe_record_edit_sub_type_two)
        helper.getView<RecyclerView>(R.id.recy_observe_record_edit_sub_recy).layoutManager = LinearLayoutManager(mContext)
        helper.getView<RecyclerView>(R.id.recy_observe_record_edit_sub_recy).adapter = mQuestionAdapter
        // Rows with targetId -1 keep the fresh, empty sub-adapter, so no questions are listed
        // under them.
        if(item.targetId!=-1){

            mQuestionAdapter.setNewData(item.questionList)
        }
    }
}
