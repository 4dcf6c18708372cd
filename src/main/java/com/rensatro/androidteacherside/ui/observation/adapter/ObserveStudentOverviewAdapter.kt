/*
 * Shows one student's monthly observation overview as a list of main domains, each row holding its
 * own nested list of child items. For each row, convert picks a background and icon from
 * mainItemId and sets the title and recorded-count line. It also builds a fresh inner adapter that
 * draws each child's name, recorded/target ratio and round progress bar. The inner RecyclerView
 * gets a vertical LinearLayoutManager and that adapter before the row's child list is passed in.
 */
package com.rensatro.androidteacherside.ui.observation.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.widget.roundprogressbar.RoundProgressBar

class ObserveStudentOverviewAdapter() : BaseRcQuickAdapter<ObserveStudentMonthOverviewBean.Item>(R.layout.recycler_item_observe_overview_sub_domain)  {

    /**
     * Replaced on every convert call, so it only ever points at the adapter built for the most
     * recently bound row.
     */
    private var subAdapter: BaseRcQuickAdapter<ObserveStudentMonthOverviewBean.Item.ChildView>? = null

    override fun convert(helper: BaseRcViewHolder, item: ObserveStudentMonthOverviewBean.Item) {
        // A new adapter is built on each bind so that each row's nested list has its own adapter
        // and data, not one shared across rows.
        subAdapter = object : BaseRcQuickAdapter<ObserveStudentMonthOverviewBean.Item.ChildView>(R.layout.recycle_item_observe_student_overview_sub_domain) {
            override fun convert(helper: BaseRcViewHolder, childView: ObserveStudentMonthOverviewBean.Item.ChildView) {
                helper.setText(R.id.recy_observe_student_overview_sub_domain_title, childView.childItemName)
                helper.setText(R.id.recy_observe_student_overview_sub_domain_ratio, "${childView.recordTargetCount}/${childView.targetCount}")

                val roundProgressBar = helper.getView<RoundProgressBar>(R.id.recy_observe_student_overview_sub_domain_progress)
                // toFloat makes this a float division, so 3 recorded out of 4 targets gives 0.75
                // rather than the integer result 0.
                roundProgressBar.setProgress(childView.recordTargetCount.toFloat() / childView.targetCount)
            }
        }

        // Background and icon depend on the main domain
        when (item.mainItemId){
            // Ids outside 1 to 5 match no branch, so background and icon stay as the recycled view
            // last had them.
            1 -> {
                helper.setBackgroundRes(R.id.recy_observe_student_overview_linearlayout, R.drawable.shape_observe_student_overview_health)
                helper.setImageResource(R.id.recy_observe_student_overview_health_icon, R.mipmap.icon_observe_overview_health)
            }
            2 -> {
                helper.setBackgroundRes(R.id.recy_observe_student_overview_linearlayout, R.drawable.shape_observe_student_overview_language)
                helper.setImageResource(R.id.recy_observe_student_overview_health_icon, R.mipmap.icon_observe_overview_language)
            }
            3 -> {
                helper.setBackgroundRes(R.id.recy_observe_student_overview_linearlayout, R.drawable.shape_observe_student_overview_society)
                helper.setImageResource(R.id.recy_observe_student_overview_health_icon, R.mipmap.icon_observe_overview_society)
            }
            4 -> {
                helper.setBackgroundRes(R.id.recy_observe_student_overview_linearlayout, R.drawable.shape_observe_student_overview_science)
                helper.setImageResource(R.id.recy_observe_student_overview_health_icon, R.mipmap.icon_observe_overview_science)
            }
            5 -> {
                helper.setBackgroundRes(R.id.recy_observe_student_overview_linearlayout, R.drawable.shape_observe_student_overview_art)
                helper.setImageResource(R.id.recy_observe_student_overview_health_icon, R.mipmap.icon_observe_overview_art)
            }
        }

        // The layout manager is set again on every bind, before the adapter is attached.
        helper.getView<RecyclerView>(R.id.recy_observe_student_overview_health_laytout_laytout_recycler).layoutManager = LinearLayoutManager(mContext)
        helper.getView<RecyclerView>(R.id.recy_observe_student_overview_health_laytout_laytout_recycler).adapter = subAdapter

        helper.setText(R.id.recy_observe_student_overview_health_title, item.mainItemName)
        // Shows the main item's recorded target count followed by a fixed Chinese label.
        helper.setText(R.id.recy_observe_student_overview_health_desc, "${item.recordTargetCount}项目标有记录")

        // Gives the new sub-adapter only this item's children, so the nested list shows just this
        // domain's child items.
        subAdapter?.setNewData(item.childViewList)
    }


}
