/*
 * Shows one student's attendance for a month as a seven-column calendar grid, plus the entries for
 * one selected day as a list. initData reads the student from the launching Intent, builds the
 * month picker, adapters and weekday header, sets the month and day to today, and asks the
 * presenter for the month. The presenter answers through getAttendanceDataSuccess, which pads the
 * grid, switches hints by vip and, on a plain load, requests the selected day's detail;
 * getAttendanceDetailDataSuccess turns that day's record into list items. The text of time and
 * currentDate is the shared state, because every request reads its month or date from those two
 * views.
 */
package com.rensatro.androidteacherside.ui.attendance

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.view.TimePickerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.AttendanceBean
import com.rensatro.androidteacherside.model.AttendanceDetailBean
import com.rensatro.androidteacherside.ui.attendance.adapter.AbnormalItem
import com.rensatro.androidteacherside.ui.attendance.adapter.AttendanceDetailCalendarAdapter
import com.rensatro.androidteacherside.ui.attendance.adapter.AttendanceDetailFlagAdapter
import com.rensatro.androidteacherside.ui.attendance.adapter.IntoItem
import com.rensatro.androidteacherside.ui.attendance.adapter.Item
import com.rensatro.androidteacherside.ui.attendance.adapter.OutItem
import com.rensatro.androidteacherside.ui.attendance.presenter.AttendancePresenter
import com.rensatro.androidteacherside.ui.attendance.view.AttendanceView
import com.rensatro.wd.library.ui.dialog.CommonTimePicker
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.Handler_Time
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements AttendanceView, so the presenter reports results back through the two Success methods
 * below.
 */
@SuppressLint("SetTextI18n")
class AttendanceDetailActivity(override val contentLayout: Int = R.layout.activity_attendance_detail) : MvpActivity<AttendancePresenter>(), AttendanceView {
    private val refresh by bindView<SmartRefreshLayout>(R.id.refreshLayout)
    private val head by bindView<ImageView>(R.id.head_img)
    private val name by bindView<TextView>(R.id.name_text)
    private val time by bindView<TextView>(R.id.time_text)
    private val weekTitle by bindView<LinearLayout>(R.id.ll_weeks)
    private val calendar by bindView<RecyclerView>(R.id.rv_calendar)
    private val attendanceHint by bindView<View>(R.id.attendance_hint_layout)
    private val checkInHint by bindView<View>(R.id.check_in_hint_layout)
    private val historyTitle by bindView<TextView>(R.id.tv_history_title)
    private val currentDate by bindView<TextView>(R.id.current_date_text)
    private val currentWeek by bindView<TextView>(R.id.current_week_text)
    private val attendance by bindView<RecyclerView>(R.id.rv_attendance)
    private val attendanceAdapter by lazy { AttendanceDetailFlagAdapter() }
    private lateinit var pvCustomTime: TimePickerView
    /**
     * Both the month label and the month sent to the presenter go through this pattern, so
     * time.text always has the "yyyy-MM" shape that the calendar click handler builds on.
     */
    private var yyyyMMFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
    private val calendarAdapter by lazy { AttendanceDetailCalendarAdapter() }
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so it needs seven entries starting with Sunday,
     * which Calendar numbers as 1.
     */
    private val weeksArray by lazy { resources.getStringArray(R.array.attendance_weeks) }
    /**
     * Indexed directly by a record's currentFlag in setAttendanceTime, so it needs an entry for
     * every flag value that reaches that method.
     */
    private val statusArray by lazy { resources.getStringArray(R.array.attendance_status) }
    /**
     * Read on first use in initData; the activity must be launched with a "data" extra, as start
     * provides, because the non-null cast throws when the extra is absent.
     */
    private val bean by lazy { intent.getSerializableExtra("data") as AttendanceBean.Item }

