/*
 * Robolectric tests drive the teacher app's home-tab screens against the fake server that AppTest
 * provides. Each test logs in, builds or opens an activity, clicks its views, and then checks the
 * screen, the rows in server.db or the requests recorded by calls(). Several tests first edit
 * server.db rows so that the screens load changed fixtures. The private helpers wait with
 * Screens.waitFor, walk only visible views, find the newest dialog, set picker wheels, lay out
 * RecyclerView rows so their holders exist, and follow the intent that a click starts.
 * loginTeacher must run before an activity is built, and idle() lets posted work settle after each
 * UI change.
 */
package com.rensatro.androidteacherside.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ShuttleBean
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.attendance.AttendanceDetailActivity
import com.rensatro.androidteacherside.ui.attendance.AttendanceListActivity
import com.rensatro.androidteacherside.ui.authenticate.AuthenticateActivity
import com.rensatro.androidteacherside.ui.authenticate.StudentChaneClassOrPhoneActivity
import com.rensatro.androidteacherside.ui.authenticate.StudentDetailActivity
import com.rensatro.androidteacherside.ui.authenticate.StudentDetailForEditActivity
import com.rensatro.androidteacherside.ui.authenticate.StudentFaceActivity
import com.rensatro.androidteacherside.ui.authenticate.StudentNewAddActivity
import com.rensatro.androidteacherside.ui.changeclass.ChangeClassActivity
import com.rensatro.androidteacherside.ui.dynamic.SystemDynamicDetailActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.shuttle.ShuttleActivity
import com.rensatro.androidteacherside.ui.shuttle.adapter.ShuttleAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.face.ui.BaseFaceActivity
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.MD5Utils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate

/** Home tab jobs: the main shell, today's attendance, leave list, pick-up roster, students and the class name. */
class HomeJobsTest : AppTest() {

    /**
     * Scans the named table of the fake server for the row whose integer "id" matches; a deleted
     * row reads as null, which is what the delete test asserts.
     */
    private fun row(table: String, id: Int): JSONObject? =
        server.db.getJSONArray(table).map { it as JSONObject }.firstOrNull { it.getIntValue("id") == id }

    /**
     * Matches only a whole value after ": ", so a label ending in ": AB" is not found by searching
     * for "B".
     */
    private fun shown(a: Activity, text: String) = Screens.texts(a).any { it.endsWith(": $text") }

    /** [root] and the views inside it, the hidden ones left out. */
    private fun views(root: View): List<View> = if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The newest showing dialog that holds a view of [id] or, for 0, a wheel. */
    private fun dialog(id: Int = 0): View {
        // Screens.waitFor returns only a Boolean, so the lambda stores the match here and the
        // caller reads it once the wait succeeds.
        var root: View? = null
        assertTrue(Screens.waitFor {
            // Reversed so that the last dialog shown is tried first, and filtered to those still
            // showing so that a dismissed picker from an earlier step is not picked up again.
            root = ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.map { it.window!!.decorView }
                .firstOrNull { d -> if (id == 0) views(d).any { it is WheelView } else d.findViewById<View>(id) != null }
            root != null
        })
        return root!!
    }

    /** Picks the given wheel positions in the picker shown last and confirms. */
    private fun pick(vararg items: Int) {
        // Takes the same newest dialog that holds a wheel, then sets its wheels in view-tree
        // order.
        val root = dialog()
        val wheels = views(root).filterIsInstance<WheelView>()
        // Wheel i gets items[i]; wheels without an argument keep their position, so pick() with no
        // arguments confirms the defaults, and more items than wheels throws.
        items.forEachIndexed { i, item -> wheels[i].currentItem = item }
        (root.findViewById<View>(R.id.tv_finish) ?: views(root).first { it is TextView && it.text == "确定" }).performClick()
        // Lets the picker's confirm callback and any request it starts run before the caller
        // checks the result.
        idle()
    }

    /** Confirms the CommonDialog shown last. */
    private fun confirm() {
        // Waits until a dialog holding R.id.determine is showing, then clicks that button in it.
        dialog(R.id.determine).findViewById<View>(R.id.determine).performClick()
        idle()
    }

    /** Clicks [v] and returns the screen it opens. */
    private fun open(v: View): Activity {
        // Drains the intents queued so far, so that Screens.follow sees only the one started by
        // this click; the loop body is empty on purpose.
        while (Screens.nextIntent() != null) Unit
        v.performClick()
        return Screens.follow()
    }

