/*
 * Robolectric tests drive the teacher app's Shudu tab, its day, week and month report screens, the
 * video switch settings, and the observation screens where a teacher records a student. Each test
 * logs in, builds or follows activities, and clicks real views. It then checks three things: the
 * requests logged by calls(path), the JSON kept in server.db, and what the screens show. The
 * helpers work in a set order: open clears pending intents, clicks, then follows the new one; item
 * lays out a RecyclerView so its row views exist; loaded waits until the adapter's data reaches a
 * size. Shared entry points such as shuduTab, overview, editor and history build on each other, so
 * tests start from one known screen.
 */
package com.rensatro.androidteacherside.shudu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.observation.ObservationActivity
import com.rensatro.androidteacherside.ui.observation.ObserveChartActivity
import com.rensatro.androidteacherside.ui.observation.ObserveHistoryDetailActivity
import com.rensatro.androidteacherside.ui.observation.ObserveRecordEditActivity
import com.rensatro.androidteacherside.ui.observation.ObserveRecordEditInfoActivity
import com.rensatro.androidteacherside.ui.observation.WeidouPhotoActivity
import com.rensatro.androidteacherside.ui.observation.fragment.ObserveHealthEditSubFragment
import com.rensatro.androidteacherside.ui.observation.ObserveDomainActivity
import com.rensatro.androidteacherside.ui.observation.ObserveStudentOverviewActivity
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduDayFragment
import com.rensatro.androidteacherside.ui.shudu.ShuduDayActivity
import com.rensatro.androidteacherside.ui.shudu.ShuduEntranceActivity
import com.rensatro.androidteacherside.ui.shudu.ShuduMonthActivity
import com.rensatro.androidteacherside.ui.shudu.ShuduSettingActivity
import com.rensatro.androidteacherside.ui.shudu.ShuduWeekActivity
import com.rensatro.wd.library.util.MD5Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/** Shudu tab and observation jobs: class reports, video switches, observation overview, domains, records. */
class ShuduJobsTest : AppTest() {

    /**
     * Matches only entries whose text comes right after ": ", so a text that occurs only inside a
     * longer entry does not count.
     */
    private fun shown(a: Activity, text: String) = Screens.texts(a).any { it.endsWith(": $text") }

    /**
     * Walks the tree depth first and drops any view that is not VISIBLE together with its whole
     * subtree, so hidden rows add no text to rowsText.
     */
    private fun views(root: View): List<View> = if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Clicks [v] and returns the screen it opens. */
    private fun open(v: View): Activity {
        // Drains every pending intent first, so follow sees only what this click starts and never
        // a leftover from an earlier step.
        while (Screens.nextIntent() != null) Unit
        v.performClick()
        return Screens.follow()
    }

