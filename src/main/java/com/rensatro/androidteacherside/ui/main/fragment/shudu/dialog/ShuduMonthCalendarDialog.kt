/*
 * Shows a dialog where each year is a ViewPager page holding a four-column grid of months. Tapping
 * a month sends its date, formatted as yyyymmdd, to the caller and closes the dialog. show()
 * serializes the year list to JSON in the arguments bundle, and onViewCreated parses it back to
 * build the pages. The callback is kept in a companion field rather than the bundle, so show must
 * assign it before the dialog is created. The arrow buttons move one page at a time within range,
 * and a page listener keeps the year title in step with the visible page.
 */
package com.rensatro.androidteacherside.ui.main.fragment.shudu.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuduMonthCalenderBean
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BaseViewPagerAdapter
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.bindView

class ShuduMonthCalendarDialog : DialogFragment() {

    companion object {

        /**
         * One static field shared by every instance; each show call replaces it, so selections
         * reach the body from the latest call.
         */
        private lateinit var listener: OnItemClickListener

        fun show(manager: FragmentManager, list: List<ShuduMonthCalenderBean.Year>, body: (date: String) -> Unit) {
            listener = object : OnItemClickListener {
                override fun onDateSelect(date: String) {
                    body(date)
                }
            }
            val bundle = Bundle()
            // The list travels as a JSON string under "data", the key onViewCreated reads back.
            bundle.putString("data", JSON.toJSONString(list))
            val dialog = ShuduMonthCalendarDialog()
            dialog.arguments = bundle
            dialog.show(manager, "tag")
        }

        interface OnItemClickListener {
            fun onDateSelect(date: String)
        }
    }

    private val left by bindView<View>(R.id.iv_left)
    private val year by bindView<TextView>(R.id.tv_year)
    private val right by bindView<View>(R.id.iv_right)
    private val viewPager by bindView<ViewPager>(R.id.view_pager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press can close the dialog, and then no date reaches the listener.
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_shudu_month_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument becomes an empty string. If parsing yields null, the arrows, pager
        // and title are left unset.
        val string = arguments?.getString("data") ?: ""
        val data = JSON.parseArray(string, ShuduMonthCalenderBean.Year::class.java)
        if (data != null) {

            left.setOnClickListener {
                // Clamped at the first page: from page 0, -1 becomes 0.
                var position = viewPager.currentItem - 1
                position = if (position < 0) 0 else position
                viewPager.currentItem = position
            }

            right.setOnClickListener {
                var position = viewPager.currentItem + 1
                // Only the value just past the end is clamped: with 3 years on page 2, 3 becomes
                // 2.
                position = if (position == data.size) data.size - 1 else position
                viewPager.currentItem = position
            }

            // One page per year, in list order, so pager positions index data directly.
            viewPager.adapter = BaseViewPagerAdapter(getViewList(data))
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Uses the same position as the adapter pages, so the title names the visible
                    // year.
                    year.text = getString(R.string.main_shudu_week_dialog_title, data[position].year)
                }
            })

            // If the jump below changes the page, onPageSelected replaces this with the last year.
            // With a single year this title stays.
            data.firstOrNull()?.let { first ->
                year.text = getString(R.string.main_shudu_week_dialog_title, first.year)
            }
            // Opens on the last year with no scroll animation.
            viewPager.setCurrentItem(data.size - 1, false)
        }
    }

    private fun getViewList(list: List<ShuduMonthCalenderBean.Year>): MutableList<View> {
        val views = mutableListOf<View>()
        list.forEach {
            // context!! requires the dialog to be attached, which holds while onViewCreated runs.
            val recycle = RecyclerView(context!!)
            recycle.layoutManager = GridLayoutManager(context, 4)

            val adapter = object : BaseRcQuickAdapter<ShuduMonthCalenderBean.Year.Month>(R.layout.recycle_item_shudu_month_dialog, it.monthList) {
                override fun convert(helper: BaseRcViewHolder, item: ShuduMonthCalenderBean.Year.Month) {
                    helper.setText(R.id.tv_month, "${item.month}月")
                }
            }
            adapter.setOnItemClickListener { _, _, position ->
                val date = adapter.getItem(position)
                // A null item gives a null result, which is passed on as an empty string.
                val yyyymmdd = date?.let { Handler_Time.getInstance(date.date).yyyymmdd }
                // The listener is told before dismiss, so the caller gets the date while the
                // dialog is still showing.
                listener.onDateSelect(yyyymmdd ?: "")
                dismiss()
            }
            recycle.adapter = adapter
            views.add(recycle)
        }
        return views
    }
}