    /**
     * Order matters here: the picker must exist before initEvent wires the click that shows it,
     * and getBeanAndSetData must fill time.text before getAttendanceData reads it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.attendance_title)
        head.load(bean.pic, placeholder = R.mipmap.default_avatar, cropCircle = true)
        name.text = bean.studentName
        initDatePicker()
        setAdapter()
        initView()
        initEvent()
        getBeanAndSetData()
        getAttendanceData(false)
    }

    // 月份选择范围：当年 1 月 1 日至 12 月 31 日
    private fun initDatePicker() {
        val startDate = Calendar.getInstance()
        startDate.set(startDate[Calendar.YEAR], Calendar.JANUARY, 1)
        val endDate = Calendar.getInstance()
        endDate.set(endDate[Calendar.YEAR], Calendar.DECEMBER, 31)
        // A picked month reloads with chooseDate true, so the success handler clears the day
        // highlight instead of loading a day; currentDate is not changed, so the detail list keeps
        // the earlier day until a cell is clicked.
        pvCustomTime = CommonTimePicker.build(this, startDate = startDate, endDate = endDate) {
            time.text = yyyyMMFormat.format(it)
            getAttendanceData(true)
        }
    }

    private fun setAdapter() {
        // Seven columns match the weekday header, and the leading nulls added in
        // getAttendanceDataSuccess push day 1 into its weekday column.
        calendar.layoutManager = GridLayoutManager(this, 7)
        calendar.isNestedScrollingEnabled = false
        calendar.adapter = calendarAdapter
        attendance.layoutManager = LinearLayoutManager(this)
        attendance.isNestedScrollingEnabled = false
        attendance.adapter = attendanceAdapter
    }

    private fun initView() {
        // Each label gets width 0 and weight 1, so the seven header cells split the row evenly and
        // line up with the grid columns.
        resources.getStringArray(R.array.attendance_item_weeks).forEach {
            val textView = TextView(this)
            textView.setTextColor(ContextCompat.getColor(this, R.color.content_col))
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(R.dimen.attendance_week_font).toFloat()
            )
            textView.text = it
            textView.gravity = Gravity.CENTER
            weekTitle.addView(textView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
        }
    }

    private fun initEvent() {
        // A pull resets month and day to today and reloads as a plain load; the spinner is stopped
        // in getAttendanceDataSuccess.
        refresh.setOnRefreshListener {
            getBeanAndSetData()
            getAttendanceData(false)
        }
        time.setOnClickListener {
            pvCustomTime.show()
        }
        // Padding cells hold null, so a click on one is ignored by the safe call.
        calendarAdapter.setOnItemClickListener { _, _, position ->
            (calendarAdapter.getItem(position) as AttendanceDetailBean.DateData?)?.let {
                // This relies on time.text holding "yyyy-MM", as set by the picker callback or
                // getBeanAndSetData; the unpadded day is padded so the result reads as a full date
                // for getWeekByDateStr.
                val dateStr = "${time.text}-${it.date.padStart(2, '0')}"
                currentDate.text = dateStr
                currentWeek.text = getWeekByDateStr(dateStr)
                // Passes the unpadded day, the same form as the DAY_OF_MONTH string used for
                // today's highlight.
                calendarAdapter.setChoosePosition(it.date)
                getAttendanceDetailData()
            }
        }
    }

    private fun getBeanAndSetData() {
        // Any previously picked month is discarded here, since both labels are set from the
        // current clock.
        time.text = yyyyMMFormat.format(Date(System.currentTimeMillis()))
        currentDate.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        currentWeek.text = getWeekByDateStr(currentDate.text.toString())
    }

    /**
     * chooseDate is only passed through; it comes back unchanged in getAttendanceDataSuccess and
     * decides whether a day is selected.
     */
    private fun getAttendanceData(chooseDate: Boolean) {
        presenter.getAttendanceData(bean.studentId, chooseDate, time.text.toString())
    }

    private fun getAttendanceDetailData() {
        presenter.getAttendanceDetailData(bean.studentId, currentDate.text.toString())
    }

    /**
     * 读取日期字符串（yyyy-MM-dd）对应的星期
     *
     * @return 星期
     */
    private fun getWeekByDateStr(strDate: String): String? {
        // Fixed offsets require exactly "yyyy-MM-dd" with a four-digit year; a shorter string
        // throws StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
        val year = strDate.substring(0, 4).toInt()
        val month = strDate.substring(5, 7).toInt()
        val day = strDate.substring(8, 10).toInt()
        val c = Calendar.getInstance()
        // Calendar months are zero-based, hence month - 1; the time of day stays at now, but only
        // the day of week is read.
        c.set(year, month - 1, day)

        // DAY_OF_WEEK 从 1 开始，减一即为数组索引
        return weeksArray[c[Calendar.DAY_OF_WEEK] - 1]
    }