    private fun item(list: RecyclerView, pos: Int): View {
        // A RecyclerView gets no layout pass until it is measured; the width is fixed at 1080 and
        // the height left unspecified so rows can be laid out without a height limit. The !! then
        // fails the test if pos has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Counts the BaseQuickAdapter's data, not its item count, so header rows are left out. In the
     * week test, loaded(rows, 1) holds while item(rows, 1) opens a report, because position 0 is a
     * header. A null adapter keeps the wait false.
     */
    private fun loaded(list: RecyclerView, n: Int) = Screens.waitFor { (list.adapter as BaseQuickAdapter<*, *>?)?.data?.size == n }

    /**
     * Reads the last URL the Robolectric shadow saw loaded into the screen's web_view.
     */
    private fun url(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    /** The Shudu tab of the logged-in main screen, its page [page] (day, week, month) shown and loaded. */
    private fun shuduTab(page: Int): Pair<MainActivity, Fragment> {
        loginTeacher()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 3 of the outer view_pager is the Shudu tab. Its own day/week/month pager has the
        // different id viewPager.
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        idle()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = page
        idle()
        // The Shudu fragment is found by simple class name, so renaming that class breaks every
        // Shudu test.
        val shudu = main.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ShuduFragment" }
        var f: Fragment? = null
        // Child page fragments attach after the pager settles, hence the wait. getOrNull(page)
        // assumes the child fragments are kept in page order.
        assertTrue(Screens.waitFor { f = shudu.childFragmentManager.fragments.getOrNull(page); f?.view != null })
        return main to f!!
    }

    /**
     * All three report pages share the id recycler for their list.
     */
    private fun list(f: Fragment) = f.view!!.findViewById<RecyclerView>(R.id.recycler)

    // ---- Shudu class reports ----

    @Test
    fun dayReportsListTodayAsHeaderAndOpenTheDailyReportPage() {
        val (main, day) = shuduTab(0)
        val rows = list(day)
        assertTrue(loaded(rows, 2))
        // The list request must carry class_id 1, the logged-in teacher's class in the server
        // data.
        assertEquals(1, calls("video/daily/class/v1/list").last().getIntValue("class_id"))
        Screens.dump(main, "shudu_day")
        // Position 0 is the header row; its tv_right shows today's day of month, e.g. "7" on the
        // 7th.
        val header = item(rows, 0)
        assertEquals(LocalDate.now().dayOfMonth.toString(), header.findViewById<TextView>(R.id.tv_right).text.toString())
        // the header holds today's report
        val report = open((header as ViewGroup).getChildAt(0))
        assertTrue(report is ShuduDayActivity)
        // LocalDate.now() prints as yyyy-MM-dd, so the daily report URL ends in class_id=1 and
        // today's ISO date.
        assertEquals("https://h5online.app.example/wdsd/#/daily-report?class_id=1&date=${LocalDate.now()}", url(report))
    }

    @Test
    fun weekReportsOpenFromARowAndFromTheCalendar() {
        val (main, week) = shuduTab(1)
        val rows = list(week)
        assertTrue(loaded(rows, 1))
        // Position 1 is the first week row, after the header at position 0.
        val report = open(item(rows, 1))
        assertTrue(report is ShuduWeekActivity)
        assertTrue(url(report)!!.endsWith("/weekly-report?class_id=1&date=2025-12-01"))
        // the calendar icon fetches the weeks; the picked week opens its report
        main.findViewById<View>(R.id.iv_date).performClick()
        var dialog: DialogFragment? = null
        // The calendar dialog is added to the week page's child fragment manager under the tag
        // "tag". Its view exists only after the commit runs, hence the wait.
        assertTrue(Screens.waitFor { dialog = week.childFragmentManager.findFragmentByTag("tag") as DialogFragment?; dialog?.view != null })
        val weeks = dialog!!.view!!.findViewById<ViewPager>(R.id.view_pager)
        // The idle lets the dialog's pager build its first page before getChildAt(0) reads it.
        idle()
        val grid = weeks.getChildAt(0) as RecyclerView
        assertTrue(rowsText(grid).contains("第二周"))
        // Row 1 of the week grid opens the week dated 2025-12-13, a different week from the list
        // row's 2025-12-01.
        val picked = open(item(grid, 1))
        assertTrue(picked is ShuduWeekActivity)
        assertTrue(url(picked)!!.endsWith("date=2025-12-13"))
    }

    /**
     * Gathers the text of every visible TextView in each adapter position, laying out each row
     * through item first.
     */
    private fun rowsText(list: RecyclerView) = (0 until list.adapter!!.itemCount).flatMap { p -> views(item(list, p)).filterIsInstance<TextView>().map { it.text.toString() } }

    @Test
    fun monthReportsOpenFromARowAndFromTheCalendar() {
        val (main, month) = shuduTab(2)
        val rows = list(month)
        assertTrue(loaded(rows, 2))
        // Here row 0 already opens a report, dated 2025-11-01.
        val report = open(item(rows, 0))
        assertTrue(report is ShuduMonthActivity)
        assertTrue(url(report)!!.endsWith("/monthly-report?class_id=1&date=2025-11-01"))
        main.findViewById<View>(R.id.iv_date).performClick()
        // Only checks that the calendar request was sent and a dialog was attached; no month is
        // picked.
        assertTrue(Screens.waitFor { calls("video/month/class/v1/calendar").isNotEmpty() && month.childFragmentManager.fragments.any { it is DialogFragment } })
    }

    @Test
    fun aDayWithoutAReportToastsAndNoReportOpens() {
        val (main, day) = shuduTab(0)
        assertTrue(loaded(list(day), 2))
        main.findViewById<View>(R.id.iv_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0, so (2020, 0, 1) is 1 January 2020, a date with no
        // report in the server data.
        picker.updateDate(2020, 0, 1)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        assertEquals("暂无该日数据", toast())
        idle()
        // After idling, no intent is pending, which shows the toast path opened no report screen.
        assertEquals(null, Screens.nextIntent())
    }

    // ---- Shudu video switches ----

    @Test
    fun aStudentsVideoSwitchReachesTheServerAndStays() {
        val (main, _) = shuduTab(0)
        val setting = open(main.findViewById(R.id.iv_setting))
        assertTrue(setting is ShuduSettingActivity)
        val rows = setting.findViewById<RecyclerView>(R.id.recycle)
        assertTrue(loaded(rows, 3))
        Screens.dump(setting, "shudu_setting")
        // Each row's Switch, id tv_name, carries the student's name as its text. Row 2 starts
        // switched off.
        val switch = item(rows, 2).findViewById<Switch>(R.id.tv_name)
        assertEquals("王小刚", switch.text.toString())
        assertEquals(false, switch.isChecked)
        // Clicking the row, not the Switch itself, is what sends the change.
        item(rows, 2).performClick()
        assertTrue(Screens.waitFor { item(rows, 2).findViewById<Switch>(R.id.tv_name).isChecked })
        // The server copy of the third student now has videoSwitch 1.
        assertEquals(1, server.db.getJSONArray("students").getJSONObject(2).getIntValue("videoSwitch"))
        // a fresh screen shows it on
        val again = Robolectric.buildActivity(ShuduSettingActivity::class.java).setup().get()
        val rows2 = again.findViewById<RecyclerView>(R.id.recycle)
        assertTrue(loaded(rows2, 3))
        assertTrue(item(rows2, 2).findViewById<Switch>(R.id.tv_name).isChecked)
    }

    // ---- observation ----

    private fun overview(): ObservationActivity {
        loginTeacher()
        // Built straight from its class instead of through the Shudu card. The three student rows
        // must load before a test uses it.
        val a = Robolectric.buildActivity(ObservationActivity::class.java).setup().get()
        assertTrue(loaded(a.findViewById(R.id.act_observation_recycle), 3))
        return a
    }

    @Test
    fun observationOverviewShowsDomainCountsAndStudents() {
        val (main, _) = shuduTab(0)
        val a = open(main.findViewById(R.id.frag_main_shudu_observation_card))
        assertTrue(a is ObservationActivity)
        assertTrue(loaded(a.findViewById(R.id.act_observation_recycle), 3))
        Screens.dump(a, "observation")
        // Each ratio reads as students with a record over all three students, e.g. "1/3" for the
        // month and health domains and "0/3" for art.
        assertEquals("1/3", a.findViewById<TextView>(R.id.act_observation_month_ratio).text.toString())
        assertEquals("1/3", a.findViewById<TextView>(R.id.act_observation_health_ratio).text.toString())
        assertEquals("0/3", a.findViewById<TextView>(R.id.act_observation_art_ratio).text.toString())
        val first = item(a.findViewById(R.id.act_observation_recycle), 0)
        assertEquals("张小明", first.findViewById<TextView>(R.id.recy_observe_main_student_name).text.toString())
        assertEquals("已发送1次记录", first.findViewById<TextView>(R.id.recy_observe_main_student_desc).text.toString())
        // The health marker of the first student is selected, matching his one record in that
        // domain.
        assertTrue(first.findViewById<TextView>(R.id.recy_observe_main_student_item_health).isSelected)
    }

    @Test
    fun aDomainNotOpenForEntriesIsGrayAndDoesNotOpen() {
        // Setting flag to 0 on the observe item at index 4, before the screen loads, is what the
        // assertions tie to the art card. That card then reads 未开放填写 and is disabled.
        server.db.getJSONArray("observeItems").getJSONObject(4).put("flag", 0)
        val a = overview()
        assertEquals("未开放填写", a.findViewById<TextView>(R.id.act_observation_art_ratio).text.toString())
        assertTrue(!a.findViewById<View>(R.id.act_observation_art_bg).isEnabled)
    }

    @Test
    fun aDomainShowsWhoHasAndWhoLacksRecords() {
        val a = overview()
        val domain = open(a.findViewById(R.id.act_observation_health_bg))
        assertTrue(domain is ObserveDomainActivity)
        assertTrue(Screens.waitFor { calls("teacher/observation/overview/mainItem").isNotEmpty() })
        // The health card asks for main_item_id 1.
        assertEquals(1, calls("teacher/observation/overview/mainItem").last().getIntValue("main_item_id"))
        // Page 0 lists students with records and page 1 those without; both lists use the same
        // view id. Here 1 plus 2 covers all three students.
        val pages = (domain as ObserveDomainActivity).supportFragmentManager.fragments
        val have = pages[0].view!!.findViewById<RecyclerView>(R.id.frag_observe_student_with_record)
        assertTrue(loaded(have, 1))
        Screens.dump(domain, "observe_domain")
        assertEquals("张小明", item(have, 0).findViewById<TextView>(R.id.recy_observe_record_name).text.toString())
        val none = pages[1].view!!.findViewById<RecyclerView>(R.id.frag_observe_student_with_record)
        assertTrue(loaded(none, 2))
    }

    @Test
    fun aStudentRowOpensTheirMonthOverview() {
        val a = overview()
        val student = open(item(a.findViewById(R.id.act_observation_recycle), 0))
        assertTrue(student is ObserveStudentOverviewActivity)
        assertTrue(Screens.waitFor { calls("teacher/observation/view/month/student").isNotEmpty() })
        assertEquals(1, calls("teacher/observation/view/month/student").last().getIntValue("student_id"))
        val rows = student.findViewById<RecyclerView>(R.id.act_observe_student_overview_recycler)
        // Waits on the adapter's item count rather than its data, so any header rows count toward
        // the 5.
        assertTrue(Screens.waitFor { (rows.adapter?.itemCount ?: 0) == 5 })
        Screens.dump(student, "observe_student")
        assertTrue(shown(student, "张小明"))
        // the chart is the H5 report of this student
        val chart = open(student.findViewById(R.id.act_observe_student_overview_history_statistical_chat))
        assertTrue(chart is ObserveChartActivity)
        // The chart page loads the H5 observe report for student_id=1 with appType=teach.
        assertTrue(shadowOf(chart.findViewById<WebView>(R.id.observe_chart_webView)).lastLoadedUrl!!.contains("/observe-report?student_id=1&appType=teach"))
    }

    // ---- one student's observations and writing a record ----

    /** The record editor for 张小明 opened from his month overview, its first page (身心状况) loaded. */
    private fun editor(): Triple<Activity, ObserveRecordEditActivity, ObserveHealthEditSubFragment> {
        val a = overview()
        val student = open(item(a.findViewById(R.id.act_observation_recycle), 0))
        val edit = open(student.findViewById(R.id.act_observe_student_overview_to_record)) as ObserveRecordEditActivity
        var sub: ObserveHealthEditSubFragment? = null
        assertTrue(Screens.waitFor {
            // The editor's first fragment hosts the domain pages as children; its first child is
            // the health sub-page.
            sub = edit.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.firstOrNull() as ObserveHealthEditSubFragment?
            sub?.view != null && calls("teacher/observation/childItem/feedback").isNotEmpty() &&
                (questions(sub!!).adapter?.itemCount ?: 0) == 2
        })
        return Triple(student, edit, sub!!)
    }

    private fun questions(sub: Fragment) = sub.view!!.findViewById<RecyclerView>(R.id.frag_observe_health_edit_sub_recy)

    /**
     * Takes any root view, so it reads the advice box in both the editor sub-page and the history
     * detail's decor view.
     */
    private fun advice(v: View) = v.findViewById<EditText>(R.id.frag_observe_healt_edit_sub_advice_edittext).text.toString()

    /** The question row [q] of target row [t] in the editor's list. */
    private fun question(sub: ObserveHealthEditSubFragment, t: Int, q: Int): View {
        // The editor list has two levels: outer row t is a target, and its inner list holds that
        // target's questions, row q being one question.
        val inner = item(questions(sub), t).findViewById<RecyclerView>(R.id.recy_observe_record_edit_sub_recy)
        return item(inner, q)
    }

    @Test
    fun aRecordWithAnswersAndAdviceIsSavedAndShownAgainInTheHistory() {
        val (student, edit, sub) = editor()
        Screens.dump(edit, "observe_record_edit")
        // Page one of the editor asks for the questions of child_item_id 1.
        assertEquals(1, calls("teacher/observation/childItem/question").last().getIntValue("child_item_id"))
        question(sub, 0, 0).findViewById<EditText>(R.id.recy_observe_record_edit_sub_type_one_height_edit).setText("105")
        question(sub, 1, 0).findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_yes).performClick()
        // the advice writes itself from the server's feedback for a yes
        assertEquals("张小明宝宝情绪经常愉快。", advice(sub.view!!))
        sub.view!!.findViewById<View>(R.id.frag_observe_healt_edit_sub_save).performClick()
        assertTrue(Screens.waitFor { calls("teacher/observation/childItem/question/save").isNotEmpty() })
        assertEquals("保存成功", toast())
        val saved = server.db.getJSONArray("observeRecords").map { it as JSONObject }.last()
        assertEquals(1, saved.getIntValue("childItemId"))
        // Answers are stored as "questionId=value;" pairs. The yes on question 3 comes before the
        // height 105 on question 1, so the order follows the code's output and not the row order.
        assertEquals("3=是;1=105;", saved.getString("answers"))
        assertEquals("张小明宝宝情绪经常愉快。", saved.getString("suggestion"))
        // sendFlag 0 marks a record saved but not sent; the send button sets it to 1.
        assertEquals(0, saved.getIntValue("sendFlag"))
        // saving again sends each answer once
        sub.view!!.findViewById<View>(R.id.frag_observe_healt_edit_sub_save).performClick()
        // A second save must leave the same answer string, so repeated saves do not pile up
        // duplicate pairs.
        assertTrue(Screens.waitFor { calls("teacher/observation/childItem/question/save").size == 2 })
        assertEquals("3=是;1=105;", server.db.getJSONArray("observeRecords").map { it as JSONObject }.last().getString("answers"))
        // the history lists it today, and its detail shows the answers again
        val history = open(student.findViewById(R.id.act_observe_student_overview_history_record))
        val rows = history.findViewById<RecyclerView>(R.id.act_observe_student_history_recycler)
        // With the new record dated today the history has 4 rows; row 0 is a header whose title is
        // today's ISO date, and row 1 opens the detail.
        assertTrue(loaded(rows, 4))
        assertEquals(LocalDate.now().toString(), item(rows, 0).findViewById<TextView>(R.id.recycle_item_observe_student_history_item_title).text.toString())
        val detail = open(item(rows, 1).findViewById(R.id.observe_history_item_layout))
        assertTrue(detail is ObserveHistoryDetailActivity)
        // The detail reads the advice from its own decor view and shows the saved suggestion
        // again.
        assertTrue(Screens.waitFor { advice(detail.window.decorView) == "张小明宝宝情绪经常愉快。" })
        Screens.dump(detail, "observe_history_detail")
    }

    @Test
    fun anAnswerIsNeededAndAHeightOutOfRangeIsRefused() {
        val (_, _, sub) = editor()
        val save = sub.view!!.findViewById<View>(R.id.frag_observe_healt_edit_sub_save)
        save.performClick()
        // Saving with no answer is refused with this toast before any request goes out.
        assertEquals("请选择记录后再发送", toast())
        // A height of 2000 is refused, and the check below shows neither click sent a save
        // request.
        question(sub, 0, 0).findViewById<EditText>(R.id.recy_observe_record_edit_sub_type_one_height_edit).setText("2000")
        save.performClick()
        assertEquals("你输入的身高有误，请修改", toast())
        assertTrue(calls("teacher/observation/childItem/question/save").isEmpty())
    }

    @Test
    fun aTargetsExplanationOpens() {
        val (_, _, sub) = editor()
        // Target row 1 has an info button that opens that target's explanation screen.
        val info = open(item(questions(sub), 1).findViewById(R.id.recy_observe_record_edit_to_info_detail))
        assertTrue(info is ObserveRecordEditInfoActivity)
        assertEquals("情绪安定愉快", info.findViewById<TextView>(R.id.act_observe_info_domain_title).text.toString())
        assertEquals("多鼓励孩子表达情绪", info.findViewById<TextView>(R.id.act_observe_info_detail_info).text.toString())
    }

    @Test
    fun pickedRobotPhotosAreSentWithTheRecord() {
        val (_, edit, sub) = editor()
        while (Screens.nextIntent() != null) Unit
        sub.view!!.findViewById<View>(R.id.frag_observe_health_edit_sub_to_weidou_photo).performClick()
        // The intent is captured instead of followed, because its result must go back to the
        // editor through receiveResult.
        val asked = Screens.nextIntent()!!
        val photos = Robolectric.buildActivity(WeidouPhotoActivity::class.java, asked).setup().get()
        val grid = photos.findViewById<GridView>(R.id.act_weidou_photo_title_gridview)
        assertTrue(Screens.waitFor { grid.adapter?.count == 3 })
        Screens.dump(photos, "weidou_photos")
        // getView builds the cell for position 1 outside any layout; clicking its parent layout
        // selects that photo.
        grid.adapter.getView(1, null, grid).findViewById<View>(R.id.act_weidou_photo_parent_layout).performClick()
        photos.findViewById<View>(R.id.iv_common_right).performClick()
        assertTrue(photos.isFinishing)
        // Hands the photo screen's result to the editor, as the framework would on return.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, shadowOf(photos).resultIntent)
        idle()
        assertEquals("你选择了1张照片，以下部分展示", sub.view!!.findViewById<TextView>(R.id.frag_observe_health_edit_sub_weidou_photo_tip).text.toString())
        question(sub, 1, 0).findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_no).performClick()
        // Send, unlike save, finishes the editor and stores sendFlag 1.
        sub.view!!.findViewById<View>(R.id.frag_observe_healt_edit_sub_send).performClick()
        assertTrue(Screens.waitFor { edit.isFinishing })
        assertEquals("发送成功", toast())
        val sent = server.db.getJSONArray("observeRecords").map { it as JSONObject }.last()
        assertEquals(1, sent.getIntValue("sendFlag"))
        assertEquals("3=否;", sent.getString("answers"))
        // The selected photo, the second cell, is stored as a URL ending in media/w1-2.png
        // followed by ";".
        assertTrue(sent.getString("weidouPhoto").endsWith("media/w1-2.png;"))
    }

    @Test
    fun theShuduCardOpensTheReportsFullScreenWithTheirSettings() {
        val (main, _) = shuduTab(0)
        val entrance = open(main.findViewById(R.id.frag_main_shudu_shudu_card))
        assertTrue(entrance is ShuduEntranceActivity)
        var day: Fragment? = null
        // The entrance hosts a ShuduDayFragment of its own, which loads the same two day rows as
        // the tab.
        assertTrue(Screens.waitFor { day = (entrance as ShuduEntranceActivity).supportFragmentManager.fragments.firstOrNull { it is ShuduDayFragment }; day?.view != null })
        assertTrue(loaded(list(day!!), 2))
        assertTrue(shown(entrance, "数读"))
        assertTrue(open(entrance.findViewById(R.id.iv_common_right)) is ShuduSettingActivity)
    }

    @Test
    fun writingFromADomainOpensTheEditorOnThatDomain() {
        val a = overview()
        // The language card opens its domain screen, where all three students lack records.
        val domain = open(a.findViewById(R.id.act_observation_language_bg)) as ObserveDomainActivity
        var none: RecyclerView? = null
        // Page 1 of the domain screen holds the students without records; it may attach late,
        // hence the wait.
        assertTrue(Screens.waitFor { none = domain.supportFragmentManager.fragments.getOrNull(1)?.view?.findViewById(R.id.frag_observe_student_with_record); none != null })
        assertTrue(loaded(none!!, 3))
        val edit = open(item(none!!, 0).findViewById(R.id.recy_observe_record_to_write))
        assertTrue(edit is ObserveRecordEditActivity)
        // Writing from this domain asks for child_item_id 4, and the editor pager is already on
        // page 1.
        assertTrue(Screens.waitFor { calls("teacher/observation/childItem/question").any { it.getIntValue("child_item_id") == 4 } })
        assertEquals(1, edit.findViewById<ViewPager>(R.id.activity_observe_record_edit_viewpager).currentItem)
    }

    /** 张小明's observation history, opened from his month overview. */
    private fun history(): Pair<Activity, RecyclerView> {
        val a = overview()
        val student = open(item(a.findViewById(R.id.act_observation_recycle), 0))
        // Reaches the history through the overview and the student's month overview, the same path
        // a teacher takes.
        val h = open(student.findViewById(R.id.act_observe_student_overview_history_record))
        return h to h.findViewById(R.id.act_observe_student_history_recycler)
    }

    @Test
    fun aSentRecordOpensReadOnlyFromTheHistory() {
        val (_, rows) = history()
        // Without extra records the history has two rows, and row 1 is a sent record.
        assertTrue(loaded(rows, 2))
        assertEquals("已发送", item(rows, 1).findViewById<TextView>(R.id.recy_observe_student_history_domain_status).text.toString())
        val detail = open(item(rows, 1).findViewById(R.id.observe_history_item_layout))
        assertTrue(Screens.waitFor { advice(detail.window.decorView) == "多练习单脚站立" })
        // A sent record opens read-only: the save/send bar is GONE and the advice box is disabled.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.frag_observe_healt_edit_sub_save_layout).visibility)
        assertFalse(detail.findViewById<View>(R.id.frag_observe_healt_edit_sub_advice_edittext).isEnabled)
        val inner = item(detail.findViewById(R.id.frag_observe_health_edit_sub_recy), 0).findViewById<RecyclerView>(R.id.recy_observe_record_edit_sub_recy)
        // The stored answers come back as checked radio buttons: yes on the first question, no on
        // the second.
        assertTrue(item(inner, 0).findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_yes).isChecked)
        assertTrue(item(inner, 1).findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_no).isChecked)
    }

    @Test
    fun anUnsentRecordIsChangedAndSentFromTheHistory() {
        // An unsent record for student 1, dated now, is added at index 1 of observeRecords. It has
        // no advice or photos and answers "3=否;". Against two rows without it, the history then
        // shows 4.
        server.db.getJSONArray("observeRecords").add(JSONObject().fluentPut("id", 2).fluentPut("studentId", 1).fluentPut("childItemId", 1)
            .fluentPut("teacherId", 1).fluentPut("answers", "3=否;").fluentPut("suggestion", "").fluentPut("suggestionType", 0)
            .fluentPut("teacherPhoto", "").fluentPut("weidouPhoto", "").fluentPut("startDate", "2025.12.1").fluentPut("endDate", "2025.12.2")
            .fluentPut("recordDate", System.currentTimeMillis()).fluentPut("sendFlag", 0))
        val (history, rows) = history()
        assertTrue(loaded(rows, 4))
        assertEquals("未发送", item(rows, 1).findViewById<TextView>(R.id.recy_observe_student_history_domain_status).text.toString())
        // Pending intents are drained and the click's intent is kept, so the detail can be built
        // from it and its result routed back to the history.
        while (Screens.nextIntent() != null) Unit
        item(rows, 1).findViewById<View>(R.id.observe_history_item_layout).performClick()
        val asked = Screens.nextIntent()!!
        val detail = Robolectric.buildActivity(ObserveHistoryDetailActivity::class.java, asked).setup().get()
        val targets = detail.findViewById<RecyclerView>(R.id.frag_observe_health_edit_sub_recy)
        assertTrue(Screens.waitFor { targets.adapter?.itemCount == 2 })
        // The first question of target row 1 is question 3, shown with no checked from the stored
        // answer.
        val q3 = item(item(targets, 1).findViewById(R.id.recy_observe_record_edit_sub_recy), 0)
        assertTrue(q3.findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_no).isChecked)
        q3.findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_yes).performClick()
        detail.findViewById<View>(R.id.frag_observe_healt_edit_sub_send).performClick()
        assertTrue(Screens.waitFor { detail.isFinishing })
        // Sending updates the record in place at index 1: sendFlag becomes 1, the answer becomes
        // yes, and startDate keeps its stored text.
        val sent = server.db.getJSONArray("observeRecords").getJSONObject(1)
        assertEquals(1, sent.getIntValue("sendFlag"))
        assertEquals("3=是;", sent.getString("answers"))
        assertEquals("2025.12.1", sent.getString("startDate"))
        // the history reloads on the detail's answer
        shadowOf(history).receiveResult(asked, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        assertTrue(Screens.waitFor { item(rows, 1).findViewById<TextView>(R.id.recy_observe_student_history_domain_status).text.toString() == "已发送" })
    }

    @Test
    fun aTeachersPhotoIsUploadedAndSavedWithTheRecord() {
        val (_, edit, sub) = editor()
        val grid = sub.view!!.findViewById<GridView>(R.id.frag_observe_health_edit_sub_teacher_photo_gridview)
        // The GridView has no child views until measured and laid out; child 0 is the add cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
        // the add cell offers camera or album; the album opens the picker
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        var choose: DialogFragment? = null
        // The camera/album chooser is added to the sub-page's fragment manager under the tag
        // "tag".
        assertTrue(Screens.waitFor { choose = sub.fragmentManager!!.findFragmentByTag("tag") as DialogFragment?; choose?.view != null })
        while (Screens.nextIntent() != null) Unit
        // Row 1 of the chooser is the album, which starts the picture selector activity.
        item(choose!!.view!!.findViewById(R.id.recyclerView), 1).performClick()
        val picker = Screens.nextIntent()!!
        assertEquals(PictureSelectorActivity::class.java.name, picker.component!!.className)
        // A three-byte temp file serves as the picked image; path and compressPath both point to
        // it.
        val file = File.createTempFile("observe", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val media = LocalMedia().apply { path = file.path; compressPath = file.path }
        // The picker's result returns the media list under the extra "extra_result_media", the key
        // the editor reads.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("extra_result_media", arrayListOf(media)))
        idle()
        question(sub, 1, 0).findViewById<RadioButton>(R.id.recy_observe_record_edit_sub_type_two_yes).performClick()
        sub.view!!.findViewById<View>(R.id.frag_observe_healt_edit_sub_save).performClick()
        assertTrue(Screens.waitFor { calls("teacher/observation/childItem/question/save").isNotEmpty() })
        val saved = server.db.getJSONArray("observeRecords").map { it as JSONObject }.last()
        val photo = saved.getString("teacherPhoto")
        // The stored teacherPhoto must start with the server's base URL plus "media/" and end with
        // the temp file's name and ";", which shows the file was uploaded before the record was
        // saved.
        assertTrue(photo, photo.startsWith(server.baseUrl() + "media/") && photo.endsWith(file.name + ";"))
    }
}
