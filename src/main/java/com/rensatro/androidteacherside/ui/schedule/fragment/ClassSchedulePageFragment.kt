/*
 * Shows one day's courses as a swipeable list, with a date and weekday header, for a CourseDayBean
 * passed in through the fragment arguments. The list is drawn from the bean's own courses on first
 * view; when that list is empty, loadData asks the presenter for the day, and
 * getOnDayCourseSuccess stores the result and refreshes the adapter. Tapping a row opens the edit
 * screen, and tapping the footer or the empty view opens the add screen. Swiping a row reveals a
 * delete button that calls the presenter after confirmation, which reports back through
 * deleteCourseSuccess. Any OK result from those screens reloads the day.
 */
package com.rensatro.androidteacherside.ui.schedule.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleAddActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleEditActivity
import com.rensatro.androidteacherside.ui.schedule.presenter.ClassSchedulePresenter
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.widget.CommonEmptyView
import com.rensatro.wd.library.widget.SwipeItemLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ClassSchedulePageFragment : MvpFragment<ClassSchedulePresenter>(), ClassScheduleView,
    View.OnClickListener {
    companion object {
        /**
         * The bean is stored under the "data" key, which the lazy bean property reads back.
         */
        fun getInstance(bean: CourseDayBean): ClassSchedulePageFragment {
            return ClassSchedulePageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("data", bean)
                }
            }
        }
    }

    override val contentLayout: Int = R.layout.fragment_class_schedule_pager
    override fun isNeedReload(): Boolean = true
    private val time: TextView by bindView(R.id.tv_time_schedule)
    private val recycle: RecyclerView by bindView(
        R.id.recycler_schedule)
    /**
     * The non-null assertion means the fragment must be built through getInstance or given an
     * equivalent "data" argument.
     */
    private val bean: CourseDayBean by lazy {
        arguments!!.getSerializable("data") as CourseDayBean
    }
    private lateinit var adapter: BaseRcQuickAdapter<CourseDetailBean>
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    /**
     * The two thresholds hold an hour.minute time as a Double, so 17:30 is 17.30. They are handed
     * to the add and edit screens and replaced by server values in getOnDayCourseSuccess.
     */
    private var firstDetermineTime: Double = 12.00
    private var secondDetermineTime: Double = 17.30
    override fun onFragmentFirstVisible() {
        // The first two slashes of the "yyyy/MM/dd" date become 年 and 月, and 日 is appended, giving
        // "yyyy年MM月dd日" followed by a full-width space and the weekday name.
        time.text = "${bean.date.replaceFirst("/","年").replaceFirst("/", "月")}日　${changeWeek(bean.week)}"
        recycle.layoutManager = LinearLayoutManager(context)
        recycle.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
        // The fragment is captured here because inside the anonymous adapter and listener objects,
        // `this` no longer means the fragment.
        val fragment = this
        adapter = object : BaseRcQuickAdapter<CourseDetailBean>(
            R.layout.recycle_item_course_schedule,
            bean.list.toMutableList()) {
            override fun convert(helper: BaseRcViewHolder, item: CourseDetailBean) {
                val swipeLayout = helper.getView<SwipeItemLayout>(R.id.delete_view)
                // A status of 1 gets the theme colour, and every other status gets the content
                // colour.
                helper.setTextColor(R.id.name, ContextCompat.getColor(context,if(item.status==1)R.color.theme_col else R.color.content_col))
                helper.setText(R.id.name, item.courseName)
                helper.setText(R.id.time, item.time)
                // The content row is toggled with setGone, depending on whether the course has a
                // non-blank theme.
                if (item.theme.isNullOrBlank()) {
                    helper.setGone(R.id.ll_content_layout, false)
                } else {
                    helper.setGone(R.id.ll_content_layout, true)
                    helper.setText(R.id.content,
                        R.string.class_schedule_page_item_content,
                        item.theme!!)
                }
                swipeLayout.isEnable = true
                helper.getView<View>(R.id.main).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Passes the course id, both thresholds, the day, whether a theme exists,
                        // and a fixed true flag.
                        ClassScheduleEditActivity.start(fragment,
                            item.id,
                            firstDetermineTime,
                            secondDetermineTime,
                            bean.date,
                            !(item.theme.isNullOrBlank()),
                            true)
                    }
                })
                helper.getView<View>(R.id.del).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CommonDialog.show(mContext,"确定删除？"){
                            if(it){
                                // adapterPosition is read when the dialog is confirmed, so it
                                // reflects the row's current index, and that index is echoed back
                                // to deleteCourseSuccess.
                                presenter.deleteCourses(item.id,helper.adapterPosition)
                            }
                        }
                    }
                })
            }
        }
        recycle.adapter = adapter
        val emptyView = CommonEmptyView(context, emptyRes = R.mipmap.class_schedule_page_add)
        emptyView.setEmptyText("添加新的一条课程")
        // The empty view and the footer image share onClick, so either one opens the add screen.
        emptyView.setOnClickListener(this)
        adapter.emptyView = emptyView
        val addView = ImageView(context)
        addView.setImageResource(R.mipmap.class_schedule_page_add)
        val padding = context.dp2px(32.0f)
        addView.setPadding(0, padding, 0, padding)
        addView.setOnClickListener(this)
        adapter.addFooterView(addView)
    }


    override fun loadData() {
        // A day that already carries courses is not refetched, and a successful fetch fills
        // bean.list, so later loads skip it.
        if (bean.list.isEmpty()) {
            presenter.getOnDayCourse(bean.date)
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        // Open swipe rows are closed when the page is hidden, so a delete button is not left
        // exposed.
        if (!isVisible) {
            SwipeItemLayout.closeAllItems(recycle)
        }
    }

    private fun changeWeek(week: String): String {
        // "1" through "7" map to Monday through Sunday, and any other value is returned unchanged.
        return when (week) {
            "1" -> "星期一"
            "2" -> "星期二"
            "3" -> "星期三"
            "4" -> "星期四"
            "5" -> "星期五"
            "6" -> "星期六"
            "7" -> "星期日"
            else -> week
        }
    }

    private fun isTimeBefore(time: String): Boolean {
        val nowSampleTime =
            SimpleDateFormat("HH.mm", Locale.getDefault()).format(Date()).toDouble()
        val sampleTime = time.replace(":", ".").toDouble()
        return nowSampleTime < this.firstDetermineTime || (nowSampleTime < secondDetermineTime && sampleTime > this.firstDetermineTime)
    }
    private fun isAfter(date:String = bean.date):Boolean{
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        val sampleDate = dateFormat.parse(date)
        return sampleDate.after(calendar.time)
    }
    private fun isNow(date:String = bean.date):Boolean{
        return date == dateFormat.format(Date())


    }

    override fun onClick(v: View?) {
        ClassScheduleAddActivity.start(this,firstDetermineTime,secondDetermineTime,bean.date)
    }

    override fun getOnDayCourseSuccess(data: CourseDayBean?) {
        // A null result is ignored. Threshold strings such as "12:00" become 12.0 by swapping the
        // colon for a dot, and text that is not numeric throws NumberFormatException.
        data?.apply {
            this@ClassSchedulePageFragment.firstDetermineTime = data.firstDetermineTime.replace(":", ".").toDouble()
            this@ClassSchedulePageFragment.secondDetermineTime = data.secondDetermineTime.replace(":", ".").toDouble()
            // bean.list is updated so that loadData treats the day as loaded.
            bean.list = list
            adapter.setNewData(list)
        }
    }

    override fun deleteCourseSuccess(position: Int) {
       val itemCount =  adapter.itemCount
        // Positions that are negative or not below the adapter's itemCount are ignored, so a stale
        // index does not reach remove.
        if(position>=0&&itemCount>position){
           adapter.remove(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      // The request code is not checked, so any OK result from an activity this fragment started
      // refetches the whole day.
      if(resultCode== Activity.RESULT_OK){
          presenter.getOnDayCourse(bean.date)
      }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
