/*
 * Shows a paged list of month pictures from presenter.getShuduMonthList, where a tap opens
 * ShuduMonthActivity for that month's date. The calendar behind the date button is fetched only
 * when needed: the first click requests it, and the success callback caches it in calendarList and
 * opens the picker. Later clicks reuse the cache. A non-blank date picked in
 * ShuduMonthCalendarDialog goes through skip to the same activity.
 */
package com.rensatro.androidteacherside.ui.main.fragment.shudu

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuduMonthBean
import com.rensatro.androidteacherside.model.ShuduMonthCalenderBean
import com.rensatro.androidteacherside.ui.main.fragment.shudu.dialog.ShuduMonthCalendarDialog
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.shudu.ShuduMonthActivity
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.util.Handler_Time

/**
 * 月视图
 */
class ShuduMonthFragment : BaseShuduFragment<MainPresenter, ShuduMonthBean.Month>() {

    /**
     * Stays null until the calendar is fetched. An empty list is still cached, so it is not
     * fetched again. A null response keeps it null, so the next click fetches again.
     */
    private var calendarList: List<ShuduMonthCalenderBean.Year>? = null

    override fun getItemLayout(): Int {
        return R.layout.recycle_item_shudu_month_content
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Replaces the decoration at index 0 with one that only adds a transparent top gap above
        // each item.
        recycler.removeItemDecorationAt(0)

        recycler.addItemDecoration(object : UniversalItemDecoration(true) {

            private val margin = resources.getDimensionPixelSize(R.dimen.main_shudu_item_padding)

            override fun getItemOffsets(position: Int): Decoration {
                val decoration = ColorDecoration()
                decoration.setTop(margin) // 上边距
                decoration.setDecorationColor(ContextCompat.getColor(context, R.color.transparent))
                return decoration
            }
        })
    }

    override fun convert(helper: BaseRcViewHolder, item: ShuduMonthBean.Month) {
        helper.setImageURI(R.id.iv_avatar, item.picture)
    }

    override fun getData() {
        presenter.getShuduMonthList(pageNo, pageSize)
    }

    override fun onItemClick(bean: ShuduMonthBean.Month?) {
        if (bean != null) {
            // Turns the item's date into the yyyymmdd string that ShuduMonthActivity.start
            // receives.
            val yyyymmdd = Handler_Time.getInstance(bean.date).yyyymmdd
            skip(yyyymmdd)
        }
    }

    private fun skip(yyyymmdd: String) {
        ShuduMonthActivity.start(context, yyyymmdd)
    }

    override fun onClickDate() {
        // showDialog returns Unit, never null, so the elvis branch runs only when calendarList is
        // null.
        calendarList?.run {
            showDialog(this)
        } ?: run {
            presenter.getShuduMonthCalendarList()
        }
    }

    /**
     * 调起日期选择弹框
     */
    private fun showDialog(list: List<ShuduMonthCalenderBean.Year>) {
        // An empty calendar shows a toast instead of an empty dialog.
        if (list.isEmpty()) {
            showToast("无可选日期")
            return
        }
        ShuduMonthCalendarDialog.show(childFragmentManager, list) {
            // A blank selection opens nothing.
            if (it.isNotBlank()) skip(it)
        }
    }

    /**
     * 获取列表成功
     */
    override fun getShuduMonthBeanSuccess(data: ShuduMonthBean?) {
        finishRefresh(data?.monthList)
    }

    /**
     * 获取日历成功
     */
    override fun getShuduMonthCalendarListSuccess(data: List<ShuduMonthCalenderBean.Year>?) {
        calendarList = data
        // Opens the picker right after the fetch that the click triggered.
        data?.let { showDialog(it) }
    }

}
