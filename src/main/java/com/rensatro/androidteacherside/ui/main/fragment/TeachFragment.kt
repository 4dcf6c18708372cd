/*
 * Shows the teacher's home screen: the attendance summary for one day with a student list, a
 * preview of notices, the state of today's course and shortcuts to related screens. getData sends
 * three requests to the MainPresenter, and the results come back through the MainView callbacks,
 * which fill the bound views and the list adapter. onFragmentFirstVisible has to run first,
 * because it sets up the listeners, the list and pvCustomTime. After that, pull-to-refresh, date
 * picking and onResume all reload through getData or getMainHomeData. canClick and request codes
 * 200 and 300 in onActivityResult connect the publish and change-class screens back to this one.
 */
package com.rensatro.androidteacherside.ui.main.fragment

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.AttendanceBean
import com.rensatro.androidteacherside.model.MainTeachBean
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.androidteacherside.ui.attendance.AttendanceDetailActivity
import com.rensatro.androidteacherside.ui.attendance.AttendanceListActivity
import com.rensatro.androidteacherside.ui.authenticate.AuthenticateActivity
import com.rensatro.androidteacherside.ui.changeclass.ChangeClassActivity
import com.rensatro.androidteacherside.ui.dynamic.ClassDynamicPublishActivity
import com.rensatro.androidteacherside.ui.dynamic.DynamicActivity
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleActivity
import com.rensatro.androidteacherside.ui.shuttle.ShuttleActivity
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.dialog.CommonTimePicker
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CustomCircleProgressBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 教育-主页
 */
class TeachFragment : MvpFragment<MainPresenter>(), MainView, BaseQuickAdapter.OnItemClickListener {

    /**
     * Returns a new fragment on every call and sets no arguments.
     */
    companion object {
        fun getInstance(): TeachFragment = TeachFragment()
    }

    override val contentLayout = R.layout.fragment_teach

    /**
     * Each view field is a bindView delegate for an id in fragment_teach. className is written
     * from four places (attendance data, onResume, getClassListSucc and onActivityResult), so
     * whichever writes last decides the label.
     */
    private val className: TextView by bindView(this, R.id.tv_class_name)
    private val upgradeClass: TextView by bindView(this, R.id.frag_teach_upgrade_class)
    private val schoolName: TextView by bindView(this, R.id.tv_school_name)
    private val releaseDynamics: View by bindView(this, R.id.tv_release_dynamics)
    private val refresh: SmartRefreshLayout by bindView(this, R.id.refreshLayout)
    private val connection: View by bindView(this, R.id.tv_connection)
    private val leave: View by bindView(this, R.id.tv_leave)
    private val shuttle: View by bindView(this, R.id.tv_shuttle)
    private val approve: View by bindView(this, R.id.tv_approve)
    private val dynamic: View by bindView(this, R.id.ll_dynamic)
    private val dynamic1: TextView by bindView(this, R.id.tv_dynamic1)
    private val dynamic2: TextView by bindView(this, R.id.tv_dynamic2)
    private val course: View by bindView(this, R.id.cl_course_layout)
    private val courseName: TextView by bindView(this, R.id.tv_course_name)
    private val courseTime: TextView by bindView(this, R.id.tv_course_time)
    private val courseState: TextView by bindView(this, R.id.tv_course_state)
    private val dateLayout: View by bindView(this, R.id.ll_date)
    private val date: TextView by bindView(this, R.id.tv_date)
    private val signTitle: TextView by bindView(this, R.id.tv_sign_title)
    private val progressBar: CustomCircleProgressBar by bindView(this, R.id.progress_bar)
    private val attendance: TextView by bindView(this, R.id.tv_attendance_rate)
    private val attendanceHint: View by bindView(this, R.id.attendance_hint_layout)
    private val checkInHint: View by bindView(this, R.id.check_in_hint_layout)
    private val normalNum: TextView by bindView(this, R.id.tv_normal_num)
    private val errorNum: TextView by bindView(this, R.id.tv_error_num)
    private val leaveNum: TextView by bindView(this, R.id.tv_leave_num)
    private val intoNum: TextView by bindView(this, R.id.tv_into_num)
    private val abnormalNum: TextView by bindView(this, R.id.tv_abnormal_num)
    private val recycle: RecyclerView by bindView(this, R.id.rv_recycle)

