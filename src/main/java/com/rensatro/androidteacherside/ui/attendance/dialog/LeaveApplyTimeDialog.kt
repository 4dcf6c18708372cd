/*
 * Shows a picker dialog at the bottom of the screen with year, month, day and AM/PM wheels, limits
 * it to a date range, and reports the chosen values through a callback. The companion show() sets
 * the selected, start and end dates and the listener before the fragment is shown. onViewCreated
 * then uses setRangDate to turn the range into year, month and day bounds with one-based months,
 * and uses setSolar to build the wheels. The year and month listeners rebuild the month and day
 * adapters when a wheel settles, and setReDay trims the day list to the month's length and the
 * range bounds. On finish, onClick maps each wheel index back to a value using the same bounds.
 */
package com.rensatro.androidteacherside.ui.attendance.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.util.bindView
import java.util.Calendar

/**
 * The dialog is its own click listener, so the cancel and finish views share onClick; any click
 * closes it, but only finish reports a date.
 */
class LeaveApplyTimeDialog : DialogFragment(), View.OnClickListener {
    private val cancel by bindView<View>(R.id.iv_cancel)
    private val finish by bindView<View>(R.id.tv_finish)
    private val wv_year by bindView<WheelView>(R.id.year)
    private val wv_month by bindView<WheelView>(R.id.month)
    private val wv_day by bindView<WheelView>(R.id.day)
    private val wv_time by bindView<WheelView>(R.id.time)
    /**
     * Range bounds with one-based months, starting as 1900-01-01 to 2100-12-31 until setRangDate
     * replaces them; the adapters are built from them and onClick reads startYear, startMonth and
     * startDay to turn wheel indices back into values.
     */
    private var startYear = 1900
    private var endYear = 2100
    private var startMonth = 1
    private var endMonth = 12
    private var startDay = 1//开始的日期
    private var endDay = 31//结束日期
    /**
     * The year the year wheel currently shows; setSolar sets it from the selected date and the
     * year listener updates it. The month listener and onClick read it to decide which bounds
     * apply, and it stays zero until setSolar runs.
     */
    private var currentYear = 0
    private var listener: OnTimeSelectChangeListener? = null

    /**
     * These dates are set only by show(); reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedDate: Calendar
    private lateinit var startDate: Calendar
    private lateinit var endDate: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the back key close the dialog without reporting anything.
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window slides in with BottomDialogAnimation, is pinned to the bottom edge and is
        // made full width with no decor padding, so the wheels span the screen.
        val window = dialog?.window
        window?.run {
            attributes.windowAnimations = R.style.BottomDialogAnimation
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        return inflater.inflate(R.layout.dialog_leave_aapply_time_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restored by the system rather than made by show(), the dialog has neither its dates nor
        // its callback, so it closes.
        if (listener == null) return dismiss()
        cancel.setOnClickListener(this)
        finish.setOnClickListener(this)

        wv_year.setLabel("年")
        wv_month.setLabel("月")
        wv_day.setLabel("日")
        wv_time.setLabel("")

        // The bounds must be set before setSolar, because it builds every adapter from them.
        setRangDate(startDate, endDate)

        // Calendar.MONTH is zero-based, and setSolar adds one wherever it compares with the
        // one-based bounds; AM_PM is 0 for AM and 1 for PM, the same order as AmWheelAdapter.
        val year = selectedDate.get(Calendar.YEAR)
        val month = selectedDate.get(Calendar.MONTH)
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        val am = selectedDate.get(Calendar.AM_PM)
        setSolar(year, month, day, am)// 公历

    }


    /**
     * Copies the Calendars into the six bound fields and makes months one-based. A lone bound is
     * kept only if it lies strictly beyond the other, default bound, compared year first, then
     * month, then day; otherwise the defaults stay. When both dates are given they are taken as
     * they are. onViewCreated always passes two non-null dates, so from there the last branch is
     * the one that runs.
     */
    private fun setRangDate(startDate: Calendar?, endDate: Calendar?) {//设置范围
        when {
            // Example: an end date of 2020-03-15 is later than 1900-01-01, so endYear becomes
            // 2020, endMonth 3 and endDay 15.
            startDate == null && endDate != null -> {//只设置上限，没有startYear
                val year = endDate.get(Calendar.YEAR)
                val month = endDate.get(Calendar.MONTH) + 1
                val day = endDate.get(Calendar.DAY_OF_MONTH)
                if (year > startYear) {
                    this.endYear = year
                    this.endMonth = month
                    this.endDay = day
                } else if (year == startYear) {
                    if (month > startMonth) {
                        this.endYear = year
                        this.endMonth = month
                        this.endDay = day
                    } else if (month == startMonth) {
                        if (day > startDay) {
                            this.endYear = year
                            this.endMonth = month
                            this.endDay = day
                        }
                    }
                }
            }
            startDate != null && endDate == null -> {//设置下限，默认上限为2100年
                //控制在一定范围内
                val year = startDate.get(Calendar.YEAR)
                val month = startDate.get(Calendar.MONTH) + 1
                val day = startDate.get(Calendar.DAY_OF_MONTH)
                if (year < endYear) {
                    this.startYear = year
                    this.startMonth = month
                    this.startDay = day
                } else if (year == endYear) {
                    if (month < endMonth) {
                        this.startYear = year
                        this.startMonth = month
                        this.startDay = day
                    } else if (month == endMonth) {
                        if (day < endDay) {
                            this.startYear = year
                            this.startMonth = month
                            this.startDay = day
                        }
                    }
                }
            }
            startDate != null && endDate != null -> {//如果上下限都设置了
                //确定最大范围
                this.startYear = startDate.get(Calendar.YEAR)
                this.endYear = endDate.get(Calendar.YEAR)
                this.startMonth = startDate.get(Calendar.MONTH) + 1
                this.endMonth = endDate.get(Calendar.MONTH) + 1
                this.startDay = startDate.get(Calendar.DAY_OF_MONTH)
                this.endDay = endDate.get(Calendar.DAY_OF_MONTH)
            }
        }
    }