    private fun item(list: RecyclerView, pos: Int): View {
        // A fixed 1080 px width with an unspecified height lets the list lay out every row, not
        // just those that would fit on a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        // findViewHolderForAdapterPosition finds only laid-out rows, so the measure and layout
        // above must come first; the !! fails for a position past the end.
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Every shown text in every row of [list]. */
    private fun rowTexts(list: RecyclerView): List<String> =
        (0 until list.adapter!!.itemCount).flatMap { p -> views(item(list, p)).filterIsInstance<TextView>().map { it.text.toString() } }

    /** Waits for [n] items (an empty view is not one). */
    private fun loaded(list: RecyclerView, n: Int) = Screens.waitFor { (list.adapter as BaseQuickAdapter<*, *>?)?.data?.size == n }

    /** The logged-in home screen, with today's attendance shown. */
    private fun home(): MainActivity {
        // Logs in before the activity is built, since MainActivity reads the user on setup.
        loginTeacher()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fixture class has three students, so three attendance rows mean the first load has
        // finished.
        assertTrue(loaded(main.findViewById(R.id.rv_recycle), 3))
        return main
    }

    // ---- main shell and home summary ----

    @Test
    fun mainShellReportsPhoneShowsPopupSwitchesTabsAndExitsOnDoubleBack() {
        // Gives the first pop-up message an external URL so that its button has a detail to open.
        server.db.getJSONArray("messages").getJSONObject(0).put("externalUrl", "https://example.com/notice")
        val main = home()
        // The app reports the phone's details on start; the next line checks the stored string
        // ends with the app label.
        assertTrue(Screens.waitFor { calls("common/openApp/phone_information").isNotEmpty() })
        assertTrue(row("teachers", 1)!!.getString("phoneInformation").endsWith("教师端"))
        // the server's pop-up shows; its button opens the detail
        assertTrue(Screens.waitFor { main.supportFragmentManager.findFragmentByTag("MessageDialog")?.view != null })
        // The pop-up is a DialogFragment found by its tag, and its view exists only once it has
        // been shown, hence the wait before this line.
        val dialog = main.supportFragmentManager.findFragmentByTag("MessageDialog") as DialogFragment
        assertEquals("系统升级公告", dialog.view!!.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(SystemDynamicDetailActivity::class.java, open(dialog.view!!.findViewById(R.id.btn)).javaClass)
        // five tabs switch the pager
        val shell = main.findViewById<View>(R.id.view_pager).parent as ViewGroup
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // The TabLayout is found as the only TabLayout among the pager's siblings.
        val tabs = (0 until shell.childCount).map { shell.getChildAt(it) }.filterIsInstance<TabLayout>().single()
        // The order visits the tabs without two neighbours in a row, so each click must really
        // move the pager.
        for (i in listOf(4, 1, 3, 2, 0)) {
            tabs.getTabAt(i)!!.customView!!.performClick()
            assertEquals(i, pager.currentItem)
        }
        // Back once warns, twice (within 2 s) exits
        main.onBackPressed()
        // The first Back only warns and leaves the activity running.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        // The toast read is the warning from the first press, since the second press finishes the
        // activity without a new toast.
        assertEquals("再按一次退出", toast())
    }

    @Test
    fun popupOfPushTypeOneIsNotShown() {
        // A message with pushType 1 must not produce the pop-up.
        server.db.getJSONArray("messages").getJSONObject(0).put("pushType", 1)
        val main = home()
        // Waits for the pop-up request, then idles so that a dialog, had one been added, would
        // already be in the fragment manager.
        assertTrue(Screens.waitFor { calls("teacher/message/window").isNotEmpty() })
        idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("MessageDialog"))
    }

    @Test
    fun homeShowsTodaysAttendanceAndReloadsOnPullAndPickedDate() {
        val main = home()
        // Saves the rendered texts of the screen under this name for inspection.
        Screens.dump(main, "home_attendance")
        assertTrue(shown(main, "阳光幼儿园"))
        assertTrue(shown(main, "张小明"))
        assertTrue(rowTexts(main.findViewById(R.id.rv_recycle)).contains("病假"))
        assertEquals("2人", main.findViewById<TextView>(R.id.tv_normal_num).text.toString())
        assertEquals("1人", main.findViewById<TextView>(R.id.tv_leave_num).text.toString())
        // Two of the three students are present; 2/3 is 66.7 %, shown as 66 %, so the rate is
        // rounded down.
        assertEquals("66%", main.findViewById<TextView>(R.id.tv_attendance_rate).text.toString())
        // pull to refresh asks again
        val before = calls("teacher/attendance/v1").size
        main.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        assertTrue(Screens.waitFor { calls("teacher/attendance/v1").size > before })
        // picking yesterday in the date picker loads that day
        main.findViewById<View>(R.id.ll_date).performClick()
        val yesterday = LocalDate.now().minusDays(1)
        val wheels = views(dialog()).filterIsInstance<WheelView>()
        // The year wheel moves by the year difference, which is 0 unless today is 1 January, when
        // it is -1; month and day wheels are 0-based, so the 5th is index 4.
        pick(wheels[0].currentItem + yesterday.year - LocalDate.now().year, yesterday.monthValue - 1, yesterday.dayOfMonth - 1)
        // The request carries the picked day as an ISO date string, the same format
        // LocalDate.toString gives.
        assertTrue(Screens.waitFor { calls("teacher/attendance/v1").any { it.getString("date") == yesterday.toString() } })
        assertEquals(yesterday.toString(), main.findViewById<TextView>(R.id.tv_date).text.toString())
    }

    @Test
    fun checkInModeShowsAttendedAndAbsentOnly() {
        // isVip 0 puts the class in check-in mode, which shows a present count and hides the hint
        // row.
        server.db.getJSONArray("classes").getJSONObject(0).put("isVip", 0)
        val main = home()
        assertEquals("今日出勤", main.findViewById<TextView>(R.id.tv_sign_title).text.toString())
        assertEquals("2人", main.findViewById<TextView>(R.id.tv_into_num).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.attendance_hint_layout).visibility)
    }

