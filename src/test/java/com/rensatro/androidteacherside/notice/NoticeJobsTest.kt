/*
 * Robolectric tests, run as the logged-in teacher, of class and school notices, system messages,
 * the week schedule, course add and edit, the course library, picture OCR with speech, and
 * uploads. Screens are entered with Screens.follow(). Results go back to the starting screen
 * through answer(), which hands a finished activity's result to its parent. Recorded requests are
 * read with called() and waitCall(), and persisted state through server.db. List rows are found by
 * text through lay() and row(), which lay a RecyclerView out large enough that every row exists.
 * Many steps call Screens.waitFor(1) { false }: the condition never holds, so the call only gives
 * queued work a short time to run before the next check.
 */
package com.rensatro.androidteacherside.notice

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.contrarywind.view.WheelView
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.circle.CirclePushPeopleActivity
import com.rensatro.androidteacherside.ui.dynamic.ClassDynamicPublishActivity
import com.rensatro.androidteacherside.ui.dynamic.DynamicActivity
import com.rensatro.androidteacherside.ui.dynamic.DynamicDetailActivity
import com.rensatro.androidteacherside.ui.dynamic.SystemDynamicDetailActivity
import com.rensatro.androidteacherside.ui.dynamic.fragment.SchoolDynamicFragment
import com.rensatro.androidteacherside.ui.dynamic.fragment.SystemDynamicFragment
import com.rensatro.androidteacherside.ui.schedule.BaseClassScheduleActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleAddActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleEditActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleLibraryActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleLibraryDetailsActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleOcrActivity
import com.rensatro.androidteacherside.ui.schedule.fragment.ClassSchedulePageFragment
import com.rensatro.androidteacherside.weidget.ClassScheduleMaterialView
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.util.MD5Utils
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Notices and schedule jobs: class notice, school notices, system messages, week schedule, course library, OCR. */
class NoticeJobsTest : AppTest() {

    @Before
    fun login() {
        // Each test starts with the teacher logged in, so screens load that teacher's notices and
        // courses.
        loginTeacher()
    }

    // ---- helpers ----

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Hands the finished [child]'s result back to [parent], as Android does. */
    private fun answer(parent: Activity, child: Activity) {
        // Passes the child's own intent, result code and result data to the parent's result
        // handling, the step Android would take when the child finishes.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // A never-true condition, so this only lets the parent's reaction to the result run before
        // the caller goes on.
        Screens.waitFor(1) { false }
    }

    /**
     * Holds the lock on the recorded-call list while copying out the matches, so reading does not
     * race with requests still being recorded. Each match is reduced to its params object.
     */
    private fun called(path: String): List<JSONObject> = synchronized(server.calls) { server.calls.filter { it.getString("path") == path }.map { it.getJSONObject("params") } }

    /**
     * Fails with the path named if no such call is recorded before the wait ends.
     */
    private fun waitCall(path: String) = assertTrue("no call to $path", Screens.waitFor { called(path).isNotEmpty() })

