/*
 * Lets a teacher pick a class's entry and exit attendance times with one shared hour-minute
 * picker, and saves them when leaving the screen. The times come from the ClassInfoBean passed in
 * the intent or, if none is passed, from presenter.getClassInfo, whose answer arrives in
 * getClassInfoSuccess. Each pick is checked against the other field before it is shown. A back
 * press sends both texts to presenter.updateAttendanceTime, and that callback returns the updated
 * bean to the caller and closes the screen.
 */
package com.rensatro.androidteacherside.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ClassInfoBean
import com.rensatro.androidteacherside.ui.setting.presenter.SettingPresenter
import com.rensatro.androidteacherside.ui.setting.view.SettingView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SettingAttendanceActivity(override val contentLayout: Int = R.layout.activity_setting_attendance) :
    MvpActivity<SettingPresenter>(), SettingView {

    companion object {
        const val KEY = "bean"

        /**
         * Starts this screen for a result with request code 200. A null bean is left out of the
         * intent, which makes initData fetch the class info instead.
         */
        fun start(activity: Activity, bean: ClassInfoBean?) {
            val intent = Intent(activity, SettingAttendanceActivity::class.java)
            if (bean != null) {
                intent.putExtra(KEY, bean)
            }
            activity.startActivityForResult(intent, 200)
        }
    }

    private val enterTimeLayout by bindView<View>(R.id.enter_time_layout)
    private val leaveTimeLayout by bindView<View>(R.id.leave_time_layout)
    private val enterTimeText by bindView<TextView>(R.id.enter_attendance_time_text)
    private val leaveTimeText by bindView<TextView>(R.id.leave_attendance_time_text)
    private lateinit var pvCustomTime: TimePickerView
    private var bean: ClassInfoBean? = null
    /**
     * True while the shared picker edits the entry time and false for the exit time. showDialog
     * sets it, and the select listener reads it.
     */
    private var mEnter = false

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.setting_attendance_title)
        bean = intent.getSerializableExtra(KEY) as ClassInfoBean?
        if (bean != null) {
            setDate(bean!!)
        } else {
            presenter.getClassInfo()
        }
        // Builds the single picker that both rows reuse. It has to exist before showDialog runs,
        // because pvCustomTime is lateinit.
        initDialog()
        enterTimeLayout.setOnClickListener { showDialog(true) }
        leaveTimeLayout.setOnClickListener { showDialog(false) }
    }

    private fun setDate(bean: ClassInfoBean) {
        enterTimeText.text = bean.attendanceTime
        leaveTimeText.text = bean.attendanceOverTime
    }

    private fun initDialog() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        pvCustomTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
            // Both times are parsed with the same HH:mm pattern, so they compare as times of day.
            // For example, picking 18:00 as the entry time while the exit field shows 17:30 gives
            // the larger entry value, so the pick is rejected with a toast and the text stays as
            // it was.
            val enterTime: Long
            val leaveTime: Long
            if (mEnter) {
                enterTime = time.dateToStamp()
                leaveTime = leaveTimeText.text.toString().dateToStamp()
            } else {
                enterTime = enterTimeText.text.toString().dateToStamp()
                leaveTime = time.dateToStamp()
            }
            if (enterTime > leaveTime) {
                showToast("入园时间不能晚于出园时间")
            } else {
                if (mEnter)
                    enterTimeText.text = time
                else
                    leaveTimeText.text = time
            }
        })
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_time, CustomListener { v ->
                val submitTv = v.findViewById<View>(R.id.tv_finish) as TextView
                val cancelTv = v.findViewById<TextView>(R.id.iv_cancel)
                submitTv.setOnClickListener {
                    // returnData passes the picker's current value to the OnTimeSelectListener
                    // above, so the check runs before the dialog closes.
                    pvCustomTime.returnData()
                    pvCustomTime.dismiss()
                }
                cancelTv.setOnClickListener {
                    pvCustomTime.dismiss()
                }
            })
            .setContentTextSize(22)
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(1.2f)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setDividerColor(-0xdb5263)
            .build()
    }

    /**
     * Parses an HH:mm string into the milliseconds of that time on one fixed date, so only the
     * hour and minute decide the order. Text that cannot be parsed, such as an empty field, gives
     * -1 instead of throwing.
     */
    private fun String.dateToStamp(): Long {
        return try {
            val date = SimpleDateFormat("HH:mm", Locale.getDefault()).parse(this)
            date.time
        } catch (e: Exception) {
            -1
        }
    }

    private fun showDialog(b: Boolean) {
        mEnter = b
        pvCustomTime.show()
    }

    /**
     * Fills the fields only when the fetch returned data. A null result keeps the current text.
     */
    override fun getClassInfoSuccess(data: ClassInfoBean?) {
        if (data != null) {
            bean = data
            setDate(bean!!)
        }
    }

    /**
     * Does not call super, so the screen stays open until the presenter answers through
     * updateAttendanceTime, which finishes it.
     */
    override fun onBackPressed() {
        val enterTime = enterTimeText.text.toString()
        val leaveTime = leaveTimeText.text.toString()
        presenter.updateAttendanceTime(enterTime, leaveTime)
    }

    override fun updateAttendanceTime(success: Boolean) {
        // The caller gets the updated bean under KEY with RESULT_OK only when the save succeeded
        // and a bean exists. Otherwise no result is set, but the screen closes either way.
        if (success && bean != null) {
            showToast("更新考勤时间成功")
            bean!!.attendanceTime = enterTimeText.text.toString()
            bean!!.attendanceOverTime = leaveTimeText.text.toString()
            val intent = Intent()
            intent.putExtra(KEY, bean)
            setResult(Activity.RESULT_OK, intent)
        } else
            showToast(if (success) "更新考勤时间成功" else "更新考勤时间失败")
        finish()
    }
}
