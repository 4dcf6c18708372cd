/*
 * Shows one month of point records: a list with one row per item, each row holding its points and
 * one line per source, and the month's total above the list. onFragmentFirstVisible sets up the
 * list, the empty view and a month picker, then loads the current month. Every load goes through
 * getData, which updates the date label and asks the presenter. The presenter's reply comes back
 * in getIntegralDetailSuccess, which fills the total and the list.
 */
package com.rensatro.androidteacherside.ui.integral.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.IntegralTotalBean
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.dialog.CommonTimePicker
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * desc   : 积分明细界面，按月份查看每日积分及其来源
 */
class IntegralTotalFragment : MvpFragment<IntegralPresenter>(), IntegralVie {

    override val contentLayout: Int get() = R.layout.fragment_integral_total

    private val date: TextView by bindView(R.id.integral_total_date)
    private val month: TextView by bindView(R.id.integral_total_month)
    private val recycle: RecyclerView by bindView(R.id.integral_total_recycle)

    /**
     * The same year-month pattern labels the date text and forms the month key the presenter
     * receives.
     */
    private val yyyyMMFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())

    private lateinit var adapter: BaseRcQuickAdapter<IntegralTotalBean.Item>

    override fun onFragmentFirstVisible() {
        recycle.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseRcQuickAdapter<IntegralTotalBean.Item>(R.layout.recycle_item_integral_total) {
            override fun convert(helper: BaseRcViewHolder, item: IntegralTotalBean.Item) {
                helper.setText(R.id.tv_integral_item_value, "+${item.day}")
                // One line per source of the day's points.
                helper.setText(R.id.tv_integral_item_content, item.dayList.joinToString("\n") { "${it.title}  +${it.score}" })
            }
        }
        adapter.setEmptyView(CommonEmptyView(context, emptyRes = R.mipmap.integral_info_empty, emptyText = R.string.integral_total_empty))
        recycle.adapter = adapter
        // The picker offers months up to the current one; picking one reloads the list.
        val picker = CommonTimePicker.build(context!!, endDate = Calendar.getInstance()) {
            getData(yyyyMMFormat.format(it))
        }
        date.setOnClickListener { picker.show() }
        // The first load uses the current month, which matches the picker's end date.
        getData(yyyyMMFormat.format(Calendar.getInstance().time))
    }

    private fun getData(yyyyMM: String) {
        // The label changes before the reply arrives, so it already shows the requested month
        // while that month loads.
        date.text = yyyyMM
        presenter.getIntegralDetail(yyyyMM)
    }

    override fun getIntegralDetailSuccess(data: IntegralTotalBean?) {
        // The month total is the same on every item, so the first one gives it.
        month.text = getString(R.string.integral_total_month, data?.list?.firstOrNull()?.month ?: 0)
        // A null reply passes a null list to the adapter, and the month total above falls back to
        // 0.
        adapter.setNewData(data?.list)
    }
}
