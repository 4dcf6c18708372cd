/*
 * Shows a day-by-day view: a header card for today above a paged list of earlier days, loaded
 * through presenter.getShuduDayList. The success callback fills the header from data.today and
 * hands data.history to finishRefresh. Today is also kept in mToday, so the date picker can match
 * it even though it is not in the adapter list. A matched date opens ShuduDayActivity; otherwise a
 * toast is shown.
 */
package com.rensatro.androidteacherside.ui.main.fragment.shudu

import android.app.DatePickerDialog
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ShuduDayBean
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.shudu.ShuduDayActivity
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import java.util.Calendar

/**
 * 日视图
 */
class ShuduDayFragment : BaseShuduFragment<MainPresenter, ShuduDayBean.Item>() {

    /**
     * Built once on the first successful load, then reused and updated on later loads.
     */
    private var mHeaderView: View? = null
    /**
     * Overwritten on every load, including with null when the response is null.
     */
    private var mToday: ShuduDayBean.Item? = null

    override fun getItemLayout(): Int {
        return R.layout.recycle_item_shudu_day_content
    }

    override fun convert(helper: BaseRcViewHolder, item: ShuduDayBean.Item) {
        val flContent: View = helper.getView(R.id.cl_content)
        // The view is tagged with its item so that a late image load meant for an item the view
        // used to show is dropped once the view is recycled.
        flContent.setTag(R.id.cl_content, item)
        Glide.with(context).load(item.picture).into(object : SimpleTarget<Drawable>(){
            override fun onResourceReady(resource: Drawable,
                                         transition: Transition<in Drawable>?) {
                // The identity check (===) compares against the item this view is bound to now.
                if (flContent.getTag(R.id.cl_content) === item) {
                    flContent.background = resource
                }
            }
        })

        helper.setText(R.id.tv_year, R.string.main_shudu_day_item_year, item.year)

        // Pads to two digits, e.g. month 3 becomes "03" and 12 stays "12".
        helper.setText(R.id.tv_left, addPrefix(item.month))

        helper.setText(R.id.tv_right, addPrefix(item.day))
    }

    private fun addPrefix(value: Int, prefix: String = "0"): String {
        return if (value < 10) "$prefix$value" else value.toString()
    }

    override fun getData() {
        presenter.getShuduDayList(pageNo, pageSize)
    }

    override fun onClickDate() {
        val calendar = Calendar.getInstance()
        // The dialog opens on the current date, and its month is 0-based, so March arrives as 2
        // and is passed to filter as 3.
        val datePickerDialog = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                filter(year, month + 1, day)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // With this set, the dialog closes only on confirm or cancel, not by tapping outside or
        // pressing back.
        datePickerDialog.setCancelable(false)
        datePickerDialog.show()
    }

    /**
     * 日期筛选
     */
    private fun filter(year: Int, month: Int, day: Int) {
        // Checks loaded pages first, then today. Dates on pages not yet loaded give null and lead
        // to the "no data" toast.
        val find = mAdapter.data.firstOrNull { it.theSameDay(year, month, day) }?:mToday?.takeIf { it.theSameDay(year, month, day) }
        onItemClick(find)
    }

    override fun onItemClick(bean: ShuduDayBean.Item?) {
        if (bean != null) {
            ShuduDayActivity.start(context, bean)
        } else {
            showToast("暂无该日数据")
        }
    }

    /**
     * 获取列表成功
     */
    override fun getShuduDayBeanSuccess(data: ShuduDayBean?) {
        mToday = data?.today

        if (mHeaderView == null) {
            mHeaderView = setListHeader(R.layout.recycle_item_shudu_day_header)
        }
        // The response has no today, so the header shows its empty state and loses its click
        // action. A null response leaves the header as it was.
        if (data != null && data.today == null) {
            // 头布局设置为空状态
            mHeaderView?.findViewById<TextView>(R.id.tv_desc)?.text = data.desc
            mHeaderView?.findViewById<View>(R.id.fl_empty)?.visibility = View.VISIBLE
            mHeaderView?.setOnClickListener(null)
        } else if (data != null) {
            // Not null here, because the branch above covers a missing today.
            val today = data.today!!
            Glide.with(context).load(today.picture).into(object : SimpleTarget<Drawable>(){
                override fun onResourceReady(resource: Drawable,
                                             transition: Transition<in Drawable>?) {
                    // The header view is looked up when the image arrives, not when the load
                    // starts.
                    mHeaderView?.findViewById<View>(R.id.ll_content)?.background = resource
                }
            })

            mHeaderView?.findViewById<View>(R.id.fl_empty)?.visibility = View.GONE

            mHeaderView?.findViewById<TextView>(R.id.tv_year)?.text = getString(R.string.main_shudu_day_item_year, today.year)

            // Unlike list items, the header shows month and day without zero padding.
            mHeaderView?.findViewById<TextView>(R.id.tv_left)?.text = today.month.toString()

            mHeaderView?.findViewById<TextView>(R.id.tv_right)?.text = today.day.toString()

            // Falls back to an empty class name when no user info is loaded.
            mHeaderView?.findViewById<TextView>(R.id.tv_class_name)?.text = getString(R.string.main_shudu_day_title, UserConfig.userInfo?.className?:"")

            // 点击跳转详情
            mHeaderView?.setOnClickListener { ShuduDayActivity.start(context, today) }
        }

        // History is passed on whether or not today exists. A null response passes null.
        finishRefresh(data?.history)
    }

}
