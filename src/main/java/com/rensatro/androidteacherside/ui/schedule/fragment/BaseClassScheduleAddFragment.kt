/*
 * Shared base for the schedule-add fragments. It reads and writes the course being edited through
 * the host BaseClassScheduleActivity. It also drives an hour-and-minute picker whose choice goes
 * to both the time view and that course. Two time thresholds and an enable flag arrive in the
 * arguments built by getBundle and are read lazily on first use.
 */
package com.rensatro.androidteacherside.ui.schedule.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.ui.schedule.BaseClassScheduleActivity
import com.rensatro.wd.library.ui.base.BaseFragment
import com.rensatro.wd.library.util.bindView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

abstract class BaseClassScheduleAddFragment : BaseFragment() {
    protected val name by bindView<TextView>(R.id.name)
    protected val time by bindView<TextView>(R.id.time)

    /**
     * 当前是否是编辑发布
     */
    var edit: Boolean = false
    /**
     * Built on first access, which needs an attached context because of the non-null assertions.
     * Choosing a time formats it as HH:mm, so 9:05 becomes 09:05.
     */
    protected val timePicker by lazy {
        TimePickerBuilder(context) { date, v ->
            val format = SimpleDateFormat("HH:mm", Locale.CHINA)
            val hourMinute = format.format(date)
            time.text = hourMinute
            courseItem?.time = hourMinute
        }.run {
            // Only the hour and minute wheels are shown.
            setType(booleanArrayOf(false, false, false, true, true, false))
            setSubmitColor(ContextCompat.getColor(context!!, R.color.theme_col))
            setCancelColor(ContextCompat.getColor(context!!, R.color.theme_col))
            build()
        }
    }

    /**
     * Read fresh from the host on every access. It is null when the host is not a
     * BaseClassScheduleActivity, which turns writes through it into no-ops.
     */
    protected val courseItem: CourseDetailBean?
        get() = when (activity) {
            is BaseClassScheduleActivity -> (activity as BaseClassScheduleActivity).getClassSchedule()
            else -> null
        }

    protected fun setClassSchedule(bean: CourseDetailBean) {
        when (activity) {
            is BaseClassScheduleActivity -> (activity as BaseClassScheduleActivity).setClassSchedule(bean)
        }
    }

    protected fun showNameView() {
        when (activity) {
            is BaseClassScheduleActivity -> (activity as BaseClassScheduleActivity).showNameView()
        }
    }

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    /**
     * Moves now to the last millisecond of today, so only dates from tomorrow onward count as
     * after. An empty or unparsable date makes parse throw.
     */
    private fun isAfter(date: String = courseItem?.date ?: ""): Boolean {
        val now = Calendar.getInstance()
        now.set(Calendar.HOUR_OF_DAY, 23)
        now.set(Calendar.MINUTE, 59)
        now.set(Calendar.SECOND, 59)
        now.set(Calendar.MILLISECOND, 999)
        val date1 = dateFormat.parse(date)
        return date1.after(now.time)
    }

    /**
     * The defaults apply only when there are no arguments at all; a bundle without the key yields
     * 0.0.
     */
    private val firstDetermineTime by lazy { arguments?.getDouble("firstDetermineTime") ?: 12.0 }
    private val secondDetermineTime by lazy { arguments?.getDouble("secondDetermineTime") ?: 17.30 }

    /**时段可选*/
    protected val canEnable by lazy { arguments?.getBoolean("canEnable") ?: true }

    private fun isNow(date: String = courseItem?.date ?: ""): Boolean {
        return date == dateFormat.format(Date())
    }

    private fun isTimeBefore(time: String): Boolean {
        val format = SimpleDateFormat("HH.mm", Locale.getDefault())
        val nowTime = format.format(Date())
        val nowHourMinute = nowTime.toDouble()
        // Times are compared as hour.minute decimals: 14:05 becomes 14.05, and the 17.30 default
        // equals 17.3. With now at 13.20 and thresholds 12 and 17.3, a course at 14:00 passes the
        // second branch and returns true, while one at 11:00 returns false.
        val timeDouble = time.replace(":", ".").toDouble()
        return when {
            nowHourMinute < firstDetermineTime -> {
//                当前时间在 firstDetermineTime 之前  所有时段都可以点击
                true
            }
            nowHourMinute < secondDetermineTime && timeDouble > firstDetermineTime -> {
//                当前时间小于 secondDetermineTime , 课程时间是 firstDetermineTime 以后的时段 可以点击
                true
            }
            else -> false
        }
    }

    companion object {
        fun getBundle(firstDetermineTime: Double, secondDetermineTime: Double, canEnable: Boolean = true): Bundle {
            Bundle().apply {
                putDouble("firstDetermineTime", firstDetermineTime)
                putDouble("secondDetermineTime", secondDetermineTime)
                putBoolean("canEnable", canEnable)
                // Returns the filled bundle from getBundle itself, not just from apply.
                return this
            }
        }
    }
}
