/*
 * Shows a dialog where the user picks a week from a calendar grouped by year and month, and hands
 * the picked week's creation date to a callback. The companion show function prunes the caller's
 * data, puts it into the fragment arguments as a JSON string, and stores the callback in a
 * companion-level listener. When the view is created, the JSON is parsed back. Each year becomes
 * one RecyclerView page in a ViewPager, with month headers followed by week cells in four columns,
 * and arrow buttons step between years. Tapping a week calls the shared listener and closes the
 * dialog.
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
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuduWeekCalenderBean
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BaseViewPagerAdapter
import com.rensatro.wd.library.util.bindView

class ShuduWeekCalendarDialog : DialogFragment() {
    companion object {

        fun show(
            manager: FragmentManager,
            list: List<ShuduWeekCalenderBean.Year>,
            body: (clickTime: String) -> Unit
        ) {
            // The callback goes into a companion field, so every dialog instance shares it. Each
            // call to show replaces the previous callback.
            listener = object : OnItemClickListener {
                override fun onDateSelect(date: String) {
                    body(date)
                }
            }
            // Keep only weeks with an id, dropping months and years left empty
            val data = list
                .filter { year ->
                    year.monthList = year.monthList
                        .filter { month ->
                            month.weekList =
                                month.weekList.filter { week -> week.id.trim().isNotEmpty() }
                            // The filters reassign weekList and monthList on the caller's own
                            // objects. The caller's beans are pruned as a side effect, not only
                            // the returned list.
                            month.weekList.isNotEmpty()
                        }
                    year.monthList.isNotEmpty()
                }

            Bundle().run {
                // Only the data goes through the arguments as JSON. The lambda cannot, which is
                // why the listener is held separately.
                putString("data", JSON.toJSONString(data))
                val dialog = ShuduWeekCalendarDialog()
                dialog.arguments = this
                dialog.show(manager, "tag")
            }
        }

        /**
         * The field is set only inside show. A click on a dialog created any other way would touch
         * it uninitialized and throw.
         */
        private lateinit var listener: OnItemClickListener

        /**
         * The month constructor makes a header row titled with the month number. The week
         * constructor makes a content cell that carries the week bean.
         */
        private class Item : SectionEntity<ShuduWeekCalenderBean.Year.Month.Week> {
            constructor(month: ShuduWeekCalenderBean.Year.Month) : super(true, month.month.toString())
            constructor(week: ShuduWeekCalenderBean.Year.Month.Week) : super(week)
        }

        private interface OnItemClickListener {
            fun onDateSelect(date: String)
        }
    }

    private val left: View by bindView(R.id.iv_left)
    private val year: TextView by bindView(R.id.tv_year)
    private val right: View by bindView(R.id.iv_right)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    /**
     * This array is indexed with week.week - 1, so week values are expected to run from 1 up to
     * the array length.
     */
    val weeks: Array<String> by lazy {
        resources.getStringArray(R.array.main_shudu_week_dialog_week)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_shudu_week_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dataString = arguments?.getString("data") ?: ""
        (JSON.parseArray(dataString, ShuduWeekCalenderBean.Year::class.java))?.let { data ->
            left.setOnClickListener {
                var position = viewPager.currentItem - 1
                // Clamps at the first page. From item 0 the step gives -1, which is reset to 0.
                position = if (position < 0)
                    0
                else position
                viewPager.currentItem = position
            }
            right.setOnClickListener {
                var position = viewPager.currentItem + 1
                // Clamps at the last page. With 3 years at item 2, the step gives 3, which equals
                // size and is reset to 2.
                position = if (position == data.size)
                    data.size - 1
                else position
                viewPager.currentItem = position
            }
            viewPager.adapter = BaseViewPagerAdapter(getViewList(data))
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the title in step with the page, whether it was reached by swiping or by
                // the arrows.
                override fun onPageSelected(position: Int) {
                    year.text = getString(
                        R.string.main_shudu_week_dialog_title,
                        data[position].year
                    )
                }
            })
            // Sets the title from the first year before the jump below. Without this, a
            // single-year list would get no title, because its item never changes.
            data.firstOrNull()?.let { first ->
                year.text = getString(R.string.main_shudu_week_dialog_title, first.year)
            }
            // Opens without animation on the last year in the list. For 3 years this is item 2.
            viewPager.setCurrentItem(data.size - 1, false)
        }
    }

    private fun getViewList(list: List<ShuduWeekCalenderBean.Year>): List<View> {
        val views = mutableListOf<View>()
        list.forEach { y ->
            val recycle = RecyclerView(context!!)
            recycle.layoutManager = GridLayoutManager(context, 4)
            val items = mutableListOf<Item>()
            y.monthList.forEach { m ->
                val weeks = m.weekList.map { w ->
                    Item(w)
                }
                if (weeks.isNotEmpty()) {
                    items.add(Item(m))
                    items.addAll(weeks)
                }
            }
            val adapter = object : BaseSectionQuickAdapter<Item, BaseRcViewHolder>(
                R.layout.recycle_item_shudu_week_dialog_content,
                R.layout.recycle_item_shudu_week_dialog_head, items
            ) {
                override fun convertHead(helper: BaseRcViewHolder, item: Item) {
                    helper.setText(
                        R.id.tv_title, R.string.main_shudu_week_dialog_month_title,
                        item.header
                    )
                }

                override fun convert(helper: BaseRcViewHolder, item: Item) {
                    val week = item.t
                    // A week value of 1 shows weeks[0]. A value of 0, or one above the array
                    // length, throws an index exception.
                    helper.setText(R.id.tv_week, this@ShuduWeekCalendarDialog.weeks[week.week - 1])
                    helper.setText(R.id.tv_time, week.getDialogTime())
                }

            }
            // The position counts header rows too. A header's t is null, so tapping a month title
            // returns early without calling the listener or dismissing.
            adapter.setOnItemClickListener { _, _, position ->
                val createDate = adapter.getItem(position)?.t?.createDate
                    ?: return@setOnItemClickListener
                listener.onDateSelect(createDate)
                // Dismisses only after the callback has received the date.
                dismiss()
            }
            recycle.adapter = adapter
            views.add(recycle)
        }
        return views
    }
}