    /**
     * Created on first use. The same instance is attached to recycle and later refilled through
     * setData.
     */
    private val attendanceAdapter by lazy { AttendanceAdapter() }
    /**
     * Assigned only by initDatePicker at the end of onFragmentFirstVisible, and read by the
     * dateLayout click handler.
     */
    private lateinit var pvCustomTime: TimePickerView

    /**
     * Turns a picked date into a four-digit year, two-digit month and two-digit day joined by
     * dashes, which is the string handed to getData.
     */
    private var yyyyMMddFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Time in milliseconds of the last home-data request that was sent. Zero means none has been
     * sent yet.
     */
    private var time: Long = 0
    /**
     * Holds the last result passed to getClassListSucc. While it is null, taps on upgradeClass do
     * nothing.
     */
    private var upgradeBean : UpgradeClassBean?=null

    /**
     * Stops the publish screen from opening twice. The click clears it, and onActivityResult sets
     * it again for request 200.
     */
    var canClick = true

    override fun onFragmentFirstVisible() {
        releaseDynamics.setOnClickListener {
            // The flag is cleared before the screen starts, so a second tap made before the new
            // screen covers this one is ignored.
            if (canClick) {
                canClick = false
                ClassDynamicPublishActivity.start(this@TeachFragment)
            }
        }
        // Pull-to-refresh calls getData with its default, so it reloads today's attendance and
        // resets the date label even if another day was picked.
        refresh.setOnRefreshListener {
            getData()
        }
        connection.setOnClickListener {
        }
        // Can only open the change-class screen after getClassListSucc has stored a bean.
        upgradeClass.setOnClickListener {
            if (upgradeBean != null){
                ChangeClassActivity.start(this,upgradeBean!!)
            }

        }
        leave.setOnClickListener {
            AttendanceListActivity.start(context, true)
        }
        shuttle.setOnClickListener {
            ShuttleActivity.start(context)
        }
        approve.setOnClickListener {
            AuthenticateActivity.start(context)
        }
        dynamic.setOnClickListener {
            DynamicActivity.start(context)
        }
        course.setOnClickListener {
            ClassScheduleActivity.start(context)
        }
        dateLayout.setOnClickListener {
            pvCustomTime.show()
        }
        // Sets colours in the order normal, error, leave. This is the same order as the attend,
        // exception and leave counts that setMultiProgress gets in the non-zero vip branch.
        progressBar.setMultiColors(ContextCompat.getColor(context, R.color.main_teach_progress_normal),
                ContextCompat.getColor(context, R.color.main_teach_progress_error),
                ContextCompat.getColor(context, R.color.main_teach_progress_leave))
        recycle.layoutManager = LinearLayoutManager(context)
        // Turns off nested scrolling and focus for the list, so it neither drives scrolling on its
        // own nor takes focus when it fills.
        recycle.isNestedScrollingEnabled = false
        recycle.isFocusable = false
        // Row taps go to this fragment's onItemClick.
        attendanceAdapter.onItemClickListener = this
        recycle.adapter = attendanceAdapter
        // Gives every row a bottom band common_divider_size pixels tall in divider_col. The size
        // is read once, when the decoration is created.
        recycle.addItemDecoration(object : UniversalItemDecoration(true) {
            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)
            override fun getItemOffsets(position: Int): Decoration {
                return ColorDecoration().apply {
                    bottom = margin
                    decorationColor = ContextCompat.getColor(context, R.color.divider_col)
                }
            }
        })

