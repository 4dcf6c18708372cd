/*
 * Shows, for one chosen day, each student's count of circle posts, with a red empty notice where
 * the count is zero. initData builds the date picker, the list adapter and the row dividers, then
 * loads the default day through getData. Picking a new date formats it and calls getData again.
 * getData updates the date label and asks the presenter for statistics filtered by the launch
 * "type" extra. The presenter answers through getCircleStatisticsSuccess, which swaps the
 * adapter's list.
 */
package com.rensatro.androidteacherside.ui.circle

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.bigkoo.pickerview.view.TimePickerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleStatisticsBean
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.dialog.CommonTimePicker
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.bindView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 朋友圈发布未发布统计
 */
class CircleStatisticsActivity(override val contentLayout: Int = R.layout.activity_circle_statistics) :
        MvpActivity<CirclePresenter>(), CircleView {

    private val date: TextView by bindView(R.id.date)
    private val recycle: RecyclerView by bindView(R.id.recycle)
    private lateinit var mAdapter: BaseRcQuickAdapter<CircleStatisticsBean.Item>

    /**
     * Read once, on first use, from the extra that start puts; it falls back to 0 when the
     * activity is launched without that extra.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }

    private lateinit var pvCustomTime: TimePickerView

    private var yyyyMMddFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.circle_statistics_title)
        // The picker is built before the click listener is set, so the lateinit pvCustomTime is
        // always assigned before any tap can call show.
        initDatePicker()
        date.setOnClickListener {
            pvCustomTime.show()
        }
        mAdapter = object : BaseRcQuickAdapter<CircleStatisticsBean.Item>(R.layout.list_item_circle_statistics) {
            override fun convert(helper: BaseRcViewHolder, item: CircleStatisticsBean.Item) {
                helper.setImageURI(R.id.avatar, item.photo, true, R.mipmap.default_avatar)
                helper.setText(R.id.name, item.studentName)
                // A zero count replaces the sentence with the empty-state string in red; any other
                // count, say 3, is formatted into the content string in the hint colour.
                if (item.articleCount == 0) {
                    helper.setText(R.id.content, R.string.circle_statistics_content_empty)
                    helper.setTextColor(R.id.content, ContextCompat.getColor(mContext, R.color.red_col))
                } else {
                    helper.setText(R.id.content, R.string.circle_statistics_content, item.articleCount)
                    helper.setTextColor(R.id.content, ContextCompat.getColor(mContext, R.color.hint_col))
                }
            }

        }
        recycle.layoutManager = LinearLayoutManager(this)
        recycle.adapter = mAdapter
        recycle.addItemDecoration(object: UniversalItemDecoration(true) {
            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)
            override fun getItemOffsets(position: Int): Decoration {
                // Every row, whatever its position, gets a bottom gap of common_divider_size
                // painted in the divider colour.
                val decoration = ColorDecoration()
                decoration.setBottom(margin)
                decoration.setDecorationColor(ContextCompat.getColor(this@CircleStatisticsActivity, R.color.divider_col))
                return decoration
            }

        })
        // This runs after mAdapter is assigned, so the success callback never reaches an
        // uninitialised adapter.
        getData()
    }

    private fun initDatePicker() {
        // Range bounds are left at their defaults; only the selected date and the year/month/day columns are set
        pvCustomTime = CommonTimePicker.build(this, selectedDate = Calendar.getInstance(),
                type = booleanArrayOf(true, true, true, false, false, false)) {
            // The picked Date becomes a yyyy-MM-dd string, which is shown in the label and passed
            // unchanged to the presenter.
            val s = yyyyMMddFormat.format(it)
            getData(s)
        }
    }

    /**
     * With no argument, the date string comes from Handler_Time; the label always shows the exact
     * string that was requested.
     */
    private fun getData(time: String = Handler_Time.getInstance().yyyymmdd) {
        date.text = time
        presenter.getCircleStatistics(this.type, time)
    }

    override fun getCircleStatisticsSuccess(data: CircleStatisticsBean?) {
        // This replaces the whole list rather than appending, so each new date shows only its own
        // results.
        mAdapter.setNewData(data?.list)
    }

    companion object {
        fun start(fragment: Fragment, type: Int) {
            val intent = Intent(fragment.context, CircleStatisticsActivity::class.java)
            intent.putExtra("type", type)
            fragment.startActivity(intent)
        }
    }
}