    /**
     * Collects text from visible TextViews only, each followed by '|'. A row titled A with date B
     * gives "A|B|", and rows are matched with contains, so part of a title is enough.
     */
    private fun text(v: View): String {
        val out = StringBuilder()
        fun walk(x: View) {
            // A view that is not VISIBLE hides its whole subtree, even children that are
            // themselves visible.
            if (x.visibility != View.VISIBLE) return
            if (x is TextView) out.append(x.text).append('|')
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out.toString()
    }

    /**
     * Screens.texts of the activity, one per line, for checks that look for a phrase anywhere on
     * the screen.
     */
    private fun shown(a: Activity) = Screens.texts(a).joinToString("\n")

    private fun confirmDialog() {
        // Assumes the confirmation is the newest dialog shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.determine).performClick()
    }

    /**
     * First fragment of type F in the support fragment manager; first() throws if there is none.
     */
    private inline fun <reified F : Fragment> page(a: FragmentActivity): F = a.supportFragmentManager.fragments.filterIsInstance<F>().first()

    /** Lays the whole list out at once, so rows below the screen's end exist too. */
    private fun lay(list: RecyclerView): List<View> {
        // An exact 20000 by 20000 size lets the RecyclerView attach every row instead of only
        // those on a real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 20000, 20000)
        // Only attached children are returned, in layout order. The schedule list's footer comes
        // last, which the add tests rely on.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(list: RecyclerView, text: String): View {
        // Re-lays the list on each poll because rows arrive from the server asynchronously. On
        // failure the message lists the text of every row.
        assertTrue("no row $text in ${lay(list).map { text(it) }}", Screens.waitFor { lay(list).any { text(it).contains(text) } })
        return lay(list).first { text(it).contains(text) }
    }

    /**
     * Returns true once no row contains the text, so callers assert deletions with it.
     */
    private fun noRow(list: RecyclerView, text: String) = Screens.waitFor { lay(list).none { text(it).contains(text) } }

    /** A field of the course form (its ids recur inside the material view). */
    private fun <T : View> field(a: Activity, id: Int): T {
        // The form is the parent of the material view. Searching only its direct children skips
        // the same ids reused inside the material view. first() throws if the id is missing, and
        // the unchecked cast only fails where the caller uses the wrong type.
        val form = a.findViewById<View>(R.id.csmv).parent as ViewGroup
        @Suppress("UNCHECKED_CAST")
        return (0 until form.childCount).map { form.getChildAt(it) }.first { it.id == id } as T
    }

    /** The gallery (MediaStore) holds one file; in the picker the app started, the user taps it. */
    private fun pickFromGallery(parent: Activity, uri: Uri, name: String, mime: String, bytes: ByteArray, duration: Long = 0) {
        val app = RuntimeEnvironment.getApplication()
        // The picker reads the gallery only with storage permission, so it is granted first.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // Inserting a MediaStore row makes the file appear in the picker. A duration is only set
        // when positive, which is the video case.
        val item = app.contentResolver.insert(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            if (duration > 0) put(MediaStore.Video.Media.DURATION, duration)
        })!!
        // The DATA column gives the path Robolectric assigned to the row. The bytes are written
        // there, with parent folders created, so the app can read a real file.
        val path = app.contentResolver.query(item, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        File(path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        val picker = Screens.follow()
        // The picker screen the app started, whose grid shows the gallery items.
        val grid = picker.findViewById<GridView>(R.id.picture_grid)
        // newest first: the file just added
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        // The picker's result goes back to the screen that asked for the file.
        answer(parent, picker)
    }

    // ---- publish a class notice ----

    @Test
    fun publishClassNoticeReachesSchoolNotices() {
        val screen = open(ClassDynamicPublishActivity::class.java)
        screen.findViewById<EditText>(R.id.ed_title).setText("家长会通知")
        screen.findViewById<View>(R.id.ll_push_range).performClick()
        val people = Screens.follow() as CirclePushPeopleActivity
        row(people.findViewById(R.id.recycle), "张小明").performClick()
        people.findViewById<View>(R.id.tv_save).performClick()
        answer(screen, people)
        // Picking one person gives exactly one recipient entry on the publish screen.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rv_push_container).adapter!!.itemCount)
        // rightText is the title bar's right action, which sends here.
        screen.rightText!!.performClick()
        // the rich text page answers getContent() with what was typed in it
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_publish))
        // Sending first asks the rich-text page for its content through this script.
        assertEquals("javascript:getContent()", web.lastEvaluatedJavascript)
        // The callback gets the JSON-encoded string, quotes included, as a WebView returns script
        // strings. The assertion on content below shows the app removes them.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"<p>周五下午三点开家长会</p>\"")
        waitCall("teacher/main_page/publish_notice")
        assertTrue(Screens.waitFor { screen.isFinishing })
        assertEquals("发送班级动态成功", ShadowToast.getTextOfLatestToast())
        val sent = called("teacher/main_page/publish_notice")[0]
        assertEquals("<p>周五下午三点开家长会</p>", sent.getString("content"))

        val notices = open(DynamicActivity::class.java)
        // The published notice now appears in the school notices list the server returns.
        row(page<SchoolDynamicFragment>(notices).view!!.findViewById(R.id.recycle), "家长会通知")
    }

