/*
 * Shows a list of ways to earn points as expandable rows, each header followed by its detail rows.
 * On first visibility it builds a two-type adapter, attaches it and asks the presenter for the
 * data. The success callback converts the returned list with generateData and replaces the
 * adapter's data. Header rows show a picture, texts and score progress and toggle their detail
 * rows. Detail rows show a description and, for some scoreType values, a button that finishes the
 * activity or opens the class schedule.
 */
package com.rensatro.androidteacherside.ui.integral.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.IntegralMakeBean
import com.rensatro.androidteacherside.model.generateData
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleActivity
import com.rensatro.androidteacherside.weidget.ProgressViewTest
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import kotlin.collections.emptyList

/**
 * 赚取积分
 */
class IntegralMakeFragment : MvpFragment<IntegralPresenter>(), IntegralVie {

    override val contentLayout = R.layout.fragment_integral_make

    private val recycle: RecyclerView by bindView(R.id.integral_make_recycle)

    /**
     * Assigned in onFragmentFirstVisible, so getIntegralEarnPointsSuccess must not run before
     * that.
     */
    private lateinit var adapter: BaseMultiItemQuickAdapter<IntegralMakeBean.Item, BaseRcViewHolder>

    override fun onFragmentFirstVisible() {
        recycle.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)

        adapter = object : BaseMultiItemQuickAdapter<IntegralMakeBean.Item, BaseRcViewHolder>(emptyList()) {
            override fun convert(helper: BaseRcViewHolder, item: IntegralMakeBean.Item) {
                // itemType 0 is a header row; every other type is bound as a detail row.
                when (item.itemType) {
                    0 -> {
                        helper.setImageURI(R.id.iv_integral_item_photo, item.picture)
                        helper.setText(R.id.tv_integral_item_title, item.name)
                        helper.setText(R.id.tv_integral_item_value, item.smallName)

                        helper.setText(R.id.now_score, item.score.toString())
                        helper.setText(R.id.total_score, item.limitScore.toString())

                        val progressViewTest = helper.getView<ProgressViewTest>(R.id.progress_bar)

                        // Progress runs from 0 to limitScore; a score of 3 with a limitScore of 10
                        // shows 3 of 10.
                        progressViewTest.maxCount = item.limitScore
                        progressViewTest.currentCount = item.score

                        val rightArrow = helper.getView<View>(R.id.iv_right)
                        // The arrow points at -90 degrees when expanded and at 90 when collapsed,
                        // and the click handler sets the same angles when it toggles.
                        rightArrow.rotation = if (item.isExpanded) -90f else 90f
                        helper.getView<View>(R.id.iv_integral_item_layout).setOnClickListener {
                            // The position is read at click time rather than bind time, because
                            // expanding or collapsing rows above shifts it.
                            val pos = helper.adapterPosition
                            if (item.isExpanded) {
                                this.collapse(pos)
                                rightArrow.rotation = 90f
                            } else {
                                this.expand(pos)
                                rightArrow.rotation = -90f
                            }
                        }
                    }
                    else -> {
                        helper.setText(R.id.content, item.desc)

                        // If the cast yields null, changeBtnType stays null and the button is not
                        // shown.
                        val changeBtnType = (this@IntegralMakeFragment.adapter.getItem(helper.adapterPosition)
                                as IntegralMakeBean.Item?)?.scoreType
                        // The button is shown only for scoreType 2, 3 or 4.
                        helper.setVisible(R.id.btn, changeBtnType == 2 || changeBtnType == 3 || changeBtnType == 4)

                        helper.getView<View>(R.id.btn).setOnClickListener {
                            // Types 2 and 4 return -1 (Activity.RESULT_OK) to the caller with
                            // "position" set to 2 or 1. Type 3 opens the class schedule, and each
                            // of the three types then finishes the activity.
                            when (changeBtnType) {
                                2 -> {
                                    val intent = Intent()
                                    intent.putExtra("position",2)
                                    activity?.setResult(-1,intent)
                                    activity?.finish()
                                }
                                3 -> {
                                    //课程表页面
                                    ClassScheduleActivity.start(this@IntegralMakeFragment.context)
                                    activity?.finish()
                                }
                                4 -> {
                                    val intent = Intent()
                                    intent.putExtra("position",1)
                                    activity?.setResult(-1,intent)
                                    activity?.finish()
                                }
                            }
                        }
                    }
                }
            }

            // Links each itemType to its row layout: 0 to the header layout and 1 to the detail
            // layout.
            init {
                addItemType(0, R.layout.recycle_item_integral_make)
                addItemType(1, R.layout.recycle_item_integral_make_content)
            }

        }

        recycle.adapter = adapter

        // The request runs after the adapter is attached, so the success callback can fill it.
        presenter.getIntegralEarnPoints()
    }

    override fun getIntegralEarnPointsSuccess(data: IntegralMakeBean?) {
        // If data or its list is null, list stays null and setNewData receives null.
        var list: MutableList<IntegralMakeBean.Item>? = null

        data?.list?.let {
            list = it.generateData()
        }
        adapter.setNewData(list)
    }

}