    // ---- attendance detail, leave list, pick-up ----

    @Test
    fun studentRowOpensCalendarAndADaysInAndOut() {
        val main = home()
        // a weekday of this month other than today, with a full day on record
        var day = LocalDate.now().withDayOfMonth(1)
        // Starts at the 1st and skips weekends and today; a month always has another weekday, so
        // the loop ends within the month.
        while (day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY || day == LocalDate.now()) day = day.plusDays(1)
        // Adds a full day for student 1 with in and out times and a pick-up person, empty photo
        // paths keeping the row text-only.
        server.db.getJSONArray("attendance").add(JSONObject().fluentPut("studentId", 1).fluentPut("date", day.toString())
            .fluentPut("intoTime", "08:01").fluentPut("outTime", "16:45").fluentPut("intoPic", "").fluentPut("outPic", "").fluentPut("acceptName", "外婆"))
        // Row 0 of the home list is student 1, whose record was just added.
        val detail = open(item(main.findViewById(R.id.rv_recycle), 0))
        assertTrue(detail is AttendanceDetailActivity)
        val calendar = detail.findViewById<RecyclerView>(R.id.rv_calendar)
        assertTrue(Screens.waitFor { (calendar.adapter?.itemCount ?: 0) >= 28 })
        assertTrue(shown(detail, "张小明"))
        // Takes every calendar cell beyond the month's days as leading padding; with 3 blank cells
        // and a 31-day month, the count is 34 and the 10th is at position 3 + 10 - 1 = 12.
        val pad = (calendar.adapter!!.itemCount - day.lengthOfMonth())
        item(calendar, pad + day.dayOfMonth - 1).performClick()
        val day1 = detail.findViewById<RecyclerView>(R.id.rv_attendance)
        // Waits on the out time, which appears once the day's data has loaded, before checking the
        // other texts.
        assertTrue(Screens.waitFor { rowTexts(day1).contains("离园 16:45") })
        assertTrue(rowTexts(day1).containsAll(listOf("入园 08:01", "接送人：外婆")))
        assertEquals(day.toString(), detail.findViewById<TextView>(R.id.current_date_text).text.toString())
    }

    @Test
    fun arrivalAfterTheClassStartTimeIsShownLate() {
        val main = home()
        // two weekdays of this month with no arrival on record: in at 07:48 and at 08:45, the class starts at 08:30
        val today = LocalDate.now()
        // Picks the first two weekdays of this month, other than today and yesterday; dayOfWeek <
        // SATURDAY relies on the enum running Monday to Sunday.
        val days = (1..today.lengthOfMonth()).map { today.withDayOfMonth(it) }
            .filter { it.dayOfWeek < DayOfWeek.SATURDAY && it != today && it != today.minusDays(1) }.take(2)
        // The first day gets 07:48, before the 08:30 start, and the second gets 08:45, after it.
        for ((day, into) in days.zip(listOf("07:48", "08:45"))) server.db.getJSONArray("attendance").add(JSONObject().fluentPut("studentId", 1)
            .fluentPut("date", day.toString()).fluentPut("intoTime", into).fluentPut("outTime", "").fluentPut("intoPic", "").fluentPut("outPic", ""))
        val detail = open(item(main.findViewById(R.id.rv_recycle), 0))
        val calendar = detail.findViewById<RecyclerView>(R.id.rv_calendar)
        assertTrue(Screens.waitFor { (calendar.adapter?.itemCount ?: 0) >= 28 })
        // The same padding rule as above maps a day of the month to its calendar cell.
        val pad = calendar.adapter!!.itemCount - today.lengthOfMonth()
        val day1 = detail.findViewById<RecyclerView>(R.id.rv_attendance)
        // The earlier arrival must show as normal and not as late.
        item(calendar, pad + days[0].dayOfMonth - 1).performClick()
        assertTrue(Screens.waitFor { rowTexts(day1).contains("入园 07:48") })
        assertTrue(rowTexts(day1).contains("正常"))
        assertFalse(rowTexts(day1).contains("迟到"))
        // The later arrival, past the start time, must show as late.
        item(calendar, pad + days[1].dayOfMonth - 1).performClick()
        assertTrue(Screens.waitFor { rowTexts(day1).contains("入园 08:45") })
        assertTrue(rowTexts(day1).contains("迟到"))
    }

