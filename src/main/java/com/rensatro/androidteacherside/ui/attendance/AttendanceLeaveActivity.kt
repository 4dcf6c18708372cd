/*
 * Runs a leave-request form: the user picks a leave type, a start and an end half-day, and types a
 * reason, and the leave length is computed from the two picks. Leave type names arrive
 * asynchronously from presenter.getLeaveType into leaveTypeList, which the options picker reads
 * each time it opens. The start and end pickers share one dialog, and the isStartTime flag decides
 * which field a pick fills. Submission passes through the validator and a positive-length check
 * before presenter.parentLeave runs. On parentLeaveSuccess the leave list opens and this screen
 * finishes.
 */
package com.rensatro.androidteacherside.ui.attendance

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.AttendanceDetailBean
import com.rensatro.androidteacherside.model.LeaveRecordBean
import com.rensatro.androidteacherside.model.LeaveTypeBean
import com.rensatro.androidteacherside.ui.attendance.dialog.LeaveApplyTimeDialog
import com.rensatro.androidteacherside.ui.attendance.presenter.AttendancePresenter
import com.rensatro.androidteacherside.ui.attendance.view.AttendanceView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.showToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.collections.emptyList

/**
 * 考勤-请假
 */
class AttendanceLeaveActivity(override val contentLayout: Int
        = R.layout.activity_attendance_leave) : MvpActivity<AttendancePresenter>(), AttendanceView,
        View.OnClickListener
{
    private val type : TextView by bindView(R.id.leave_type_text)
    private val startTime : TextView by bindView(R.id.start_time_text)
    private val endTime : TextView by bindView(R.id.end_time_text)
    private val length : TextView by bindView(R.id.leave_length_text)
    private val reason : EditText by bindView(R.id.leave_reason_edit)
    private val leaveTypeLayout : View by bindView(R.id.choose_leave_type_layout)
    private val startTimeLayout : View by bindView(R.id.choose_start_time_layout)
    private val endTimeLayout : View by bindView(R.id.choose_end_time_text)
    private val submit : View by bindView(R.id.submit_text)

    // Plain yyyy-MM-dd strings without the half-day suffix; null until picked, and used both to
    // seed the dialog and to compute the length.
    private var startString : String? = null
    private var endString : String? = null
    // Stays empty until getLeaveTypeSuccess runs, so an early tap opens an empty picker.
    private var leaveTypeList : List<String> = emptyList()
    private var isStartTime = true  // 当前选择的是开始时间，否则是结束时间

    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    

    // Listeners are attached and the validator is built before the leave types are requested;
    // onClick relies on validator being initialised.
    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.leave_title)
        setRightIcon(R.mipmap.attendance_leave_icon)
        setRightTextListener(R.string.leave_action) {
            AttendanceListActivity.start(this, false)
        }
        leaveTypeLayout.setOnClickListener(this)
        startTimeLayout.setOnClickListener(this)
        endTimeLayout.setOnClickListener(this)
        submit.setOnClickListener(this)
        initEvent()
        presenter.getLeaveType()
    }

    // Assigned only in initEvent, which must run before the submit click is handled.
    private lateinit var validator : EditTextValidator

    // Registers all five fields with a validator tied to the submit view; validator.validate()
    // later gates submission in onClick.
    private fun initEvent() {
        validator = EditTextValidator(this, submit)
        validator.add(EditTextValidator.ValidationModel(type, EditTextValidator
                .ValidationExecutor()))
        validator.add(EditTextValidator.ValidationModel(startTime, EditTextValidator
                .ValidationExecutor()))
        validator.add(EditTextValidator.ValidationModel(endTime, EditTextValidator
                .ValidationExecutor()))
        validator.add(EditTextValidator.ValidationModel(length, EditTextValidator
                .ValidationExecutor()))
        validator.add(EditTextValidator.ValidationModel(reason, EditTextValidator
                .ValidationExecutor()))
        validator.execute()
    }

    @SuppressLint("SetTextI18n")
    private fun showTimePicker() {
        // The dialog opens on now, and its range runs from today (startDate) to the same date five
        // years on (endDate).
        val now = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // Both branches use the same range; only the preselected date differs, taken from the
        // matching previous pick.
        if (isStartTime) {
            if (startString != null) {
                now.time = format.parse(startString)
            }
            endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) + 5) // 日期为5年之后
        } else {
            if (endString != null) {
                now.time = format.parse(endString)
            }
             endDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) + 5) // 日期为5年之后
        }
        // checked selects the morning half (上午), and otherwise the afternoon (下午) is used.
        LeaveApplyTimeDialog.show(supportFragmentManager, now, startDate, endDate) {
            year: Int, month: Int, day: Int, checked: Boolean ->
            val date = year.toString() + "-" +
                (if (month < 10) "0"else "") + month +
                "-" + (if (day < 10) "0" else "") + day
            if (isStartTime) {
                startString = date
                startTime.text = date + " " + if (checked) "上午" else "下午"
            } else {
                endString = date
                endTime.text = date + " " + if (checked) "上午" else "下午"
            }

            // Morning maps to hour 0 and afternoon to hour 12, and the length is hours/24 + 0.5. A
            // start morning and end afternoon on the same day gives 12h, which is 1.0. Morning to
            // morning on the same day gives 0.5. Afternoon to the same day's morning gives -12h,
            // which is 0.0 and is rejected at submit.
            if (startString != null && endString != null) {
                val start = Handler_Time.getInstance(startString!!)
                start?.set(Calendar.HOUR_OF_DAY, if (startTime.text.endsWith("上午")) 0 else 12)
                val end = Handler_Time.getInstance(endString!!)
                end?.set(Calendar.HOUR_OF_DAY, if (endTime.text.endsWith("上午"))  0 else 12)
                // end!! and start!! throw if Handler_Time.getInstance returned null for either
                // string.
                val hour = (end!!.timeInSeconds - start!!.timeInSeconds) / 60 / 60
                Common.log.e("hour:$hour")
                val day = hour / 24.0 + 0.5
                Common.log.e("day:$day")
                length.text = day.toString()
            }
        }
    }

    // 检查请假开始结束日期
    private fun getStartEndTimeSize() : Boolean {
        // Returns true when the length is zero or negative, which blocks submission. It throws if
        // the text is not numeric.
        return length.text.toString().toDouble() <= 0
    }

    // 开始结算和结束日期相隔天数
    private fun differentDays() : Int {
        try {
            val startDate = format.parse(startString)
            val endDate = format.parse(endString)
            val cal1 = Calendar.getInstance()
            cal1.time = startDate
            val cal2 = Calendar.getInstance()
            cal2.time = endDate
            val day1 = cal1.get(Calendar.DAY_OF_YEAR)
            val day2 = cal2.get(Calendar.DAY_OF_YEAR)
            var year1 = cal1.get(Calendar.YEAR)
            val year2 = cal2.get(Calendar.YEAR)
            return if (year1 != year2 ) { // 不同年
                var timeDistance = 0
                while (year1 < year2) {
                    // 闰年
                    timeDistance += if (year1 % 4 == 0 && year1 % 100 != 0 || year1 % 400 == 0) 366 else 365
                    year1 += 1
                }
                timeDistance + (day2 - day1)
            } else {
                day2 - day1
            }
        } catch (e : Exception) {
            return 0
        }
    }

    // Returns 0.5 when curTime is 0 with a morning start, or 1 with an afternoon start; any other
    // case gives 1.0.
    private fun getMorningLength(curTime : Int) : Double =
            if ((startTime.text.endsWith("上午") && curTime == 0)
            || (startTime.text.endsWith("下午") && curTime == 1))
                0.5 else 1.0

    companion object {
        /**
         * Opens this screen from any Context.
         */
        fun start(context : Context) {
            context.startActivity(Intent(context, AttendanceLeaveActivity::class.java))
        }
    }

    override fun onClick(v: View) {
        if (v == leaveTypeLayout) {
            hideSoftKeyboard(reason)
            // The selected index is looked up with getOrNull, so an index outside leaveTypeList
            // leaves type unchanged.
            val view = OptionsPickerBuilder(this, OnOptionsSelectListener {
                options1, _, _, _ -> leaveTypeList.getOrNull(options1)?.let { type.text = it } }).apply {
                    setSubmitColor(ContextCompat.getColor(this@AttendanceLeaveActivity,
                            R.color.theme_col))
                    setCancelColor(ContextCompat.getColor(this@AttendanceLeaveActivity,
                            R.color.theme_col))
                }.build<Any>()
            view.setPicker(leaveTypeList)
            view.show()
        } else if (v == startTimeLayout) {
            // Set the flag before showing the dialog, because the callback reads it to choose the
            // target field.
            isStartTime = true
            showTimePicker()
        } else if (v == endTimeLayout) {
            isStartTime = false
            showTimePicker()
        } else if (v == submit) {
            if (validator.validate()) {
               // A non-positive length means the end half-day is not after the start.
               if (getStartEndTimeSize()) {
                   showToast(this@AttendanceLeaveActivity, "开始时间不能大于结束时间")
                   return
               }

                // Sends the displayed strings, so both times include their 上午/下午 suffix and the
                // length is its decimal text.
                presenter.parentLeave(
                        type.text.toString(),
                        startTime.text.toString(),
                        endTime.text.toString(),
                        length.text.toString(),
                        reason.text.toString()
                )
            }
        }
    }

    // A null result keeps the previous list unchanged.
    override fun getLeaveTypeSuccess(data: LeaveTypeBean?) {
        if (data != null) {
            leaveTypeList = data.list.map { it.name }
        }
    }

    override fun parentLeaveSuccess() {
        showToast(this, "请假申请成功")
        // The list opens with the same false argument as the title-bar action in initData.
        AttendanceListActivity.start(this, false)
        finish()
    }

    // These three callbacks only delegate to the AttendanceView defaults; this screen uses none of
    // that data.
    override fun getAttendanceDataSuccess(bean: AttendanceDetailBean?, isRefresh: Boolean) {
        super<AttendanceView>.getAttendanceDataSuccess(bean, isRefresh)
    }

    override fun getAttendanceDetailDataSuccess(date: String, data: AttendanceDetailBean.DateData?) {
        super<AttendanceView>.getAttendanceDetailDataSuccess(date, data)
    }

    override fun getLeaveRecordListSuccess(bean: LeaveRecordBean?) {
        super<AttendanceView>.getLeaveRecordListSuccess(bean)
    }
}