    /**
     * Empty text, or text with no space, is returned as it is; otherwise it is parsed with
     * Handler_Time and reduced to "hour:minute", with the no-argument instance used when parsing
     * gives null.
     */
    private fun getTime(time: String): String {
        return if (TextUtils.isEmpty(time) || !time.contains(" ")) {
            time
        } else {
            val handlerTime = Handler_Time.getInstance(time.trim()) ?: Handler_Time.getInstance()
            "${handlerTime.hourStr}:${handlerTime.minuteStr}"
        }
    }

    /**
     * Appends zero, one or two items, arrival before departure; each is added only when its time
     * text is not blank.
     */
    private fun setAttendanceTime(
        data: java.util.ArrayList<Item>,
        data1: AttendanceDetailBean.DateData
    ) {
        if (!data1.currentDayIntoTime.isBlank()) {
            data.add(
                IntoItem(
                    data1.intoPic,
                    getString(R.string.attendance_into_time, getTime(data1.currentDayIntoTime)),
                    statusArray[data1.currentFlag]
                )
            )
        }
        if (!data1.currentDayOutTime.isBlank()) {
            data.add(
                OutItem(
                    data1.outPic,
                    getString(
                        R.string.attendance_out_time,
                        getTime(data1.currentDayOutTime)
                    ),
                    data1.acceptName
                )
            )
        }
    }

    /**
     * When bean1 is null nothing is shown or requested, but finishRefresh below still runs.
     */
    override fun getAttendanceDataSuccess(bean1: AttendanceDetailBean?, chooseDate: Boolean) {
        bean1.let {
            if (it != null) {
                // firstDayWeek is the count of leading blank cells: 3 adds three nulls, so the
                // first entry lands in the fourth column; 7 adds none rather than a whole blank
                // row.
                val dateData = if (it.firstDayWeek != 7) {
                    ArrayList<AttendanceDetailBean.DateData?>(it.firstDayWeek).apply {
                        for (i in 0 until it.firstDayWeek) {
                            add(null)
                        }
                        addAll(it.dateData)
                    }
                } else {
                    ArrayList<AttendanceDetailBean.DateData?>(it.dateData)
                }
                calendarAdapter.setData(it.vip, dateData)
                // vip 0 is the staff case, as the detail handler treats it; it gets the first
                // history title and the check-in hint, and any other value gets the attendance
                // hint.
                if (it.vip == 0) {
                    historyTitle.setText(R.string.attendance_history_title1)
                    attendanceHint.visibility = View.GONE
                    checkInHint.visibility = View.VISIBLE
                } else {
                    historyTitle.setText(R.string.attendance_history_title2)
                    attendanceHint.visibility = View.VISIBLE
                    checkInHint.visibility = View.GONE
                }
                // After a picked month the highlight is cleared and no detail is fetched; on the
                // first load or a refresh, the detail for currentDate is fetched and today's day
                // of month is highlighted.
                if (chooseDate) {
                    calendarAdapter.setChoosePosition("")
                } else {
                    getAttendanceDetailData()
                    calendarAdapter.setChoosePosition("${Calendar.getInstance()[Calendar.DAY_OF_MONTH]}")
                }
            }
        }
        // Runs whether or not data arrived, so a pull-to-refresh always ends.
        refresh.finishRefresh()
    }