    @Test
    fun leaveButtonListsTheClassLeaveRequestsPaged() {
        val main = home()
        val screen = open(main.findViewById(R.id.tv_leave))
        assertTrue(screen is AttendanceListActivity)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(loaded(list, 1))
        assertTrue(rowTexts(list).containsAll(listOf("王小刚", "病假", "感冒发烧")))
        // The class id is sent as the string "1", not as a number.
        assertEquals("1", calls("teacher/leave/class_leave_list").last().getString("class_id"))
        // a full page of 20 lets the next page load after it
        val leaves = server.db.getJSONArray("leaves")
        // The 21 added leaves plus the fixture's 1 make 22 in all, more than one page of 20.
        for (i in 1..21) leaves.add(JSONObject().fluentPut("id", 100 + i).fluentPut("studentId", 2).fluentPut("classId", 1)
            .fluentPut("userName", "李小红").fluentPut("leaveType", "事假").fluentPut("beginDate", "2026-01-01").fluentPut("endDate", "2026-01-01"))
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        // The refresh reloads page one, which is full at 20 rows, so loading more stays enabled.
        assertTrue(loaded(list, 20))
        assertTrue(refresh.isEnableLoadMore)
        refresh.autoLoadMore()
        // The second page brings the last 2 rows; being shorter than 20, it turns loading more
        // off.
        assertTrue(loaded(list, 22))
        assertFalse(refresh.isEnableLoadMore)
    }

    @Test
    fun shuttleListsChildrenAndExpandsTheirPickUpPersons() {
        val main = home()
        val screen = open(main.findViewById(R.id.tv_shuttle))
        assertTrue(screen is ShuttleActivity)
        val list = screen.findViewById<RecyclerView>(R.id.rv_shuttle)
        // Three children rows; expanding one inserts its pick-up persons as rows of the same list.
        assertTrue(loaded(list, 3))
        assertTrue(rowTexts(list).containsAll(listOf("家长2人", "临时接送人1人")))
        // Finds the row of the first fixture child by its name rather than assuming its position.
        val first = (0 until 3).first { (item(list, it).findViewById<TextView>(R.id.tv_shuttle_item_name)).text == "张小明" }
        item(list, first).findViewById<View>(R.id.tv_shuttle_item_arrow).performClick()
        // Expanding one child adds three person rows, taking the list from 3 to 6.
        assertTrue(loaded(list, 6))
        assertTrue(rowTexts(list).containsAll(listOf("张阿姨", "临时接送人", "手机：13900000011")))
        // a parent's photo opens its preview; the row rebound to one without a photo opens none
        val at = (0 until 6).associateBy { item(list, it).findViewById<TextView>(R.id.tv_shuttle_item_name).text.toString() }
        // Keeps this holder and its avatar view so that the same views can be rebound and clicked
        // again below.
        val holder = list.findViewHolderForAdapterPosition(at.getValue("张伟"))!!
        val avatar = holder.itemView.findViewById<View>(R.id.iv_shuttle_item_photo)
        while (Screens.nextIntent() != null) Unit
        avatar.performClick()
        @Suppress("UNCHECKED_CAST")
        assertTrue((Screens.nextIntent()!!.getSerializableExtra("preview") as List<LocalMedia>)[0].path.endsWith("parent-1.png"))
        val adapter = list.adapter as ShuttleAdapter
        (adapter.data[at.getValue("张阿姨")] as ShuttleBean.ChildBean.FamilyListBean).parentPhoto = null
        adapter.bindViewHolder(holder as BaseRcViewHolder, at.getValue("张阿姨"))
        avatar.performClick()
        // With no photo, the click starts no preview intent.
        assertNull(Screens.nextIntent())
    }

    // ---- students ----

    private fun authenticate(): AuthenticateActivity {
        loginTeacher()
        // The student screen needs a logged-in user for its requests, hence the login first.
        return Robolectric.buildActivity(AuthenticateActivity::class.java).setup().get()
    }

