/*
 * Shows a teacher's timetable one week at a time, as seven day pages in a pager with a tab strip
 * of dates and weekday labels. The shown week is an offset from the current week held in
 * whichWeek, and the previous and next buttons move it before calling getData. getData builds the
 * seven dates for that offset with curWeek and caches them as a CourseWeekBean per offset in
 * dataList. refreshCoursePage then refills the fragmentList the pager adapter reads and redraws
 * the tabs, selecting today's tab once on the first build.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.model.CourseWeekBean
import com.rensatro.androidteacherside.ui.integral.dialog.IntegralDialog
import com.rensatro.androidteacherside.ui.schedule.fragment.ClassSchedulePageFragment
import com.rensatro.androidteacherside.ui.schedule.presenter.ClassSchedulePresenter
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ClassScheduleActivity(override val contentLayout: Int = R.layout.activity_class_schedule) :
    MvpActivity<ClassSchedulePresenter>(), ClassScheduleView, View.OnClickListener {

    /**
     * Week offset from the current week: 0 is this week, negative is earlier and positive is
     * later, with no bounds.
     */
    private var whichWeek = 0
    private val previous by bindView<View>(R.id.ib_previous_schedule_act)
    private val next by bindView<View>(R.id.ib_next_schedule_act)
    private val weekTab by bindView<TabLayout>(R.id.tab_schedule)
    private val classScheduleViewPager by bindView<ViewPager>(R.id.vp_schedule)
    /**
     * Day fragments keyed by page index 0 to 6; the adapter is built on this same instance, so
     * refreshing refills it in place.
     */
    private val fragmentList = SparseArray<Fragment>()
    /**
     * Lets today's tab be auto-selected only once, on the first build where a day matches.
     */
    private var mFirst = true

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ClassScheduleActivity::class.java))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.class_schedule_title)
        // Once tied to the pager, the tab strip rebuilds its tabs whenever the adapter changes or
        // notifies, which is why initTabs must re-apply the custom tab views after each refresh.
        weekTab.setupWithViewPager(classScheduleViewPager)
        classScheduleViewPager.adapter = BaseFragmentPagerAdapterV4(this, fragmentList)
        // Larger than the seven day pages, so every day fragment of a week stays alive.
        classScheduleViewPager.offscreenPageLimit = 10
        previous.setOnClickListener(this)
        next.setOnClickListener(this)
        getData()
        IntegralDialog.show(this, "3")
    }

    private val dataList = SparseArray<CourseWeekBean>()

    /**
     * Reuses the cached week for the current offset when present; otherwise it builds the week
     * once and caches it, so going back and forth does not recompute dates.
     */
    private fun getData() {
        dataList[whichWeek]?.let {
            refreshCoursePage(it)
        } ?: run {
            // Each date is passed with its 1-based position in the week, Monday being 1.
            val dayBeans = curWeek(whichWeek).mapIndexed { i, s -> CourseDayBean.getInstance(s, i + 1) }
            val bean = CourseWeekBean(dayBeans)
            dataList.put(whichWeek, bean)
            refreshCoursePage(bean)
        }
    }

    private fun curWeek(week: Int): List<String> {
        val list = ArrayList<String>()
        val instance = Calendar.getInstance()
        instance.add(Calendar.DATE, week * 7)//真实周数*7
        // Walks back to that week's Monday; on a Sunday this steps back six days. Example: on a
        // Wednesday with week 1 the date moves ahead to next Wednesday, steps back two days, then
        // yields Monday to Sunday as yyyy/MM/dd strings.
        while (instance.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            instance.add(Calendar.DATE, -1)
        }
        val mFormatter = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        repeat(7) {
            list.add(mFormatter.format(instance.time))
            instance.add(Calendar.DATE, 1)
        }
        return list
    }

    private fun refreshCoursePage(courseWeek: CourseWeekBean) {
        fragmentList.clear()
        courseWeek.list.forEachIndexed { i, bean ->
            fragmentList.put(i, ClassSchedulePageFragment.getInstance(bean))
        }
        // The adapter reads fragmentList directly, so a notify is enough; this leaves plain tabs
        // that initTabs then dresses.
        classScheduleViewPager.adapter?.notifyDataSetChanged()
        initTabs(courseWeek.list)
    }

    private fun initTabs(courseRespBeans: List<CourseDayBean>) {
        val size = courseRespBeans.size
        val instance: Calendar = Calendar.getInstance()
        for (i in 0 until size) {
            weekTab.getTabAt(i)?.setCustomView(R.layout.item_tab_class_schedule)?.let {
                it.customView?.let { view ->
                    val date = view.findViewById<TextView>(R.id.tv_date)
                    val text = changeData(courseRespBeans[i].date)
                    date.text = text
                    val week = view.findViewById<TextView>(R.id.tv_weekday)
                    week.text = changeWeek(courseRespBeans[i].week)
                    // Compares today's day of month with the tab text, for example 5 against "5";
                    // only the day is checked, so this relies on the first build being the current
                    // week.
                    if (mFirst && instance[Calendar.DAY_OF_MONTH].toString() == text) {
                        mFirst = false
                        it.select()
                    }
                }
            }
        }
    }

    private fun changeData(data: String): String {
        val split = data.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Keeps only the day part of yyyy/MM/dd and drops a leading zero, so a date ending in /05
        // gives "5" and one ending in /10 stays "10".
        return if (split[2].startsWith("0")) split[2].replace("0", "") else split[2]
    }

    /**
     * Maps 1 to 7 onto Chinese weekday characters for the tab label, with 7 as Sunday; any other
     * value is shown as given.
     */
    private fun changeWeek(week: String): String =
        when (week) {
            "1" -> "一"
            "2" -> "二"
            "3" -> "三"
            "4" -> "四"
            "5" -> "五"
            "6" -> "六"
            "7" -> "日"
            else -> week
        }

    override fun onClick(v: View) {
        if (v == previous) {
            whichWeek--
        } else if (v == next) {
            whichWeek++
        }
        // A click on any other view leaves the offset unchanged but still reloads the current
        // week.
        getData()
    }
}