    /**
     * date is used only to tell a future day from a past one; a null record leaves the current
     * list on screen.
     */
    override fun getAttendanceDetailDataSuccess(
        date: String,
        data: AttendanceDetailBean.DateData?
    ) {
        if (data != null) {
            val list = java.util.ArrayList<Item>()
            // 教职工
            if (data.vip == 0) {
                // 没有图片，则没有打卡
                if (data.photo.isBlank()) {
                    list.add(
                        AbnormalItem(
                            R.mipmap.abnormal_leave,
                            R.string.attendance_not_signed_in_hint,
                            R.color.attendance_calendar_item_gray
                        )
                    )
                } else {
                    // A staff record with a photo shows one entry built from the photo and label.
                    list.add(IntoItem(data.photo, data.label))
                }
            } else {
                // 班级
                when (data.leaveTimeFlag) {
                    // 没有请假，按打卡记录显示
                    0 -> {
                        when (data.currentFlag) {
                            // Flags 0 to 5 show the recorded times. With neither time set, a date
                            // still ahead of now gets the later hint and any other date gets the
                            // absence hint; a date Handler_Time cannot parse becomes 0, which
                            // counts as past.
                            0, 1, 2, 3, 4, 5 -> {
                                setAttendanceTime(list, data)
                                if (data.currentDayIntoTime.isBlank() && data.currentDayOutTime.isBlank()) {
                                    if ((Handler_Time.getInstance(date)?.timeInMillis
                                            ?: 0) > System.currentTimeMillis()
                                    ) {
                                        list.add(
                                            AbnormalItem(
                                                R.mipmap.abnormal_none,
                                                R.string.attendance_later_hint,
                                                R.color.attendance_calendar_item_gray
                                            )
                                        )
                                    } else {
                                        list.add(
                                            AbnormalItem(
                                                R.mipmap.abnormal_absence,
                                                R.string.attendance_shortage_hint,
                                                R.color.attendance_calendar_item_red
                                            )
                                        )
                                    }
                                }
                            }
                            // Flag 6 shows only the rest entry, with no times, and a currentFlag
                            // outside 0 to 6 leaves the list empty.
                            6 -> {
                                list.add(
                                    AbnormalItem(
                                        R.mipmap.abnormal_rest,
                                        R.string.attendance_rest_hint,
                                        R.color.attendance_calendar_item_gray
                                    )
                                )
                            }
                        }
                    }
                    // 先显示请假，下午没有打卡时提示缺勤
                    1 -> {
                        // Here the leave text comes from the record's leaveFlag rather than a
                        // string resource.
                        list.add(
                            AbnormalItem(
                                R.mipmap.abnormal_leave,
                                data.leaveFlag,
                                R.color.attendance_calendar_item_gray
                            )
                        )
                        setAttendanceTime(list, data)
                        // 没有打卡，记为缺勤
                        if (data.currentDayIntoTime.isBlank() && data.currentDayOutTime.isBlank())
                            list.add(
                                AbnormalItem(
                                    R.mipmap.abnormal_absence,
                                    "宝贝下午缺少考勤记录",
                                    R.color.attendance_calendar_item_red
                                )
                            )
                    }
                    // 上午没有打卡时提示缺勤，随后显示请假
                    2 -> {
                        // The reverse of case 1: times or the absence entry come first, then the
                        // leave entry.
                        setAttendanceTime(list, data)
                        // 没有打卡，记为缺勤
                        if (data.currentDayIntoTime.isBlank() && data.currentDayOutTime.isBlank())
                            list.add(
                                AbnormalItem(
                                    R.mipmap.abnormal_absence,
                                    "宝贝上午缺少考勤记录",
                                    R.color.attendance_calendar_item_red
                                )
                            )
                        list.add(
                            AbnormalItem(
                                R.mipmap.abnormal_leave,
                                data.leaveFlag,
                                R.color.attendance_calendar_item_gray
                            )
                        )
                    }
                    // 只显示请假
                    3 -> {
                        list.add(
                            AbnormalItem(
                                R.mipmap.abnormal_leave,
                                data.leaveFlag,
                                R.color.attendance_calendar_item_gray
                            )
                        )
                    }
                }
            }
            // Replaces the whole list, so a leaveTimeFlag outside 0 to 3 clears the display.
            attendanceAdapter.setNewData(list)
        }
    }

    companion object {

        /**
         * Puts the item under the "data" key that the bean property reads, so opening the screen
         * through here meets that property's need for the extra.
         */
        fun start(context: Context, bean: AttendanceBean.Item) {
            val intent = Intent(context, AttendanceDetailActivity::class.java)
            intent.putExtra("data", bean)
            context.startActivity(intent)
        }
    }
}
