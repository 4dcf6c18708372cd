/*
 * Simple variant of the schedule-add form, showing only the course name and time. Listeners are
 * wired once, on first visibility. Each time the fragment becomes visible, the fields and the time
 * picker are refilled from the course held by the host activity, so edits made in the other view
 * show up here. Name and time changes flow back into that shared course, and the detailed button
 * asks the host to switch views.
 */
package com.rensatro.androidteacherside.ui.schedule.fragment

import android.text.TextUtils
import android.view.View
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.schedule.BaseClassScheduleActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleNameActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.setOnTextChangedListener
import java.util.Calendar

class ClassScheduleAddSimpleFragment : BaseClassScheduleAddFragment() {

    private val detailed by bindView<View>(R.id.detailed)

    override val contentLayout = R.layout.fragment_class_schedule_add_simple

    companion object {
        fun getInstance(firstDetermineTime: Double, secondDetermineTime: Double, canEnable: Boolean = true)
                = ClassScheduleAddSimpleFragment().apply { arguments = getBundle(firstDetermineTime, secondDetermineTime, canEnable) }
    }

    override fun onFragmentFirstVisible() {
        initEvent()
        onFragmentVisibleChange(true)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            courseItem?.also { courseItem ->
                name.text = courseItem.courseName
                time.text = courseItem.time
                try {
                    if (!TextUtils.isEmpty(courseItem.time)) {
                        val times = courseItem.time.split(":")
                        Calendar.getInstance().apply {
                            // Only hour and minute matter, since the picker shows just those
                            // wheels, so the date part is fixed. A non-numeric part such as ab:10
                            // throws NumberFormatException, which is logged and leaves the picker
                            // unchanged.
                            this.set(2000, 1, 1, times[0].toInt(), times[1].toInt(), 1)
                            timePicker.setDate(this)
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun initEvent() {
        // The picked name is written into the view, which fires the text listener below and so
        // also updates the course.
        name.setOnClickListener { ClassScheduleNameActivity.start(activity!!, "") { name.text = it } }
        name.setOnTextChangedListener { s, _, _, _ -> courseItem?.courseName = s.toString() }
        time.setOnClickListener { timePicker.show() }
        detailed.setOnClickListener { showDetailedView() }
    }

    private fun showDetailedView() {
        when (activity) {
            is BaseClassScheduleActivity -> (activity as BaseClassScheduleActivity).showDetailedView()
        }
    }
}