    /** The list of the given tab, after switching to it and waiting for [n] rows. */
    private fun tab(a: AuthenticateActivity, type: Int, n: Int): RecyclerView {
        // The pager index equals the page's "type" argument, which is how the next step finds the
        // fragment.
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = type
        // Lets the pager create and attach the page before its fragment is looked up.
        idle()
        val page = a.supportFragmentManager.fragments.first { it.arguments?.getInt("type") == type }
        val list = page.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(loaded(list, n))
        return list
    }

    /**
     * Reads the name shown in one laid-out row of a student list.
     */
    private fun nameAt(list: RecyclerView, pos: Int) = item(list, pos).findViewById<TextView>(R.id.name_text).text.toString()

    @Test
    fun studentTabsShowEachStatusAndDeleteRemovesOne() {
        val a = authenticate()
        // Tabs 0 to 3 are the enrolled, unaudited, class-change and paused lists, with 3, 1, 1 and
        // 1 rows in the fixture.
        val audited = tab(a, 0, 3)
        assertEquals("张小明", nameAt(audited, 0))
        assertEquals("赵小丽", nameAt(tab(a, 1, 1), 0))
        val exchange = tab(a, 2, 1)
        assertEquals("从大二班换到大一班", item(exchange, 0).findViewById<TextView>(R.id.identity_text).text.toString())
        val paused = tab(a, 3, 1)
        // Paused students show no delete icon.
        assertEquals(View.GONE, item(paused, 0).findViewById<View>(R.id.delete_img).visibility)
        // delete 王小刚 from the audited tab
        val list = tab(a, 0, 3)
        // Row 2 of the enrolled tab is student 3, the row checked as gone below.
        item(list, 2).findViewById<View>(R.id.delete_img).performClick()
        confirm()
        assertTrue(loaded(list, 2))
        assertEquals("删除成功", toast())
        assertNull(row("students", 3))
    }

    @Test
    fun studentChangingClassCannotBeDeleted() {
        // A pending class change blocks deleting; the refusal is shown without any request to the
        // server.
        row("students", 1)!!.put("classExchangeFlag", 1)
        val a = authenticate()
        item(tab(a, 0, 3), 0).findViewById<View>(R.id.delete_img).performClick()
        assertEquals("换班中，不能操作", toast())
        assertTrue(calls("teacher/main_page/student_delete").isEmpty())
    }

    /**
     * Sets the text and idles so that text watchers, such as the one that enables saving, have run
     * before the next check.
     */
    private fun type(a: Activity, id: Int, text: String) {
        a.findViewById<TextView>(id).text = text
        idle()
    }