    /**
     * 设置二次联动
     *
     * @param year
     * @param month
     * @param day
     */
    private fun setSolar(year: Int, month: Int, day: Int, am: Int) {
        // Months with 31 days and months with 30, as strings matched against the one-based month's
        // toString(); February is handled by the else branches with the leap-year test.
        val list_big = listOf("1", "3", "5", "7", "8", "10", "12")
        val list_little = listOf("4", "6", "9", "11")

        currentYear = year//把当前的year选中值存下来

        //当前年
        wv_year.adapter = NumericWheelAdapter(startYear, endYear)// 设置年
        // The index is the offset from startYear; for a range starting in 2020, a selected 2022
        // gives item 2.
        wv_year.currentItem = year - startYear
        wv_year.setGravity(Gravity.CENTER)

        //当前月
        if (startYear == endYear) {//开始年等于终止年
            wv_month.adapter = NumericWheelAdapter(startMonth, endMonth)
            // month is zero-based, so the item is the one-based month minus startMonth; with
            // startMonth 3 and May (month 4) that is 4+1-3 = 2, the third entry.
            wv_month.currentItem = month + 1 - startMonth
        } else if (year == startYear) {
            //重新设置月份
            wv_month.adapter = NumericWheelAdapter(startMonth, 12)
            wv_month.currentItem = month + 1 - startMonth
        } else if (year == endYear) {
            wv_month.adapter = NumericWheelAdapter(1, endMonth)
            // This list starts at 1, so the zero-based month is already the index.
            wv_month.currentItem = month
        } else {
            wv_month.adapter = NumericWheelAdapter(1, 12)
            wv_month.currentItem = month
        }

        //当前日
        if (startYear == endYear && startMonth == endMonth) {
            when {
                list_big.contains((month + 1).toString()) -> {
                    if (endDay > 31)
                        // The cap is written to the endDay field itself, so later setReDay calls
                        // receive the capped value.
                        endDay = 31
                    wv_day.adapter = NumericWheelAdapter(startDay, endDay)
                }
                list_little.contains((month + 1).toString()) -> {
                    if (endDay > 30)
                        endDay = 30
                    wv_day.adapter = NumericWheelAdapter(startDay, endDay)
                }
                else -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    if (endDay > 29)
                        endDay = 29
                    wv_day.adapter = NumericWheelAdapter(startDay, endDay)
                } else {
                    if (endDay > 28)
                        endDay = 28
                    wv_day.adapter = NumericWheelAdapter(startDay, endDay)
                }
            }
            // The index counts from startDay: with startDay 10, day 15 is item 5.
            wv_day.currentItem = day - startDay
        } else if (year == startYear && month + 1 == startMonth) {
            //重新设置日
            when {
                list_big.contains((month + 1).toString()) -> wv_day.adapter = NumericWheelAdapter(startDay, 31)
                list_little.contains((month + 1).toString()) -> wv_day.adapter = NumericWheelAdapter(startDay, 30)
                else -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    wv_day.adapter = NumericWheelAdapter(startDay, 29)
                } else {
                    wv_day.adapter = NumericWheelAdapter(startDay, 28)
                }
            }
            wv_day.currentItem = day - startDay
        } else if (year == endYear && month + 1 == endMonth) {
            when {
                list_big.contains((month + 1).toString()) -> {
                    if (endDay > 31)
                        endDay = 31
                    wv_day.adapter = NumericWheelAdapter(1, endDay)
                }
                list_little.contains((month + 1).toString()) -> {
                    if (endDay > 30)
                        endDay = 30
                    wv_day.adapter = NumericWheelAdapter(1, endDay)
                }
                else -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    if (endDay > 29)
                        endDay = 29
                    wv_day.adapter = NumericWheelAdapter(1, endDay)
                } else {
                    if (endDay > 28)
                        endDay = 28
                    wv_day.adapter = NumericWheelAdapter(1, endDay)
                }
            }
            wv_day.currentItem = day - 1
        } else {
            //重新设置日
            when {
                list_big.contains((month + 1).toString()) -> wv_day.adapter = NumericWheelAdapter(1, 31)
                list_little.contains((month + 1).toString()) -> wv_day.adapter = NumericWheelAdapter(1, 30)
                else -> if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    wv_day.adapter = NumericWheelAdapter(1, 29)
                } else {
                    wv_day.adapter = NumericWheelAdapter(1, 28)
                }
            }
            wv_day.currentItem = day - 1
        }

        //上午/下午
        wv_time.adapter = AmWheelAdapter()
        // The Calendar.AM_PM value is used directly as the index: 0 selects the morning label and
        // 1 the afternoon one.
        wv_time.currentItem = am


        // 添加"年"監聽
        wv_year.setOnItemSelectedListener(object : OnItemSelectedListener {
            // Rebuilds the month list for the new year and then the days. The month index is kept
            // across the adapter swap and moved to the last entry only if it is past the new end.
            // Example: at item 11 (December) in a 1..12 list, moving to an end year with endMonth
            // 6 leaves 6 entries, so the item becomes 5 (June).
            override fun onItemSelected(index: Int) {
                //如果选择开始年
                val year_num = startYear + index

                //存储下当前选择年的选择值
                currentYear = year_num

                // This is read before the adapter is replaced, because the replacement is what may
                // make it out of range.
                var currentMonthItem = wv_month.currentItem// 记录上一次的item
                if (startYear == endYear) {//如果开始年和结束年一样
                    wv_month.adapter = NumericWheelAdapter(startMonth, endMonth)
                    if (currentMonthItem > wv_month.adapter.itemsCount - 1) {
                        currentMonthItem = wv_month.adapter.itemsCount - 1
                        wv_month.currentItem = currentMonthItem
                    }
                    // Turns the index into the one-based month by adding the list's first month.
                    val month_num = currentMonthItem + startMonth
                    if (startMonth == endMonth) {//如果月份也相等
                        setReDay(year_num, month_num, startDay, endDay, list_big, list_little)
                    } else if (month_num == startMonth) {
                        setReDay(year_num, month_num, startDay, 31, list_big, list_little)
                    } else if (month_num == endMonth) {
                        setReDay(year_num, month_num, 1, endDay, list_big, list_little)
                    } else {
                        setReDay(year_num, month_num, 1, 31, list_big, list_little)
                    }

                } else if (year_num == startYear) {
                    //重新设置月份
                    wv_month.adapter = NumericWheelAdapter(startMonth, 12)
                    if (currentMonthItem > wv_month.adapter.itemsCount - 1) {
                        currentMonthItem = wv_month.adapter.itemsCount - 1
                        wv_month.currentItem = currentMonthItem
                    }
                    if (currentMonthItem + startMonth == startMonth) {
                        val month_num = currentMonthItem + startMonth
                        setReDay(year_num, month_num, startDay, 31, list_big, list_little)
                    } else {
                        val month_num = currentMonthItem + startMonth
                        setReDay(year_num, month_num, 1, 31, list_big, list_little)
                    }

                } else if (year_num == endYear) {
                    wv_month.adapter = NumericWheelAdapter(1, endMonth)
                    if (currentMonthItem > wv_month.adapter.itemsCount - 1) {
                        currentMonthItem = wv_month.adapter.itemsCount - 1
                        wv_month.currentItem = currentMonthItem
                    }
                    // In the end year the list starts at 1, so index + 1 is the month.
                    if (currentMonthItem + 1 == endMonth) {
                        val month_num = currentMonthItem + 1
                        setReDay(year_num, month_num, 1, endDay, list_big, list_little)
                    } else {
                        val month_num = currentMonthItem + 1
                        setReDay(year_num, month_num, 1, 31, list_big, list_little)
                    }
                } else {
                    // A middle year always has 12 entries, so any kept index stays valid without
                    // clamping.
                    wv_month.adapter = NumericWheelAdapter(1, 12)
                    val month_num = wv_month.currentItem + 1
                    setReDay(year_num, month_num, 1, 31, list_big, list_little)
                }

            }
        })
        // 添加"月"監聽
        wv_month.setOnItemSelectedListener(object : OnItemSelectedListener {
            // Turns the index into a one-based month by adding the first month of the current
            // list. startDay applies only to the start month of the start year and endDay only to
            // the end month of the end year. The year comes from currentYear, not from the year
            // wheel.
            override fun onItemSelected(index: Int) {
                //拿到选择月
                val month_num = index + 1
                //分同年和不同年
                if (startYear == endYear) {//年相同

                    //判断大小月及是否闰年,用来确定"日"的数据
                    val month_num = startMonth + month_num - 1
                    if (startMonth == endMonth) {//月也相同
                        setReDay(currentYear, month_num, startDay, endDay, list_big, list_little)
                    } else if (startMonth == month_num) {
                        setReDay(currentYear, month_num, startDay, 31, list_big, list_little)
                    } else if (endMonth == month_num) {
                        setReDay(currentYear, month_num, 1, endDay, list_big, list_little)
                    } else {
                        setReDay(currentYear, month_num, 1, 31, list_big, list_little)
                    }
                } else if (currentYear == startYear) {//滚动的为开始年

                    val month_num = startMonth + month_num - 1
                    if (month_num == startMonth) {
                        setReDay(currentYear, month_num, startDay, 31, list_big, list_little)
                    } else {
                        setReDay(currentYear, month_num, 1, 31, list_big, list_little)
                    }
                } else if (currentYear == endYear) {
                    //重新设置日
                    if (month_num == endMonth) {
                        // Here the list starts at 1, so currentItem + 1 equals month_num.
                        setReDay(currentYear, wv_month.currentItem + 1, 1, endDay, list_big, list_little)
                    } else {
                        setReDay(currentYear, wv_month.currentItem + 1, 1, 31, list_big, list_little)
                    }
                } else {
                    //重新设置日
                    setReDay(currentYear, month_num, 1, 31, list_big, list_little)
                }
            }
        })
        // 初始化WV
        wv_year.initWheel()
        wv_month.initWheel()
        wv_day.initWheel()
        wv_time.initWheel()
    }

    /**
     * Replaces the day adapter with startDay up to the smaller of endDay and the month's length.
     * It keeps the old day index and moves it to the last entry only when it is past the new end.
     * Example: January 1..31 at item 30, switched to February 2023, leaves 28 entries, so the item
     * becomes 27 (the 28th). The parameters shadow the fields and the cap goes into the local
     * endD, so the endDay field is unchanged.
     */
    private fun setReDay(year_num: Int, monthNum: Int, startDay: Int, endDay: Int, list_big: List<String>, list_little: List<String>) {
        var endD = endDay
        // This is read before the adapter swap so it can be clamped to the new count.
        var currentItem = wv_day.currentItem
        if (list_big.contains(monthNum.toString())) {

            if (endD > 31)
                endD = 31
            wv_day.adapter = NumericWheelAdapter(startDay, endD)
        } else if (list_little.contains(monthNum.toString())) {

            if (endD > 30)
                endD = 30
            wv_day.adapter = NumericWheelAdapter(startDay, endD)
        } else {
            // Uses the same Gregorian leap rule as setSolar.
            if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {

                if (endD > 29)
                    endD = 29
                wv_day.adapter = NumericWheelAdapter(startDay, endD)
            } else {

                if (endD > 28)
                    endD = 28
                wv_day.adapter = NumericWheelAdapter(startDay, endD)
            }
        }
        // A shorter list leaves the current index valid, so only indices past the end are moved.
        if (currentItem > wv_day.adapter.itemsCount - 1) {
            currentItem = wv_day.adapter.itemsCount - 1
            wv_day.currentItem = currentItem
        }
    }

    /**
     * @Event: 初始化wv的一些属性
     */
    private fun WheelView.initWheel() {
        this.setCyclic(false)//不循环滚动
        this.setDividerColor(context.resources.getColor(R.color.divider_col))// 分隔线的颜色
        this.setTextSize(22f) // 设置文字大小
        this.setLineSpacingMultiplier(1.2f)//行间距（是文字高度的倍数）
        this.isCenterLabel(false)//设置文字是否居中，面板较小时可以选择居中
        this.setGravity(Gravity.CENTER)
    }

    /**
     * Turns wheel indices into values. startMonth is added only when currentYear is the start
     * year, because only then does the month list begin there. startDay is added only for the
     * start month of that year. Example: with a start of 2024-03-10 and the wheels on 2024, month
     * item 0 and day item 5, the result is 2024, 3, 15. am is true when the first AM/PM item is
     * chosen.
     */
    override fun onClick(v: View) {
        //最后回传选择值
        if (v == finish) {
            //开始日期，不会出现滚动到月份的第0个
            if (currentYear == startYear) {
                // Item 0 in the start year's list is the start month, whose day list begins at
                // startDay.
                if (wv_month.currentItem + startMonth == startMonth) {
                    listener?.onTimeSelectChanged(wv_year.currentItem + this.startYear, wv_month.currentItem + startMonth, wv_day.currentItem + startDay, wv_time.currentItem == 0)
                } else {
                    listener?.onTimeSelectChanged(wv_year.currentItem + this.startYear, wv_month.currentItem + startMonth, wv_day.currentItem + 1, wv_time.currentItem == 0)
                }
            } else {
                listener?.onTimeSelectChanged(wv_year.currentItem + startYear, wv_month.currentItem + 1, wv_day.currentItem + 1, wv_time.currentItem == 0)
            }
        }
        // This also runs for the cancel view, which closes the dialog without a callback.
        dismiss()
    }

    companion object {
        /**
         * Create the dialog only through this function, which sets the three lateinit dates and
         * the callback; without them onViewCreated closes it. The callback receives a one-based
         * month.
         */
        fun show(manager: FragmentManager, selectedDate: Calendar, startDate: Calendar,
                 endDate: Calendar, body: (year: Int, monthOfYear: Int, dayOfMonth: Int, am: Boolean) -> Unit) {
            // The fields are set on the new instance before show() attaches it, so onViewCreated
            // finds them.
            LeaveApplyTimeDialog().run {
                this.listener = object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(year: Int, month: Int, day: Int, am: Boolean) {
                        body.invoke(year, month, day, am)
                    }
                }
                this.selectedDate = selectedDate
                this.startDate = startDate
                this.endDate = endDate
                show(manager, "tag")
            }
        }

        /**
         * Receives the values onClick computes; am is true when the wheel is on its first, morning
         * entry.
         */
        interface OnTimeSelectChangeListener {
            fun onTimeSelectChanged(year: Int, month: Int, day: Int, am: Boolean)
        }
    }


    /**
     * Fixed two-entry list: index 0 is the morning label and index 1 the afternoon one, the same
     * order as the Calendar.AM_PM values, so setSolar and onClick use indices directly. indexOf
     * returns -1 for any other string.
     */
    private class AmWheelAdapter : WheelAdapter<String> {
        private val data = arrayOf("上午", "下午")
        override fun indexOf(o: String): Int = data.indexOf(o)
        override fun getItemsCount(): Int = data.size
        override fun getItem(index: Int): String = data[index]
    }
}