        // Runs after the listeners are set up. dateLayout's handler calls show on the picker this
        // creates.
        initDatePicker()
    }

    /**
     * 时间选择器
     */
    private fun initDatePicker() {
        // The flags turn on only year, month and day, and the picker opens at the current date. On
        // confirm, the chosen date is formatted with yyyyMMddFormat and passed to getData, which
        // reloads attendance for that day.
        pvCustomTime = CommonTimePicker.build(context, selectedDate = Calendar.getInstance(),
                type = booleanArrayOf(true, true, true, false, false, false)) {
            val yyyyMMddTime = yyyyMMddFormat.format(it)
            getData(yyyyMMddTime)
        }
    }

    /**
     * The first load goes through getData with today's date.
     */
    override fun loadData() {
        getData()
    }

    /**
     * The default date comes from Handler_Time's yyyymmdd. Only the attendance request uses the
     * chosen day; class state and home data take no date. The date label is set before the
     * requests go out, so it changes even if a request fails.
     */
    private fun getData(time: String = Handler_Time.getInstance().yyyymmdd) {
        date.text = time
        presenter.getMainAttendanceData(time)
        presenter.getClassStateInfo()
        getMainHomeData()
    }

    /**
     * Throttle for home-data requests. For example, if the last request was sent at 800 ms and the
     * next call comes at 1000 ms, 200 ms have passed and the call is dropped; a call at 1400 ms
     * (600 ms later) is sent. The zero check always lets the very first call through.
     */
    private fun getMainHomeData() {
        if (this.time != 0L && System.currentTimeMillis() - this.time < 500) {
            return
        }
        this.time = System.currentTimeMillis()
        presenter.getMainHomeData()
    }

    /**
     * If data is null, the views keep what they showed before, but the pull-to-refresh spinner is
     * still finished at the end.
     */
    override fun getMainAttendanceDataSuccess(data: AttendanceBean?) {
        if (data != null) {
            schoolName.text = data.schoolName
            className.text = data.className

            // For vip 0 there are only two groups, and studentNumber is recomputed from them. For
            // example, 18 attended and 2 absent gives a maximum of 20 and a progress of 18.
            if (data.vip == 0) {
                signTitle.setText(R.string.main_teach_sign_title1)
                data.studentNumber = data.attendNumber + data.absenceNumber
                progressBar.setMaxProgress(data.studentNumber)
                // Progress is only set when the maximum is non-zero, so with no students the bar
                // keeps its previous segments.
                if (data.studentNumber != 0)
                    progressBar.setProgress(data.attendNumber)
                attendanceHint.visibility = View.GONE
                checkInHint.visibility = View.VISIBLE
                intoNum.text = getString(R.string.main_teach_sign_tag_unit, data.attendNumber)
                abnormalNum.text = getString(R.string.main_teach_sign_tag_unit, data.absenceNumber)
            } else {
                signTitle.setText(R.string.main_teach_sign_title2)
                progressBar.setMaxProgress(data.studentNumber)
                if (data.studentNumber != 0)
                    progressBar.setMultiProgress(data.attendNumber, data.exceptionNumber, data.leaveNumber)
                attendanceHint.visibility = View.VISIBLE
                checkInHint.visibility = View.GONE
                normalNum.text = getString(R.string.main_teach_sign_tag_unit, data.attendNumber)
                errorNum.text = getString(R.string.main_teach_sign_tag_unit, data.exceptionNumber)
                leaveNum.text = getString(R.string.main_teach_sign_tag_unit, data.leaveNumber)
            }
            // Integer percentage, rounded down: 18 * 100 / 20 gives 90, and 2 of 3 gives 66. The
            // zero check avoids dividing by zero and shows 0 instead.
            attendance.text = getString(R.string.main_teach_sign_circle_unit,
                    if (data.studentNumber == 0) 0 else data.attendNumber * 100 / data.studentNumber)
            // The adapter's vip mode is updated together with the list, so the rows use the same
            // layout as the summary.
            attendanceAdapter.setData(data.vip, data.list)
        }
        refresh.finishRefresh()
    }

    /**
     * Null data changes nothing. This callback does not finish the refresh spinner; only the
     * attendance callback does that.
     */
    override fun getMainHomeDataSuccess(data: MainTeachBean?) {
        if (data != null) {
            //动态
            if (data.noticeList.isNotEmpty()) {
                // Shows at most two notices; any beyond the second are not shown.
                dynamic.visibility = View.VISIBLE
                dynamic1.text = data.noticeList[0]
                if (data.noticeList.size > 1) {
                    dynamic2.text = data.noticeList[1]
                    dynamic2.visibility = View.VISIBLE
                } else {
                    dynamic2.visibility = View.GONE
                }
            } else {
                dynamic.visibility = View.GONE
            }

            //课程
            when (data.course.courseState) {
                // A courseState outside 0 to 3 matches no branch, and the course views keep
                // whatever the previous response set.
                0 -> {//--无课程
                    courseName.text = getString(R.string.main_teach_course_empty_title)
                    courseName.setTextColor(ContextCompat.getColor(context, R.color.main_teach_course_red))
                    courseTime.text = getString(R.string.main_teach_course_empty_content)
                    courseTime.setTextColor(ContextCompat.getColor(context, R.color.main_teach_course_red))
                    courseState.text = getString(R.string.main_teach_course_empty_btn)
                    // Removes any icon left over from states 1 or 2, because the same views are
                    // reused on every refresh.
                    courseState.setCompoundDrawables(null, null, null, null)
                    courseState.setTextColor(ContextCompat.getColor(context, R.color.main_teach_course_red))
                }
                1 -> {//--直播中
                    courseName.text = data.course.courseName
                    courseName.setTextColor(ContextCompat.getColor(context, R.color.content_col))
                    courseTime.text = getString(R.string.main_teach_course_time, data.course.date)
                    courseTime.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
                    courseState.text = getString(R.string.main_teach_course_ing_btn)
                    // A drawable needs bounds before setCompoundDrawables, so they are set to its
                    // intrinsic size. If getDrawable returns null, let passes null and no left
                    // icon is shown.
                    ContextCompat.getDrawable(context, R.mipmap.main_teach_course_live)
                            ?.apply {
                                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                            }
                            .let { d -> courseState.setCompoundDrawables(d, null, null, null) }
                    courseState.setTextColor(ContextCompat.getColor(context, R.color.theme_col))
                }
                2 -> {//--未到上课时间
                    courseName.text = data.course.courseName
                    courseName.setTextColor(ContextCompat.getColor(context, R.color.content_col))
                    courseTime.text = getString(R.string.main_teach_course_time, data.course.date)
                    courseTime.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
                    courseState.text = getString(R.string.main_teach_course_ing_not_started_btn)
                    ContextCompat.getDrawable(context, R.mipmap.main_teach_course_close)
                            ?.apply {
                                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                            }
                            .let { d -> courseState.setCompoundDrawables(d, null, null, null) }
                    courseState.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
                }
                3 -> {//--直播已结束
                    courseName.text = data.course.courseName
                    courseName.setTextColor(ContextCompat.getColor(context, R.color.content_col))
                    courseTime.text = getString(R.string.main_teach_course_time, data.course.date)
                    courseTime.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
                    courseState.text = getString(R.string.main_teach_course_end_btn)
                    // Removes the icon, as in state 0.
                    courseState.setCompoundDrawables(null, null, null, null)
                    courseState.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
                }
            }
            // Robot info is created only when RobotUtil has none and the response has a
            // uniqueCode, so later responses never replace it.
            if (RobotUtil.robotInfo==null&&data.uniqueCode != null) {
                RobotInfoBean().apply {
                    uniqueCode = data.uniqueCode!!
                    RobotUtil.onCreate(this)
                }
            }
            // Called after every non-null home response. The guide's own label and show count
            // decide whether anything appears.
            showGuide()
        }
    }

    /**
     * Stores the bean for the upgradeClass button. When classState is the string "2", it shows a
     * fixed no-class label and opens the change-class screen with the extra flag set to true.
     */
    override fun getClassListSucc(data: UpgradeClassBean) {
        upgradeBean = data
        if (TextUtils.equals("2",data.classState)){
            className.text="暂无班级"
            ChangeClassActivity.start(this,data,true);
        }

    }

    /**
     * The guide is keyed by this class's name, with a show count of 1 and alwaysShow off. It
     * cannot be dismissed by tapping anywhere, only through guide_btn in guide_main_teach.
     */
    private fun showGuide() {
        NewbieGuide.with(activity)
                .setLabel(javaClass.name)
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(
                        GuidePage.newInstance()
                                .setLayoutRes(R.layout.guide_main_teach, R.id.guide_btn)
                                .setEverywhereCancelable(false))
                .show()
    }

    /**
     * Looks up the row in the adapter by position and opens its detail only if an item is found
     * there.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = attendanceAdapter.getItem(position)
        if (item != null) {
            AttendanceDetailActivity.start(context, item)
        }
    }

    /**
     * recycle.adapter is only set in onFragmentFirstVisible, so a resume before that setup sends
     * no home request. Later resumes reload home data, subject to the 500 ms throttle.
     */
    override fun onResume() {
        super.onResume()
        if (recycle.adapter != null) {
            getMainHomeData()
        }

        // The stored user's class name replaces the label on every resume, including one set by
        // the attendance response.
        val userInfo = UserConfig.getUserInfo();
        className.text = userInfo?.className
    }

    /**
     * vip chooses the row layout: 0 shows one sign-in time, and any other value shows separate in
     * and out times. It starts at 0 until setData is called.
     */
    private class AttendanceAdapter(private var vip: Int = 0)
        : BaseRcQuickAdapter<AttendanceBean.Item>(R.layout.recycle_item_main_teach) {

        /**
         * vip is set before setNewData, so the rows drawn for the new data use the new mode.
         */
        fun setData(vip: Int, data: List<AttendanceBean.Item>) {
            this.vip = vip
            setNewData(data)
        }

        override fun convert(helper: BaseRcViewHolder, item: AttendanceBean.Item) {
            helper.setCircleImageURI(R.id.head_img, item.pic, R.mipmap.default_avatar, true)
            helper.setText(R.id.name_text, item.studentName)
            if (vip == 0) {
                helper.setVisible(R.id.into_time_text, false)
                helper.setVisible(R.id.out_time_text, false)
                // The trimmed time is parsed by Handler_Time. If that returns null, the current
                // time is used, so the row shows the present hour and minute rather than hiding
                // the field.
                if (!item.signDate.isBlank()) {
                    val instance0 = Handler_Time.getInstance(item.signDate.trim())
                            ?: Handler_Time.getInstance()
                    helper.setText(R.id.sign_time_text, R.string.main_teach_item_time1,
                            "${instance0.hourStr}:${instance0.minuteStr}")
                    helper.setVisible(R.id.sign_time_text, true)
                } else {
                    helper.setVisible(R.id.sign_time_text, false)
                }
            } else {
                // In and out times are handled separately, so a row can show either one, both or
                // neither.
                helper.setVisible(R.id.sign_time_text, false)
                if (!item.intoTime.isBlank()) {
                    val instance0 = Handler_Time.getInstance(item.intoTime.trim())
                            ?: Handler_Time.getInstance()
                    helper.setText(R.id.into_time_text, R.string.main_teach_item_time2,
                            "${instance0.hourStr}:${instance0.minuteStr}")
                    helper.setVisible(R.id.into_time_text, true)
                } else {
                    helper.setVisible(R.id.into_time_text, false)
                }
                if (!item.outTime.isBlank()) {
                    val instance0 = Handler_Time.getInstance(item.outTime.trim())
                            ?: Handler_Time.getInstance()
                    helper.setText(R.id.out_time_text, R.string.main_teach_item_time3,
                            "${instance0.hourStr}:${instance0.minuteStr}")
                    helper.setVisible(R.id.out_time_text, true)
                } else {
                    helper.setVisible(R.id.out_time_text, false)
                }
            }
            val status = helper.getView<TextView>(R.id.status)
            // The status tag shows the leave name only when it is not blank, and is hidden
            // otherwise so a reused row drops an old tag.
            if (!item.leaveName.isBlank()) {
                status.visibility = View.VISIBLE
                status.text = item.leaveName
            } else {
                status.visibility = View.GONE
            }
        }
    }

    /**
     * Code 200 (publish) turns canClick back on for both OK and CANCELED. Code 300 (change class)
     * reloads the class name only on OK. super is still called for every code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // back from publishing a class dynamic
                200 -> {
                    canClick = true
                }
                // back from changing the class
                300 -> {
                    val userInfo = UserConfig.getUserInfo();
                    className.text = userInfo?.className

                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 200)
                canClick = true
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