    @Test
    fun publishClassNoticeInsertsPickedVideoAndPhotoIntoTheText() {
        val screen = open(ClassDynamicPublishActivity::class.java)
        // The pick button opens a chooser dialog, and tv_video chooses video.
        screen.findViewById<View>(R.id.fl_pick).performClick()
        Screens.waitFor(1) { false }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_video).performClick()
        // the gallery holds one 10 s video
        pickFromGallery(screen, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", ByteArray(2048), 10_000L)
        // The picked file is uploaded before it goes into the text.
        waitCall("common/upload")
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_publish))
        // The upload's URL is inserted into the editor through an addHtml script call.
        assertTrue(Screens.waitFor { web.lastEvaluatedJavascript.startsWith("javascript:addHtml(") })
        // The inserted markup is a video tag pointing at the stub server's media path.
        assertTrue(web.lastEvaluatedJavascript.contains("<video src=${server.baseUrl()}media/"))
        // a photo comes back cropped from the picker and goes in as a picture
        screen.findViewById<View>(R.id.fl_pick).performClick()
        Screens.waitFor(1) { false }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo).performClick()
        pickFromGallery(screen, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.png", "image/png", ByteArray(2048))
        // The photo goes in as an img tag under the same media path.
        assertTrue(Screens.waitFor { web.lastEvaluatedJavascript.contains("<img src=${server.baseUrl()}media/") })
    }

    @Test
    fun publishClassNoticeRulesTitleThenRecipientsThenBody() {
        val screen = open(ClassDynamicPublishActivity::class.java)
        // Sending with nothing filled in shows the title error first.
        screen.rightText!!.performClick()
        Screens.waitFor(1) { false }
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.ed_title).setText("家长会通知")
        screen.rightText!!.performClick()
        Screens.waitFor(1) { false }
        // With a title but no recipients, the recipient error follows.
        assertEquals("请选择推送人", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.ll_push_range).performClick()
        val people = Screens.follow() as CirclePushPeopleActivity
        row(people.findViewById(R.id.recycle), "张小明").performClick()
        people.findViewById<View>(R.id.tv_save).performClick()
        answer(screen, people)
        screen.rightText!!.performClick()
        // an empty editor answers ""
        shadowOf(screen.findViewById<WebView>(R.id.web_publish)).lastEvaluatedJavascriptCallback.onReceiveValue("\"\"")
        Screens.waitFor(1) { false }
        assertEquals("请输入正文", ShadowToast.getTextOfLatestToast())
        // None of the refusals sent a publish request.
        assertTrue(called("teacher/main_page/publish_notice").isEmpty())
    }

    // ---- school notices ----

    @Test
    fun schoolNoticesListOpenAndDeleteSelected() {
        val screen = open(DynamicActivity::class.java)
        val list = page<SchoolDynamicFragment>(screen).view!!.findViewById<RecyclerView>(R.id.recycle)
        row(list, "冬季传染病预防")
        // Tapping a row's content_layout opens that notice's detail screen.
        row(list, "元旦放假通知").findViewById<View>(R.id.content_layout).performClick()
        val detail = Screens.follow() as DynamicDetailActivity
        // The detail page's URL carries the notice id, the user id and the notice type, all 1
        // here.
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.contains("noticeId=1&userId=1&noticeType=1"))

        // The right action toggles selection mode, and its label changes to the cancel text.
        screen.rightText!!.performClick()
        assertEquals("取消", screen.rightText!!.text.toString())
        row(list, "元旦放假通知").findViewById<View>(R.id.recy_item_dynamic_msg_check).performClick()
        screen.findViewById<View>(R.id.frag_dynamic_delete).performClick()
        confirmDialog()
        waitCall("teacher/message/v1/delete")
        // The checked notice's id is sent as notice_ids.
        assertEquals("1", called("teacher/message/v1/delete")[0].getString("notice_ids"))
        // Only the deleted notice leaves the list; the unchecked one must stay.
        assertTrue(noRow(list, "元旦放假通知"))
        row(list, "冬季传染病预防")
    }

    @Test
    fun deletingWithNothingSelectedAsksForASelection() {
        val screen = open(DynamicActivity::class.java)
        val list = page<SchoolDynamicFragment>(screen).view!!.findViewById<RecyclerView>(R.id.recycle)
        row(list, "元旦放假通知")
        screen.rightText!!.performClick()
        screen.findViewById<View>(R.id.frag_dynamic_delete).performClick()
        Screens.waitFor(1) { false }
        assertEquals("请先选择需要删除的内容", ShadowToast.getTextOfLatestToast())
        // With nothing checked, a toast asks for a selection and no delete request goes out.
        assertTrue(called("teacher/message/v1/delete").isEmpty())
    }

    // ---- system messages ----

    @Test
    fun systemMessageOpensItsDetailAndIsMarkedRead() {
        val screen = open(DynamicActivity::class.java)
        // Page index 1 of the pager holds the system messages.
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val list = page<SystemDynamicFragment>(screen).view!!.findViewById<RecyclerView>(R.id.recycle)
        row(list, "积分到账").findViewById<View>(R.id.content_layout).performClick()
        val detail = Screens.follow()
        assertTrue(detail is SystemDynamicDetailActivity)
        assertTrue(shown(detail).contains("您获得了10积分。"))
        waitCall("teacher/message/read")
        // The read call records teacher id 1 in the readBy list of the second message on the
        // server.
        assertTrue(server.db.getJSONArray("messages").getJSONObject(1).getJSONArray("readBy").contains(1))
    }

    @Test
    fun systemMessagesSelectAllAndDelete() {
        val screen = open(DynamicActivity::class.java)
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val fragment = page<SystemDynamicFragment>(screen).view!!
        val list = fragment.findViewById<RecyclerView>(R.id.recycle)
        row(list, "积分到账")
        screen.rightText!!.performClick()
        // This control checks every row at once.
        fragment.findViewById<View>(R.id.frag_dynamic_check_or_uncheck).performClick()
        fragment.findViewById<View>(R.id.frag_dynamic_delete).performClick()
        confirmDialog()
        waitCall("teacher/message/v1/delete")
        // Deleting system messages sends notice_type "2".
        assertEquals("2", called("teacher/message/v1/delete")[0].getString("notice_type"))
        assertTrue(noRow(list, "积分到账"))
        assertTrue(noRow(list, "系统升级公告"))
    }

    // ---- week schedule ----

    private val today: String get() = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date())

    /**
     * Finds the day page whose CourseDayBean argument has the given yyyy/MM/dd date, today by
     * default. first() throws when the shown week has no such day, so tests use the lookup as an
     * assertion.
     */
    private fun dayPage(a: FragmentActivity, date: String = today): ClassSchedulePageFragment =
        a.supportFragmentManager.fragments.filterIsInstance<ClassSchedulePageFragment>().first { (it.arguments!!.getSerializable("data") as com.rensatro.androidteacherside.model.CourseDayBean).date == date }

    @Test
    fun weekScheduleShowsTodaysCoursesAndDeletesOne() {
        val screen = open(ClassScheduleActivity::class.java)
        val list = dayPage(screen).view!!.findViewById<RecyclerView>(R.id.recycler_schedule)
        row(list, "音乐活动")
        // Each course row has its own del view, which asks for confirmation before deleting.
        row(list, "美术活动").findViewById<View>(R.id.del).performClick()
        confirmDialog()
        waitCall("teaching/course/delete")
        assertTrue(noRow(list, "美术活动"))
        // The deleted course, id 1, is also gone from the server's courses.
        assertTrue(server.db.getJSONArray("courses").none { (it as JSONObject).getIntValue("id") == 1 })
    }

    @Test
    fun weekButtonsMoveBySevenDays() {
        val screen = open(ClassScheduleActivity::class.java)
        // Expected date for the page after one press of next: today plus 7 days.
        val next = Calendar.getInstance().apply { add(Calendar.DATE, 7) }
        screen.findViewById<View>(R.id.ib_next_schedule_act).performClick()
        Screens.waitFor(1) { false }
        dayPage(screen, SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(next.time))
        // Two presses of previous go back 14 days from the next week, landing on today minus 7.
        screen.findViewById<View>(R.id.ib_previous_schedule_act).performClick()
        screen.findViewById<View>(R.id.ib_previous_schedule_act).performClick()
        Screens.waitFor(1) { false }
        val prev = Calendar.getInstance().apply { add(Calendar.DATE, -7) }
        dayPage(screen, SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(prev.time))
    }

    // ---- add and edit a course ----

    private fun pickTime(hour: Int, minute: Int) {
        // Works on the newest dialog, the time picker opened by the caller.
        val dialog = ShadowDialog.getLatestDialog()
        val wheels = ArrayList<WheelView>()
        val buttons = ArrayList<TextView>()
        fun walk(v: View) {
            if (v is WheelView) wheels.add(v)
            if (v is TextView) buttons.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Depth-first collection, so wheels and TextViews are listed in view order.
        walk(dialog.window!!.decorView)
        // The fourth and fifth wheels are set as hour and minute; the item index is used as the
        // value itself.
        wheels[3].currentItem = hour
        wheels[4].currentItem = minute
        // Confirms with the dialog's first TextView whose text matches.
        buttons.first { it.text == "确定" }.performClick()
    }

    @Test
    fun addDetailedCourseWithNameSuggestionAndPermission() {
        val screen = open(ClassScheduleActivity::class.java)
        val day = dayPage(screen)
        val list = day.view!!.findViewById<RecyclerView>(R.id.recycler_schedule)
        row(list, "音乐活动")
        // the footer "+" under the day's courses
        (lay(list).last() as ViewGroup).getChildAt(0).performClick()
        // The footer's add control starts the add screen for that day.
        val add = Screens.follow() as ClassScheduleAddActivity
        Screens.waitFor(1) { false }
        field<View>(add, R.id.name).performClick()
        Screens.waitFor(1) { false }
        // Typing part of a name filters the suggestion list, from which a full name is picked.
        add.findViewById<EditText>(R.id.et_course_name_popup).setText("语言")
        val names = add.findViewById<RecyclerView>(R.id.rv_name_list_popup)
        row(names, "语言活动").findViewById<View>(R.id.tv_name_popup_list_item).performClick()
        Screens.waitFor(1) { false }
        field<View>(add, R.id.time_layout).performClick()
        // 10 and 30 become the time "10:30" in the add request.
        pickTime(10, 30)
        field<EditText>(add, R.id.theme).setText("讲故事")
        field<EditText>(add, R.id.content).setText("听《小红帽》并复述。")
        add.rightText!!.performClick()
        Screens.waitFor(1) { false }
        // a new course enters the library: choose who may see it
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), "本园可见").performClick()
        waitCall("teaching/course/add")
        val sent = called("teaching/course/add")[0]
        assertEquals("语言活动", sent.getString("course_name"))
        assertEquals("10:30", sent.getString("time"))
        assertEquals(today, sent.getString("date"))
        // The visibility option picked in the dialog is sent as permission "2".
        assertEquals("2", sent.getString("permission"))
        assertTrue(Screens.waitFor { add.isFinishing })
        // Once add has finished, its result lets the schedule show the new course.
        answer(screen, add)
        row(list, "语言活动")
    }

    @Test
    fun addCourseRefusesNoNameNoTimeOrThemeEqualToName() {
        val screen = open(ClassScheduleActivity::class.java)
        val list = dayPage(screen).view!!.findViewById<RecyclerView>(R.id.recycler_schedule)
        row(list, "音乐活动")
        (lay(list).last() as ViewGroup).getChildAt(0).performClick()
        val add = Screens.follow() as ClassScheduleAddActivity
        Screens.waitFor(1) { false }
        add.rightText!!.performClick()
        Screens.waitFor(1) { false }
        // Saving with no name shows the name error first.
        assertEquals(add.getString(R.string.class_schedule_edit_name_error), ShadowToast.getTextOfLatestToast())
        field<View>(add, R.id.name).performClick()
        Screens.waitFor(1) { false }
        // The DONE action accepts the typed name without picking a suggestion.
        add.findViewById<EditText>(R.id.et_course_name_popup).apply { setText("午睡") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Screens.waitFor(1) { false }
        add.rightText!!.performClick()
        Screens.waitFor(1) { false }
        assertEquals(add.getString(R.string.class_schedule_edit_time_error), ShadowToast.getTextOfLatestToast())
        field<View>(add, R.id.time_layout).performClick()
        pickTime(13, 0)
        field<EditText>(add, R.id.theme).setText("午睡")
        add.rightText!!.performClick()
        Screens.waitFor(1) { false }
        // With name and time set, a theme equal to the name is refused.
        assertEquals("作息内容与学习主题不能相同", ShadowToast.getTextOfLatestToast())
        assertTrue(called("teaching/course/add").isEmpty())
        assertFalse(add.isFinishing)
    }

    @Test
    fun editCourseShowsItsDetailAndSavesTheChange() {
        val screen = open(ClassScheduleActivity::class.java)
        val list = dayPage(screen).view!!.findViewById<RecyclerView>(R.id.recycler_schedule)
        row(list, "美术活动").findViewById<View>(R.id.main).performClick()
        val edit = Screens.follow() as ClassScheduleEditActivity
        val theme = field<EditText>(edit, R.id.theme)
        // The theme is loaded from the server after the screen opens, so the test waits for it.
        assertTrue(Screens.waitFor { theme.text.toString() == "认识颜色" })
        assertEquals("美术活动", field<TextView>(edit, R.id.name).text.toString())
        theme.setText("认识三原色")
        edit.rightText!!.performClick()
        waitCall("teaching/course/add")
        // Edits go through the same add endpoint, carrying the existing course id "1".
        assertEquals("1", called("teaching/course/add")[0].getString("id"))
        // The first server course now holds the new theme.
        assertEquals("认识三原色", server.db.getJSONArray("courses").getJSONObject(0).getString("theme"))
        assertTrue(Screens.waitFor { edit.isFinishing })
    }

    // ---- course library ----

    private fun addScreen(): ClassScheduleAddActivity = open(ClassScheduleAddActivity::class.java,
        BaseClassScheduleActivity.getIntent(RuntimeEnvironment.getApplication(), ClassScheduleAddActivity::class.java, 12.0, 17.3, today))

    @Test
    fun pickMaterialFromCourseLibraryFillsTheForm() {
        val add = addScreen()
        // Opens the course library from the add screen.
        add.findViewById<View>(R.id.library).performClick()
        val library = Screens.follow() as ClassScheduleLibraryActivity
        row(library.findViewById(R.id.recycle), "认识颜色").performClick()
        val details = Screens.follow() as ClassScheduleLibraryDetailsActivity
        assertTrue(shown(details).contains("认识红黄蓝三原色，尝试混色。"))
        details.rightText!!.performClick()
        Screens.waitFor(1) { false }
        // The "fill all" option takes the material's name, theme and content back.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), "全部填入").performClick()
        // Results go back in two steps: details to library, then library, which finishes itself,
        // to the add screen.
        answer(library, details)
        assertTrue(library.isFinishing)
        answer(add, library)
        assertEquals("美术活动", field<TextView>(add, R.id.name).text.toString())
        assertEquals("认识颜色", field<EditText>(add, R.id.theme).text.toString())
        assertEquals("认识红黄蓝三原色，尝试混色。", field<EditText>(add, R.id.content).text.toString())
    }

    @Test
    fun librarySearchByTypeAndCategoryIsKeptInHistory() {
        val library = open(ClassScheduleLibraryActivity::class.java)
        val results = library.findViewById<RecyclerView>(R.id.recycle)
        row(results, "认识颜色")
        // The type control opens a popup window in which the search type is chosen.
        library.findViewById<View>(R.id.type).performClick()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        row(pop.contentView.findViewById(R.id.recycle), "学习主题").performClick()
        assertEquals("学习主题", library.findViewById<TextView>(R.id.type).text.toString())
        // A category tab narrows the search; its selection also sends a search of its own.
        row(library.findViewById(R.id.tab_layout), "科学").performClick()
        val search = library.findViewById<EditText>(R.id.search)
        search.requestFocus()
        search.setText("沉")
        // The DONE action runs the typed search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        row(results, "沉与浮")
        assertTrue(noRow(results, "认识颜色"))
        // the category's own search may be logged after the typed one started
        assertTrue(Screens.waitFor { called("teaching/course/v1/search/subject").last().getString("key_word") == "沉" })
        val sent = called("teaching/course/v1/search/subject").last()
        // The chosen type and category each go out as "2".
        assertEquals("2", sent.getString("search_type"))
        assertEquals("2", sent.getString("category_id"))
        assertEquals("沉", sent.getString("key_word"))
        // the key is remembered under the type and offered when the box is focused empty
        library.findViewById<View>(R.id.cancel).performClick()
        search.requestFocus()
        Screens.waitFor(1) { false }
        // History is kept per search type and holds only the one key searched.
        assertEquals(listOf("沉"), LocalData.getClassScheduleLibraryHistory("学习主题"))
    }

    // ---- OCR and speech ----

    /** A picture with printed words, as a teacher would photograph a page. */
    private fun picture(words: String): ByteArray {
        // Headless mode lets AWT draw without a display.
        System.setProperty("java.awt.headless", "true")
        // A 900 by 200 white image with black 64-point bold text drawn at x 40, baseline y 120,
        // large and plain enough to be recognised.
        val img = BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 900, 200)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 64)
        g.drawString(words, 40, 120)
        g.dispose()
        val out = ByteArrayOutputStream()
        // Encoded as PNG to match the image/png gallery entry.
        ImageIO.write(img, "png", out)
        return out.toByteArray()
    }

    /** Opens the add screen, picks a gallery picture for its materials and waits for its text and upload on the OCR screen. */
    private fun recognisedPicture(): Pair<ClassScheduleAddActivity, ClassScheduleOcrActivity> {
        // storage was allowed when the app asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val add = addScreen()
        // material_hint1 opens the material source dialog.
        field<View>(add, R.id.material_hint1).performClick()
        Screens.waitFor(1) { false }
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), "相册图片").performClick()
        // The gallery holds one PNG with printed text; picking it leads to the OCR screen.
        pickFromGallery(add, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "course.png", "image/png", picture("PLAY WITH WATER"))
        val ocr = Screens.follow() as ClassScheduleOcrActivity
        // Recognition gets a wait of 90, much longer than other steps, before its text must
        // appear.
        assertTrue(Screens.waitFor(90) { ocr.findViewById<EditText>(R.id.content).text.contains("PLAY WITH WATER") })
        // The picture is also uploaded from the OCR screen.
        waitCall("common/upload")
        return add to ocr
    }

    @Test
    fun recognisePictureTextAndReadItAloud() {
        val (add, ocr) = recognisedPicture()
        val voice = ocr.findViewById<ImageView>(R.id.voice)
        // Tapping voice starts reading the text aloud, and the icon switches to the pause image.
        voice.performClick()
        // createdFromResId shows which drawable resource the image view now shows.
        assertEquals(R.mipmap.class_schedule_ocr_voice_pause, shadowOf(voice.drawable).createdFromResId)
        // the speech finishes and the button turns back
        assertTrue(Screens.waitFor { shadowOf(voice.drawable).createdFromResId == R.mipmap.class_schedule_ocr_voice })
        // Going back sets a result whose data extra holds a JSON array of CoursePictureBean.
        ocr.onBackPressed()
        val back = JSON.parseArray(shadowOf(ocr).resultIntent.getStringExtra("data"), CoursePictureBean::class.java)
        assertTrue(back[0].content!!.contains("PLAY WITH WATER"))
        // The first picture carries the recognised text and a URL under the stub server's media
        // path.
        assertTrue(back[0].url.startsWith(server.baseUrl() + "media/"))
        // the form's materials now hold the uploaded picture with its text
        answer(add, ocr)
        // The material view now holds exactly one photo, with that same URL.
        assertEquals(back[0].url, field<ClassScheduleMaterialView>(add, R.id.csmv).getPhotoData().single().url)
    }

    @Test
    fun courseSavedAfterOcrThenNameKeepsTheUploadedPictureAndItsText() {
        val (add, ocr) = recognisedPicture()
        ocr.onBackPressed()
        answer(add, ocr)
        // the name is picked after the OCR screen, then the time
        field<View>(add, R.id.name).performClick()
        Screens.waitFor(1) { false }
        // The name is entered by DONE after returning from OCR, to check that this order keeps the
        // picture.
        add.findViewById<EditText>(R.id.et_course_name_popup).apply { setText("科学活动") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Screens.waitFor(1) { false }
        field<View>(add, R.id.time_layout).performClick()
        pickTime(10, 0)
        add.rightText!!.performClick()
        Screens.waitFor(1) { false }
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), "本园可见").performClick()
        waitCall("teaching/course/add")
        // The last saved course with this name, taken from the server's db.
        val course = server.db.getJSONArray("courses").map { it as JSONObject }.last { it.getString("courseName") == "科学活动" }
        // subjectUrl holds the pictures as a JSON array; single() checks there is exactly one.
        val saved = JSON.parseArray(course.getString("subjectUrl"), CoursePictureBean::class.java).single()
        assertTrue(saved.url.startsWith(server.baseUrl() + "media/"))
        assertTrue(saved.content!!.contains("PLAY WITH WATER"))
    }

    // ---- uploads ----

    @Test
    fun uploadedFileIsServedBackAtTheUrlItGot() {
        // 4096 bytes set to index times 7, cut to a byte, so the content is not uniform; index 40
        // gives 280, stored as 24.
        val bytes = ByteArray(4096) { (it * 7).toByte() }
        var url = ""
        // The success callback delivers the uploaded file's URL.
        QiniuUploadHelper.uploadFile(bytes, object : QiniuUploadHelper.IUploadCallBack {
            override fun onUploadSucceed(imageUrl: String) { url = imageUrl }
        })
        assertTrue(Screens.waitFor { url.isNotEmpty() })
        // The bytes downloaded from that URL must equal the bytes uploaded.
        assertArrayEquals(bytes, URL(url).readBytes())
    }
}