    @Test
    fun newStudentFormFillsButThePhotoStepEndsAtTheFaceLicenceRefusal() {
        // The title bar's right text opens the new-student form.
        val add = open(authenticate().rightText!!)
        assertTrue(add is StudentNewAddActivity)
        type(add, R.id.student_name_text, "孙小宝")
        add.findViewById<View>(R.id.sex_layout).performClick()
        // Sex wheel index 0; the birthday picker below keeps its defaults; relation wheel index 1.
        pick(0)
        add.findViewById<View>(R.id.birth_layout).performClick()
        pick()
        add.findViewById<View>(R.id.relation_layout).performClick()
        pick(1)
        type(add, R.id.parent_phone_edit, "13912345678")
        assertEquals("男", add.findViewById<TextView>(R.id.sex_text).text.toString())
        assertEquals("妈妈", add.findViewById<TextView>(R.id.relation_text).text.toString())
        assertTrue(add.findViewById<TextView>(R.id.birth_text).text.isNotBlank())
        // the photo goes through the face screen (rear camera), whose licence is refused at the first frame
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val face = open(add.findViewById(R.id.head_img))
        assertTrue(face is StudentFaceActivity)
        // Reads the private mCamera field by reflection, since the test needs the camera the
        // screen opened.
        val camera = BaseFaceActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(face) as Camera
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of one NV21 frame at 640x480 (12 bits per
        // pixel); feeding it triggers the first-frame licence check.
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        // The tip shows the licence refusal, and no photo is taken.
        assertEquals("人脸识别授权文件缺失：YOUR_FACE_LICENSE_FILE", face.findViewById<TextView>(R.id.tv_tips).text.toString())
        face.finish()
        // without a photo the form cannot be sent
        assertFalse(add.findViewById<View>(R.id.save_change_text).isEnabled)
    }

    @Test
    fun shareLinkIsMadeButTheUnauthorisedShareShowsTheErrorAndStays() {
        loginTeacher()
        val add = Robolectric.buildActivity(StudentNewAddActivity::class.java).setup().get()
        add.rightText!!.performClick()
        idle()
        // The share dialog is a DialogFragment added under the tag "tag".
        val dialog = add.supportFragmentManager.findFragmentByTag("tag") as DialogFragment
        dialog.view!!.findViewById<View>(R.id.viewWX).performClick()
        // the server makes the link; the share itself is refused (no WeChat client), so the screen stays for a retry
        assertTrue(Screens.waitFor { toast() == "分享失败，请重试！" })
        // Exactly one link request is made and exactly one link is stored, even though the share
        // itself then fails.
        assertEquals(1, calls("teacher/main_page/share_link").size)
        assertEquals(1, server.db.getJSONArray("shareLinks").size)
        assertFalse(add.isFinishing)
    }

    @Test
    fun parentSubmittedStudentIsReviewedAndSaved() {
        val a = authenticate()
        // The single row of the unaudited tab opens the review screen for that student.
        val detail = open(item(tab(a, 1, 1), 0))
        assertTrue(detail is StudentDetailActivity)
        assertEquals("赵小丽", detail.findViewById<TextView>(R.id.student_name_text).text.toString())
        assertEquals("13900000004", detail.findViewById<TextView>(R.id.parent_phone_edit).text.toString())
        detail.findViewById<View>(R.id.relation_layout).performClick()
        // Relation wheel index 5, saved as the relation checked at the end.
        pick(5)
        // the birthday opens its picker; the first year on the wheel replaces the parent's
        val birthday = detail.findViewById<TextView>(R.id.birth_text)
        birthday.performClick()
        // Index 0 of the year wheel gives a different birthday from the fixture's, which is what
        // the test checks.
        pick(0)
        assertNotEquals("2020-01-08", birthday.text.toString())
        val save = detail.findViewById<View>(R.id.save_change_text)
        assertTrue(save.isEnabled)
        save.performClick()
        assertTrue(Screens.waitFor { detail.isFinishing })
        // Approving sets auditState to 1, and the relation and birthday from the form are stored
        // with it.
        assertEquals(1, row("students", 4)!!.getIntValue("auditState"))
        assertEquals("外婆", row("students", 4)!!.getString("relation"))
        assertEquals(birthday.text.toString(), row("students", 4)!!.getString("birthday"))
    }

    @Test
    fun reviewFormChecksNameAndElevenDigitPhoneAndDisagreeCloses() {
        val a = authenticate()
        val detail = open(item(tab(a, 1, 1), 0))
        val save = detail.findViewById<View>(R.id.save_change_text)
        // Ten digits keep saving disabled; the next two steps show that eleven digits are not
        // enough once the name is blank.
        type(detail, R.id.parent_phone_edit, "1390000000")
        assertFalse(save.isEnabled)
        type(detail, R.id.parent_phone_edit, "13900000009")
        type(detail, R.id.student_name_text, "")
        assertFalse(save.isEnabled)
        detail.findViewById<View>(R.id.act_student_detail_disagree).performClick()
        assertTrue(detail.isFinishing)
        // Disagreeing closes the screen without any register request.
        assertTrue(calls("teacher/main_page/student/register").isEmpty())
    }

    @Test
    fun refusedPhoneEditOrVerifyKeepsTheFormForAnotherTry() {
        loginTeacher()
        // Runs once in audit mode and once in edit mode; each mode has its own refusal text.
        for ((audit, refusal) in listOf(true to "手机号格式不正确", false to "家长手机号格式不正确")) {
            // The student is passed to the screen as an extra under KEY, instead of being loaded
            // from a list.
            val student = StudentListBean.Item(id = 4, name = "赵小丽", sex = "2", birthday = "2020-01-08", relation = "妈妈", photo = "student-4.png")
            val intent = Intent(RuntimeEnvironment.getApplication(), StudentNewAddActivity::class.java)
                .putExtra("audit", audit).putExtra(StudentNewAddActivity.KEY, student)
            val add = Robolectric.buildActivity(StudentNewAddActivity::class.java, intent).setup().get()
            val save = add.findViewById<View>(R.id.save_change_text)
            // a mistyped number is refused: no success shown, and the form stays
            type(add, R.id.parent_phone_edit, "23900000004")
            save.performClick()
            assertTrue(Screens.waitFor { toast() == refusal })
            assertFalse(add.isFinishing)
            // the corrected number goes through on the next tap
            type(add, R.id.parent_phone_edit, "13900000014")
            save.performClick()
            assertTrue(Screens.waitFor { add.isFinishing })
            // The second, valid number is the one stored for student 4.
            assertEquals("13900000014", row("students", 4)!!.getString("parentPhone"))
        }
    }

    /** Presses [button], confirms the dialog it opens and waits for [screen] to close. */
    private fun confirmAndClose(screen: Activity, button: View) {
        // Each of these actions asks for confirmation before its request is sent.
        button.performClick()
        confirm()
        assertTrue(Screens.waitFor { screen.isFinishing })
    }

    /**
     * Opens row pos of the given tab on a fresh student screen, which must be the edit screen.
     */
    private fun editStudent(type: Int, n: Int, pos: Int): Activity {
        val a = authenticate()
        val detail = open(item(tab(a, type, n), pos))
        assertTrue(detail is StudentDetailForEditActivity)
        return detail
    }

    @Test
    fun enrolledStudentGraduatesTransfersAndPausesService() {
        // Each action takes the student out of the enrolled tab, so the next step expects one row
        // fewer (3, 2, then 1) and row 0 is the next student.
        var detail = editStudent(0, 3, 0)
        assertEquals("张小明", detail.findViewById<TextView>(R.id.student_name_text).text.toString())
        assertEquals("男", detail.findViewById<TextView>(R.id.sex_text).text.toString())
        confirmAndClose(detail, detail.findViewById<View>(R.id.act_student_detail_modify_leave_button))
        // Graduating sets auditState to 4; transferring sets it to 5 and pausing to 3.
        assertEquals(4, row("students", 1)!!.getIntValue("auditState"))

        detail = editStudent(0, 2, 0)
        confirmAndClose(detail, detail.findViewById<View>(R.id.act_student_detail_modify_transfer_button))
        assertEquals(5, row("students", 2)!!.getIntValue("auditState"))

        detail = editStudent(0, 1, 0)
        confirmAndClose(detail, detail.findViewById<View>(R.id.act_student_detail_modify_stop_service_button))
        assertEquals(3, row("students", 3)!!.getIntValue("auditState"))
    }

    @Test
    fun pausedStudentServiceIsRestored() {
        val detail = editStudent(3, 1, 0)
        // On a paused student the same button restores the service, setting auditState back to 1.
        confirmAndClose(detail, detail.findViewById<View>(R.id.act_student_detail_modify_stop_service_button))
        assertEquals(1, row("students", 5)!!.getIntValue("auditState"))
    }

    @Test
    fun parentPhoneIsChangedAndChecked() {
        val detail = editStudent(0, 3, 0)
        val change = open(detail.findViewById(R.id.parent_phone_edit)) as StudentChaneClassOrPhoneActivity
        val save = (change as BaseActivity).rightText!!
        // An empty number is refused first, then a ten-digit one starting with 2, and only the
        // third tap is sent.
        save.performClick()
        assertEquals("请输入新号码", toast())
        type(change, R.id.act_student_change_class_textview_phone, "2391234567")
        save.performClick()
        assertEquals("请输入正确的手机号码", toast())
        type(change, R.id.act_student_change_class_textview_phone, "13911112222")
        save.performClick()
        assertTrue(Screens.waitFor { change.isFinishing })
        assertEquals("13911112222", row("students", 1)!!.getString("parentPhone"))
    }

    @Test
    fun studentIsMovedToAnotherClass() {
        // Row 1 of the enrolled tab is student 2.
        val detail = editStudent(0, 3, 1)
        val change = open(detail.findViewById(R.id.class_name_text)) as StudentChaneClassOrPhoneActivity
        change.findViewById<View>(R.id.act_student_change_class_textview_class).performClick()
        // The first class on the wheel is the other class of the school.
        pick(0)
        assertEquals("大二班", change.findViewById<TextView>(R.id.act_student_change_class_textview_class).text.toString())
        confirmAndClose(change, (change as BaseActivity).rightText!!)
        // The move is only requested: newClassId holds the target, and the flag marks the change
        // as pending.
        assertEquals(2, row("students", 2)!!.getIntValue("newClassId"))
        assertEquals(1, row("students", 2)!!.getIntValue("classExchangeFlag"))
    }

    @Test
    fun incomingClassChangeRequestIsAgreed() {
        // The class-change tab shows the agree row for its only student.
        val detail = editStudent(2, 1, 0)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.act_student_detail_for_edit_agree_layout).visibility)
        detail.findViewById<View>(R.id.act_student_detail_modify_agree_button).performClick()
        assertTrue(Screens.waitFor { detail.isFinishing })
        // Agreeing moves the student into class 1 and clears the pending flag.
        assertEquals(1, row("students", 6)!!.getIntValue("classId"))
        assertEquals(0, row("students", 6)!!.getIntValue("classExchangeFlag"))
    }

    // ---- class name ----

    @Test
    fun classIsRenamedFromThePickerAndHomeShowsIt() {
        val main = home()
        val change = open(main.findViewById(R.id.frag_teach_upgrade_class))
        assertTrue(change is ChangeClassActivity)
        assertTrue(Screens.waitFor { change.findViewById<EditText>(R.id.act_change_class_name).text.toString() == "大一班" })
        change.findViewById<View>(R.id.act_change_class_layout).performClick()
        // Wheel index 3 is the class name checked on the next line.
        pick(3)
        assertEquals("中一班", change.findViewById<EditText>(R.id.act_change_class_name).text.toString())
        confirmAndClose(change, (change as BaseActivity).rightText!!)
        // The new name is stored both on the server and in the local user info.
        assertEquals("中一班", server.db.getJSONArray("classes").getJSONObject(0).getString("name"))
        assertEquals("中一班", UserConfig.getUserInfo()!!.className)
        // The home screen updates only when it gets the result of the screen it started, so that
        // result is delivered here by hand.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals("中一班", main.findViewById<TextView>(R.id.tv_class_name).text.toString())
    }

    @Test
    fun classNameRulesRefuseBlankTheSameClassAndATakenName() {
        loginTeacher()
        val change = Robolectric.buildActivity(ChangeClassActivity::class.java).setup().get()
        // The screen loads the current class name after setup, hence the wait.
        assertTrue(Screens.waitFor { change.classNameET.text.toString() == "大一班" })
        change.rightText!!.performClick()
        // The unchanged name is refused as the same class, and so is the shorter name typed next.
        assertEquals("变更班级不能选择本班", toast())
        type(change, R.id.act_change_class_name, "大一")
        change.rightText!!.performClick()
        assertEquals("变更班级不能选择本班", toast())
        type(change, R.id.act_change_class_name, " ")
        change.rightText!!.performClick()
        // A name of one space is refused as empty; none of these three refusals reaches the
        // server.
        assertEquals("班级不能为空", toast())
        assertTrue(calls("teacher/main_page/change_class_name").isEmpty())
        // the server refuses a name another class of the school has, and the screen stays
        type(change, R.id.act_change_class_name, "大二班")
        change.rightText!!.performClick()
        // A different name first asks for confirmation; the server then refuses it because another
        // class already uses it.
        confirm()
        assertTrue(Screens.waitFor { toast() == "班级名称已存在" })
        assertFalse(change.isFinishing)
        // After the refusal the local class name is still the old one.
        assertEquals("大一班", UserConfig.getUserInfo()!!.className)
    }

    @Test
    fun forcedClassChangeShowsNoClassAndBackClosesTheApp() {
        // classState "2" makes the home screen force a class change.
        server.db.getJSONArray("classes").getJSONObject(0).put("classState", "2")
        val main = home()
        var intent: Intent? = null
        // Reads queued intents until the one for the class change appears; any others read on the
        // way are dropped.
        assertTrue(Screens.waitFor { intent = Screens.nextIntent(); intent?.component?.className == ChangeClassActivity::class.java.name })
        assertTrue(intent!!.getBooleanExtra(ChangeClassActivity.BY_CHANGE, false))
        // The started screen is built from that intent, since Robolectric only records the start.
        val change = Robolectric.buildActivity(ChangeClassActivity::class.java, intent).setup().get()
        assertTrue(Screens.waitFor { change.classNameET.text.toString() == "暂无班级" })
        change.rightText!!.performClick()
        // With no class, saving is refused.
        assertEquals("需要选择班级后才能进行保存", toast())
        change.onBackPressed()
        assertTrue(change.isFinishing)
        // Back on the forced screen closes that screen and the home screen as well.
        assertTrue(main.isFinishing)
    }

    @Test
    fun classChangeRequestShowsAgreeAndRefuseOnlyAndEnrolledStudentNeither() {
        val buttons = listOf(R.id.act_student_detail_modify_agree_button, R.id.act_student_detail_modify_disagree_button)
        // The screen of an enrolled student has neither button among its visible views.
        assertTrue(views(editStudent(0, 3, 0).window.decorView).none { it.id in buttons })
        val detail = editStudent(2, 1, 0)
        val texts = views(detail.window.decorView).filterIsInstance<TextView>()
        assertEquals(R.id.act_student_detail_modify_agree_button, texts.single { it.text == "同意" }.id)
        // Refusing sends opinion "2", and the student stays in class 2.
        texts.single { it.text == "拒绝" }.performClick()
        assertTrue(Screens.waitFor { detail.isFinishing })
        assertEquals("2", calls("teacher/main_page/student/class/exchange/audit").single().getString("opinion"))
        assertEquals(2, row("students", 6)!!.getIntValue("classId"))
    }

    @Test
    fun approvedStudentLeavesTheUnauditedTab() {
        val a = authenticate()
        val unaudited = tab(a, 1, 1)
        val detail = open(item(unaudited, 0))
        detail.findViewById<View>(R.id.save_change_text).performClick()
        assertTrue(Screens.waitFor { detail.isFinishing })
        // Passes the detail's result back to the list screen, which then drops the approved
        // student from the unaudited tab.
        shadowOf(a).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        idle()
        assertEquals(0, (unaudited.adapter as BaseQuickAdapter<*, *>).data.size)
    }
}
