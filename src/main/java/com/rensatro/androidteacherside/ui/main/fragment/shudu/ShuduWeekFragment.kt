/*
 * Pages through weekly records and shows each one as a row, with its picture loaded as the row
 * background. A header shows the current week, or a description when there is none. Tapping a row,
 * the header or a date picked in the calendar dialog opens ShuduWeekActivity with a date string.
 * The calendar's year list is requested from the presenter only on the first date click. It
 * arrives in getShuduWeekCalendarListSuccess, which caches it and opens the dialog, so later
 * clicks reuse the cache. The header is inflated once and refilled on every list response.
 */
package com.rensatro.androidteacherside.ui.main.fragment.shudu

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ShuduWeekBean
import com.rensatro.androidteacherside.model.ShuduWeekCalenderBean
import com.rensatro.androidteacherside.ui.main.fragment.shudu.dialog.ShuduWeekCalendarDialog
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.shudu.ShuduWeekActivity
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.Handler_Time

class ShuduWeekFragment : BaseShuduFragment<MainPresenter, ShuduWeekBean.Item>() {

    override fun getItemLayout() = R.layout.recycle_item_shudu_week_content
    /**
     * Null means not fetched yet (or last fetch returned null). An empty cached list is kept and
     * only triggers the toast on later clicks.
     */
    private var calendarList: List<ShuduWeekCalenderBean.Year>? = null
    /**
     * Created lazily on the first non-null response and reused afterwards, so refreshes do not add
     * a second header.
     */
    private var header: View? = null

    override fun convert(helper: BaseRcViewHolder, item: ShuduWeekBean.Item) {
        val view = helper.getView<View>(R.id.cl_content)

        // The image goes into a SimpleTarget instead of an ImageView, so the drawable becomes the
        // background of cl_content once loaded.
        Glide.with(context).load(item.picture)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        view.background = resource
                    }
                })

        helper.setText(R.id.tv_year, R.string.main_shudu_week_item_year, item.year, item.month)
        helper.setText(R.id.tv_week, item.week.toString())
        // Shown as "start-end", with both values used exactly as the model gives them.
        helper.setText(R.id.tv_week_scope, "${item.startTime}-${item.endTime}")
    }

    override fun getData() {
        // Results come back through getShuduWeekBeanSuccess, which hands the history to the base
        // class.
        presenter.getShuduWeekList(pageNo, pageSize)
    }

    private fun showDialog(list: List<ShuduWeekCalenderBean.Year>) {
        // With no years there is nothing to pick, so a toast is shown and no dialog opens.
        if (list.isEmpty()) {
            showToast("无可选日期")
            return
        }
        ShuduWeekCalendarDialog.show(getChildFragmentManager(), list) {
            // A blank date from the dialog is ignored, so no activity starts.
            if (it.isNotBlank()) {
                skip(it)
            }
        }
    }

    override fun onClickDate() {
        // The first click goes through the presenter, whose success callback opens the dialog.
        if (calendarList != null) {
            showDialog(calendarList!!)
        } else {
            presenter.getShuduWeekCalendarList()
        }
    }

    override fun onItemClick(bean: ShuduWeekBean.Item?) {
        if (bean != null) {
            // Row and header taps convert bean.date with Handler_Time into the same yyyymmdd form
            // the dialog path passes straight through.
            skip(Handler_Time.getInstance(bean.date).yyyymmdd)
        }
    }

    private fun skip(date: String) {
        ShuduWeekActivity.start(context, date)
    }

    override fun getShuduWeekCalendarListSuccess(data: List<ShuduWeekCalenderBean.Year>?) {
        calendarList = data
        // A null result is stored as null, so the next date click requests the list again.
        if (data != null) {
            showDialog(data)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun getShuduWeekBeanSuccess(data: ShuduWeekBean?) {
        // A null response leaves the header untouched but still reaches finishRefresh with null.
        if (data != null) {
            if (header == null) {
                header = setListHeader(R.layout.recycle_item_shudu_week_header)
            }

            val thisWeek = data.thisWeek

            if (thisWeek != null) {
                Glide.with(context).load(thisWeek.picture)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                header?.findViewById<View>(R.id.ll_content)?.background = resource
                            }
                        })
                header?.findViewById<View>(R.id.fl_empty)?.visibility = View.GONE
                header?.findViewById<TextView>(R.id.tv_year)?.text = getString(R.string.main_shudu_week_item_year, thisWeek.year, thisWeek.month)
                header?.findViewById<TextView>(R.id.tv_week)?.text = thisWeek.week.toString()
                // If there is no user info or class name, an empty string is put into the title
                // format.
                header?.findViewById<TextView>(R.id.tv_class_name)?.text = getString(R.string.main_shudu_week_title, UserConfig.getUserInfo()?.className
                        ?: "")
                header?.findViewById<TextView>(R.id.tv_week_scope)?.text = "${thisWeek.startTime}-${thisWeek.endTime}"

                // A header tap behaves like tapping a row holding the current week.
                header?.setOnClickListener { onItemClick(thisWeek) }
            } else {
                header?.findViewById<View>(R.id.fl_empty)?.visibility = View.VISIBLE
                header?.findViewById<TextView>(R.id.tv_desc)?.text = data.desc
                // Clearing the listener stops the empty-state header from opening anything.
                header?.setOnClickListener(null)
            }
        }
        // Runs for every response, null included, so the base class can end its refresh state.
        finishRefresh(data?.history)
    }

}
