/*
 * Binds one calendar cell per day in a RecyclerView grid, where null entries are blank padding
 * cells. Callers load data with setData, which stores the vip mode before replacing the list, and
 * mark the chosen day with setChoosePosition, which redraws every cell. In convert, vip 0 shows a
 * signState circle on days up to today. Any other vip lets legalHolidays choose between a flag
 * circle for past working days, a holiday overlay for holidays before today, or neither. The
 * selected day gets the highlighted background.
 */
package com.rensatro.androidteacherside.ui.attendance.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.AttendanceDetailBean
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.Handler_Time
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AttendanceDetailCalendarAdapter : BaseRcQuickAdapter<AttendanceDetailBean.DateData?>(R.layout.recycle_item_attendance_detail_calendar) {

    /**
     * Zero selects the signState display; any other value selects the legalHolidays and flag
     * display.
     */
    private var vip: Int = 0
    /**
     * Selected day of the month as text, blank when nothing is selected; it is compared with
     * item.date as integers during binding.
     */
    private var day: String = ""

    /**
     * A full refresh is used because both the previously selected cell and the new one must
     * redraw.
     */
    fun setChoosePosition(day: String) {
        this.day = day
        notifyDataSetChanged()
    }

    /**
     * vip is set before setNewData so that the rebind triggered by the new list already uses the
     * new mode.
     */
    fun setData(vip: Int, data: List<AttendanceDetailBean.DateData?>) {
        this.vip = vip
        setNewData(data)
    }

    override fun convert(helper: BaseRcViewHolder, item: AttendanceDetailBean.DateData?) {
        val holidayView = helper.getView<View>(R.id.holiday_text)
        val textLayout = helper.getView<View>(R.id.text_layout)
        val dayText = helper.getView<TextView>(R.id.day_text)
        val statusImg = helper.getView<ImageView>(R.id.status_img)
        if (item != null) {
            //月中日期
            dayText.text = item.date
            //日期颜色
            dayText.setTextColor(getTextColor(item.legalHolidays))
            if (vip == 0) {
                holidayView.visibility = View.GONE
                // The yyyy-MM-dd pattern parses to midnight of that day in the default time zone.
                // For today's cell at 09:30 the difference is negative, so today counts as past
                // and gets its circle, while tomorrow's is positive and stays hidden.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date1 = Calendar.getInstance().time
                try {
                    val date2 = sdf.parse(item.dateStr)
                    val time = date2.time - date1.time
                    if (time < 0) {
                        statusImg.visibility = View.VISIBLE
                        // Only signState 0 and 1 set an image here.
                        when (item.signState) {
                            0 -> statusImg.setImageResource(R.drawable.attendance_holiday_circle)
                            1 -> statusImg.setImageResource(R.drawable.attendance_normal_circle)
                        }
                    } else {
                        statusImg.visibility = View.GONE
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            } else {
                //状态标志
                when (item.legalHolidays) {
                    0 -> {
                        holidayView.visibility = View.GONE
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val date1 = Calendar.getInstance().time
                        try {
                            val date2 = sdf.parse(item.dateStr)
                            val time = date2.time - date1.time
                            if (time < 0) {
                                statusImg.visibility = View.VISIBLE
                                // The circle comes from the flag code through getFlag.
                                statusImg.setImageResource(getFlag(item.flag))
                            } else {
                                statusImg.visibility = View.GONE
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                    }
                    // On a legal holiday no status circle is shown. The overlay appears only when
                    // the item's year, month and day fall strictly before today.
                    1 -> {
                        //法定节假日隐藏当天之后的日期
                        val today = Handler_Time.getInstance()
                        // If dateStr cannot be parsed, the item is treated as today. Year and
                        // month then match, so the day comparison decides.
                        val itemDate = Handler_Time.getInstance(item.dateStr) ?: today
                        if (itemDate.year < today.year) {
                            holidayView.visibility = View.VISIBLE
                        } else if (itemDate.year == today.year) {
                            if (itemDate.month < today.month) {
                                holidayView.visibility = View.VISIBLE
                            } else if (itemDate.month == today.month) {

                                // The item's day of month comes from item.date, not itemDate. With
                                // today being the 15th, item "14" shows the overlay, while "15" or
                                // later hides it.
                                holidayView.visibility = if (item.date.toInt() >= Handler_Time.getInstance().day)
                                    View.GONE
                                else
                                    View.VISIBLE
                            } else {
                                holidayView.visibility = View.GONE
                            }
                        } else {
                            holidayView.visibility = View.GONE
                        }
                        statusImg.visibility = View.GONE
                    }
                    else -> {
                        // Any legalHolidays value other than 0 or 1 hides both the overlay and the
                        // circle.
                        holidayView.visibility = View.GONE
                        statusImg.visibility = View.GONE
                    }
                }
            }
            // Both sides are parsed as integers, so "05" matches "5". Non-numeric text throws
            // NumberFormatException.
            if (day.isNotBlank() && day.toInt() == item.date.toInt())
                textLayout.setBackgroundResource(R.drawable.attendance_click_circle)
            else
                textLayout.setBackgroundResource(R.drawable.attendance_notclick_circle)
        } else {
            // INVISIBLE rather than GONE keeps the empty cell the same size as filled ones. The
            // background is reset to the unselected circle.
            dayText.text = ""
            // An empty cell is reset to the unselected background so that a recycled, previously
            // selected view does not keep its highlight.
            textLayout.setBackgroundResource(R.drawable.attendance_notclick_circle)
            statusImg.visibility = View.INVISIBLE
            holidayView.visibility = View.INVISIBLE
        }
    }

    /**
     * 获取字体颜色 根据法定节假日
     */
    private fun getTextColor(legalHolidays: Int): Int {
        // A working day (0) uses the normal content color; any other value is drawn in the hint
        // color.
        return if (legalHolidays == 0)
            ContextCompat.getColor(mContext, R.color.content_col)
        else
            ContextCompat.getColor(mContext, R.color.hint_col)
    }

    /**
     * Returns the drawable id that the non-vip branch shows for past working days.
     */
    private fun getFlag(flag: Int): Int {
        return when (flag) {
        //1:正常,2：请假,0：异常,其他：假期
            0 -> R.drawable.attendance_abnormal_circle
            1 -> R.drawable.attendance_normal_circle
            2 -> R.drawable.attendance_leave_circle
            else -> R.drawable.attendance_holiday_circle
        }
    }

}
