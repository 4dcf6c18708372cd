/*
 * Drives the circle tab's screens under Robolectric against the in-process server, asserting on
 * both the text shown and the JSON the server keeps in server.db, which is always read or changed
 * under that object's lock. A job builds a logged-in screen (circleTab, detail, editPost3 or a
 * bare CircleAddActivity), waits with Screens.waitFor until the loaded text appears, and clicks
 * views found by their text through View.find, text and row. The screen the app starts is taken
 * with Screens.follow or Screens.nextIntent. Results go back by hand through receiveResult, and
 * requests are checked through what calls(path) returns for each path. loginTeacher has to run
 * before a screen is built.
 */
package com.rensatro.androidteacherside.circle

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CircleStudentCountBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.circle.CircleAddActivity
import com.rensatro.androidteacherside.ui.circle.CircleEditActivity
import com.rensatro.androidteacherside.ui.circle.CircleFilterActivity
import com.rensatro.androidteacherside.ui.circle.CircleLibraryActivity
import com.rensatro.androidteacherside.ui.circle.dialog.CircleLibraryContentDialog
import com.rensatro.androidteacherside.ui.circle.CirclePushPeopleActivity
import com.rensatro.androidteacherside.ui.circle.CircleStatisticsActivity
import com.rensatro.androidteacherside.ui.circle.CircleStudentDetailActivity
import com.rensatro.androidteacherside.ui.circle.fragment.CircleAllFragment
import com.rensatro.androidteacherside.ui.circle.fragment.CircleAuditedFragment
import com.rensatro.androidteacherside.ui.circle.fragment.CircleStudentCountFragment
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.main.fragment.CircleFragment
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageGroupActivity
import com.rensatro.wd.library.ui.media.VideoPlayActivity
import com.rensatro.wd.library.util.MD5Utils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ReasonForDeleteImgDialog

/** Circle tab jobs: approve or reject parents' posts, edit before approval, the feed, filter and statistics, recipients, publish. */
class CircleJobsTest : AppTest() {

    // ---------------------------------------------------------------- helpers

    private fun article(id: Int): JSONObject? = synchronized(server.db) {
        // Returns null once the article is gone, which the delete jobs wait for. The lock is the
        // same one held by the code that writes server.db.
        server.db.getJSONArray("articles").map { it as JSONObject }.firstOrNull { it.getIntValue("id") == id }
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child in index order,
     * and the first match wins. Hidden views are searched too, unlike Screens.texts.
     */
    private fun View.find(pred: (View) -> Boolean): View? {
        if (pred(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(pred)?.let { return it }
        return null
    }

    /**
     * Matches by substring, so "王老师：好看" also finds a line that has a name in front of the comment.
     * When several TextViews contain the text, the first in tree order is returned. Null means the
     * text isn't on screen, and the jobs wait for that when a post or comment should disappear.
     */
    private fun View.text(t: String): TextView? = find { it is TextView && it.text.toString().contains(t) } as TextView?

    /** The list row (a child of its RecyclerView) that holds [v]. */
    private fun row(v: View): View {
        // The precondition is that v sits inside a RecyclerView. Otherwise the climb reaches the
        // decor view, whose parent isn't a View, and the cast throws ClassCastException.
        var x = v
        // Stops at the direct child of the list (the item view), so clicks and findViewById act on
        // the whole row and not only on the matched text.
        while (x.parent !is RecyclerView) x = x.parent as View
        return x
    }

    /**
     * Only the latest toast is compared, and only for exact equality, so a later toast hides an
     * earlier one. The expected text is the assertion's message.
     */
    private fun assertToast(text: String) = assertTrue(text, Screens.waitFor { ShadowToast.getTextOfLatestToast() == text })

    private fun drainStarted() {
        // nextStartedActivity removes each intent as it reads it, so this loop empties the queue.
        // Afterwards the next Screens.follow returns the screen that the job's own click started,
        // not one that was queued while the main screen was set up.
        while (Screens.nextIntent() != null) Unit
    }

    /** The main screen on its circle tab, logged in. */
    private fun circleTab(): Pair<MainActivity, CircleFragment> {
        // The login has to come first so that the main screen is built for a saved user.
        loginTeacher()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The CircleFragment is looked up only after skip(1).
        main.skip(1)
        // single() throws unless exactly one CircleFragment is attached.
        val circle = main.supportFragmentManager.fragments.filterIsInstance<CircleFragment>().single()
        // The fragment's view exists only after the looper has run its pending work, and the jobs
        // dereference circle.view!! right away.
        Screens.waitFor { circle.view != null }
        drainStarted()
        return main to circle
    }

    /**
     * Pages as the jobs use them: 0 holds the students with posts waiting, 1 the audited feed and
     * 2 the full feed. Passing false means no smooth scroll. The type parameter is reified so that
     * filterIsInstance<F> can check the class at run time, and single() throws when none or
     * several fragments of type F are attached.
     */
    private inline fun <reified F : Fragment> page(circle: CircleFragment, index: Int): F {
        circle.view!!.findViewById<ViewPager>(R.id.vp_content_circle_act).setCurrentItem(index, false)
        return circle.childFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /**
     * Takes the last matching dialog, so after the dialog is reopened the newest one is found.
     * Returns null when there is none or when its view isn't created yet.
     */
    private fun reasonDialog(activity: FragmentActivity) =
            activity.supportFragmentManager.fragments.filterIsInstance<ReasonForDeleteImgDialog>().lastOrNull()?.view

    /** Picks the reasons named in the open delete-reason dialog, types [other], and saves. */
    private fun pickReasons(activity: FragmentActivity, vararg names: String, other: String = "") {
        check(Screens.waitFor { reasonDialog(activity) != null }) { "no reason dialog" }
        val dialog = reasonDialog(activity)!!
        // With no names, "图片模糊" serves as the sign that the reason list has loaded.
        check(Screens.waitFor { dialog.text(names.firstOrNull() ?: "图片模糊") != null }) { "reasons not shown" }
        // Each reason is toggled by a click on its row, so naming a reason twice would deselect it
        // again.
        for (n in names) row(dialog.text(n)!!).performClick()
        // The text is set even when other is empty, so the saved reason text is exactly other.
        dialog.findViewById<EditText>(R.id.other_reason).setText(other)
        dialog.findViewById<View>(R.id.save).performClick()
    }

    /** Chooses every offered recipient on the recipients screen, as the publish screen opens it. */
    private fun pickAllRecipients(add: CircleAddActivity) {
        add.findViewById<View>(R.id.ll_push_range).performClick()
        val people = Screens.follow() as CirclePushPeopleActivity
        assertTrue(Screens.waitFor { people.window.decorView.text("李小红妈妈") != null })
        // rightText is clicked to select all, as in the numbered jobs.
        people.rightText!!.performClick()
        people.findViewById<View>(R.id.tv_save).performClick()
        // Robolectric doesn't carry a result from one built activity to another. The recipients
        // screen's own intent stands as the request, and whatever it passed to setResult is handed
        // to the publish screen.
        shadowOf(add).receiveResult(people.intent, Activity.RESULT_OK, shadowOf(people).resultIntent)
    }

    /** Opens the pick dialog and taps [choice] (video or photo). */
    private fun pickDialog(add: CircleAddActivity, choice: Int) {
        add.findViewById<View>(R.id.fl_pick).performClick()
        // The dialog is the fragment tagged "tag". Its view has to exist before the choice can be
        // clicked.
        check(Screens.waitFor { add.supportFragmentManager.findFragmentByTag("tag")?.view != null })
        // choice is a view id inside that dialog: R.id.tv_photo or R.id.tv_video.
        add.supportFragmentManager.findFragmentByTag("tag")!!.view!!.findViewById<View>(choice).performClick()
    }

    private fun detail(studentId: Int, name: String): CircleStudentDetailActivity {
        loginTeacher()
        // Opens the student's detail screen directly with a CircleStudentCountBean.Item built from
        // (1, "", studentId, name), without the list click used in circleTab.
        val intent = Intent().putExtra("bean", CircleStudentCountBean.Item(1, "", studentId, name))
        return Robolectric.buildActivity(CircleStudentDetailActivity::class.java, intent).setup().get()
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun approveParentsPostStudentByStudent() {
        val (main, circle) = circleTab()
        val pending = circle.view!!
        // the first page lists each student with posts waiting
        assertTrue(Screens.waitFor { pending.text("张小明") != null })
        row(pending.text("张小明")!!).performClick()
        val screen = Screens.follow() as CircleStudentDetailActivity
        assertTrue(Screens.waitFor { screen.window.decorView.text("在家画了一幅画。") != null })
        screen.rightText!!.performClick() // select all
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_operation).visibility)
        screen.findViewById<View>(R.id.tv_publish).performClick()
        // Approval shows on the server side as auditState becoming 1 for article 3, the post of
        // 张小明 shown here.
        assertTrue(Screens.waitFor { article(3)!!.getIntValue("auditState") == 1 })
        // An approved post leaves the list of posts waiting.
        assertTrue(Screens.waitFor { screen.window.decorView.text("在家画了一幅画。") == null })
        assertToast(main.getString(R.string.circle_student_detail_publish_toast))
    }

    /** Back from approving, the audited feed (loaded before) shows the approved post. */
    @Test
    fun approvedPostShowsInAuditedFeedOnReturn() {
        val (main, circle) = circleTab()
        // The audited feed is loaded before the approval, so the job checks that the feed reloads
        // and not that it loads for the first time.
        val audited = page<CircleAuditedFragment>(circle, 1).view!!
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") != null })
        val pending = page<CircleStudentCountFragment>(circle, 0).view!!
        assertTrue(Screens.waitFor { pending.text("张小明") != null })
        row(pending.text("张小明")!!).performClick()
        val screen = Screens.follow() as CircleStudentDetailActivity
        assertTrue(Screens.waitFor { screen.window.decorView.text("在家画了一幅画。") != null })
        screen.rightText!!.performClick()
        screen.findViewById<View>(R.id.tv_publish).performClick()
        assertTrue(Screens.waitFor { screen.window.decorView.text("在家画了一幅画。") == null })
        // finish alone doesn't deliver the result to the main screen, so receiveResult passes the
        // detail screen's result on.
        screen.finish() // back
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        // Switches the pager back to the audited page. The fragment it returns isn't needed.
        page<CircleAuditedFragment>(circle, 1)
        // scrolls down the feed while looking for the post
        val list = audited.findViewById<RecyclerView>(R.id.recyclerView)
        // Each poll scrolls 100 pixels, so the RecyclerView binds rows further down until the
        // approved post is among them.
        assertTrue(Screens.waitFor { list.scrollBy(0, 100); audited.text("在家画了一幅画。") != null })
    }

    /**
     * Rejecting sets auditState to 0 and stores the chosen reasons as ids joined by ";". Here
     * "图片模糊" and "含有其他小朋友" give "1;2", and the typed text goes to reason.
     */
    @Test
    fun rejectPostWithReasons() {
        val screen = detail(2, "李小红")
        assertTrue(Screens.waitFor { screen.window.decorView.text("学会了自己穿衣服。") != null })
        screen.findViewById<CheckBox>(R.id.cb_select).performClick()
        screen.findViewById<View>(R.id.tv_clear).performClick()
        pickReasons(screen, "图片模糊", "含有其他小朋友", other = "照片太暗")
        assertTrue(Screens.waitFor { article(4)!!.getIntValue("auditState") == 0 })
        assertEquals("1;2", article(4)!!.getString("reasonIds"))
        assertEquals("照片太暗", article(4)!!.getString("reason"))
        assertToast(screen.getString(R.string.circle_student_detail_clear_toast))
    }

    /** The edit screen of 张小明's post 3, logged in. */
    private fun editPost3(): CircleEditActivity {
        loginTeacher()
        // The post's id 3 is passed with its title, and photo is an empty string.
        val intent = Intent().putExtra("id", 3).putExtra("title", "张小明").putExtra("photo", "")
        val screen = Robolectric.buildActivity(CircleEditActivity::class.java, intent).setup().get()
        return screen
    }

    /**
     * Striking one of the three pictures and saving with the reason "内容不适宜" leaves 2 pictures in
     * picture_list and sends reason_ids "3" with the save.
     */
    @Test
    fun editPostStrikingAPicture() {
        val screen = editPost3()
        val grid = screen.findViewById<GridView>(R.id.image)
        // every picture of the post is offered; the last one is struck
        assertTrue(Screens.waitFor { grid.childCount == 3 })
        // The URL is read from the adapter before the click, so it can be checked as absent after
        // saving.
        val struck = grid.adapter.getItem(2) as String
        grid.getChildAt(2).findViewById<View>(R.id.image).performClick()
        // Tapping a picture marks it struck by showing its delete_text.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById<View>(R.id.delete_text).visibility)
        screen.findViewById<View>(R.id.confirm).performClick()
        pickReasons(screen, "内容不适宜")
        assertTrue(Screens.waitFor { screen.isFinishing })
        val pictures = article(3)!!.getJSONArray("picture_list")
        assertFalse(pictures.contains(struck))
        assertEquals(2, pictures.size)
        assertEquals("3", calls("teacher/main_page/article/save").single().getString("reason_ids"))
    }

    /**
     * Like, comment and delete act on article 1, whose row shows "学会了折纸飞机！".
     */
    @Test
    fun feedLikeCommentAndDelete() {
        val (_, circle) = circleTab()
        val audited = page<CircleAuditedFragment>(circle, 1).view!!
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") != null })
        val post = row(audited.text("学会了折纸飞机！")!!)
        // like
        post.findViewById<CheckBox>(R.id.cb_like).performClick()
        assertTrue(Screens.waitFor { article(1)!!.getJSONArray("likedBy").contains(1) })
        // The count shows 2 after the teacher's own like, so the post started with one like.
        assertEquals("2", post.findViewById<CheckBox>(R.id.cb_like).text.toString())
        // comment: the box opens, Enter sends
        post.findViewById<View>(R.id.tv_comment).performClick()
        val box = audited.findViewById<EditText>(R.id.et_comment)
        assertEquals(View.VISIBLE, box.visibility)
        box.setText("好看")
        // Only an Enter key-up event is sent, and that alone sends the comment.
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(Screens.waitFor { post.text("王老师：好看") != null })
        assertEquals("好看", article(1)!!.getJSONArray("comment_list").getJSONObject(1).getString("content"))
        // delete the own comment
        post.text("王老师：好看")!!.let { (it.parent as View).performClick() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.determine).performClick()
        assertTrue(Screens.waitFor { article(1)!!.getJSONArray("comment_list").size == 1 })
        assertTrue(Screens.waitFor { post.text("王老师：好看") == null })
        // delete the post
        post.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.determine).performClick()
        assertTrue(Screens.waitFor { article(1) == null })
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") == null })
    }

    /**
     * nextIntent only reads the requested intent, so neither the photo preview nor the video
     * player is actually created.
     */
    @Test
    fun feedPhotoPreviewAndVideoPlayOpen() {
        val (_, circle) = circleTab()
        val audited = page<CircleAuditedFragment>(circle, 1).view!!
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") != null })
        val photos = row(audited.text("学会了折纸飞机！")!!).findViewById<GridView>(R.id.ngv_picture_item_item_content_growth_fmt)
        assertTrue(Screens.waitFor { photos.childCount == 2 })
        photos.getChildAt(1).findViewById<View>(R.id.iv_photo).performClick()
        val preview = Screens.nextIntent()!!
        assertEquals(PictureSelectorActivity::class.java.name, preview.component!!.className)
        // The "preview" extra tells the preview request apart from a plain picker request with the
        // same class.
        assertTrue(preview.hasExtra("preview"))
        // the same post as a video, after a pull to refresh
        synchronized(server.db) { article(1)!!.put("video_url", server.baseUrl() + "media/a1.mp4") }
        audited.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Safe-call, because the video view can be missing from the tree until the refreshed row
        // is bound.
        assertTrue(Screens.waitFor { audited.findViewById<View>(R.id.rl_video_item_item_content_growth_fmt)?.visibility == View.VISIBLE })
        audited.findViewById<View>(R.id.rl_video_item_item_content_growth_fmt).performClick()
        val play = Screens.nextIntent()!!
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
    }

    @Test
    fun openCourseMaterialLinkedFromPost() {
        val (main, circle) = circleTab()
        val audited = page<CircleAuditedFragment>(circle, 1).view!!
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") != null })
        val post = row(audited.text("学会了折纸飞机！")!!)
        // the lesson's theme in the text opens the lesson's content
        val text = post.findViewById<TextView>(R.id.tv_content)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single().onClick(text)
        // The lesson's content opens as a CircleLibraryContentDialog attached to the main screen,
        // not to the fragment.
        assertTrue(Screens.waitFor { main.supportFragmentManager.fragments.filterIsInstance<CircleLibraryContentDialog>().lastOrNull()?.view?.text("认识红黄蓝三原色。") != null })
        // the attachment strip opens the materials: a picture group and a video
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.number_layout).visibility)
        post.findViewById<View>(R.id.number_layout).performClick()
        val library = Screens.follow() as CircleLibraryActivity
        assertTrue(Screens.waitFor { library.window.decorView.text("颜色歌视频") != null && library.window.decorView.text("共2张") != null })
        // A video row opens VideoPlayActivity, and a row showing "共2张" opens
        // RobotMediaImageGroupActivity.
        row(library.window.decorView.text("颜色歌视频")!!).performClick()
        assertEquals(VideoPlayActivity::class.java.name, Screens.nextIntent()!!.component!!.className)
        row(library.window.decorView.text("共2张")!!).performClick()
        assertEquals(RobotMediaImageGroupActivity::class.java.name, Screens.nextIntent()!!.component!!.className)
    }

    /**
     * Filtering sends the chosen date and student with the request for the full feed. Position 2
     * in the date grid, the third item, goes out as date "2", and 李小红 goes out as student_id "2".
     */
    @Test
    fun filterFeedByDateAndStudentThenStatistics() {
        val (main, circle) = circleTab()
        val all = page<CircleAllFragment>(circle, 2).view!!
        assertTrue(Screens.waitFor { all.text("学会了折纸飞机！") != null })
        all.findViewById<View>(R.id.select_layout).performClick()
        val filter = Screens.follow() as CircleFilterActivity
        assertTrue(Screens.waitFor { filter.window.decorView.text("李小红") != null })
        val dates = filter.findViewById<GridView>(R.id.grid_date)
        dates.performItemClick(dates.getChildAt(2), 2, 0) // 最近一周
        filter.window.decorView.text("李小红")!!.performClick()
        filter.rightText!!.performClick()
        // Confirming with rightText finishes the filter screen at once, before any waiting.
        assertTrue(filter.isFinishing)
        shadowOf(main).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        // Polls until the newest request for the full feed carries the chosen student.
        assertTrue(Screens.waitFor { calls("teacher/main_page/article/all").last().getString("student_id") == "2" })
        assertEquals("2", calls("teacher/main_page/article/all").last().getString("date"))
        assertEquals("最近一周", all.findViewById<TextView>(R.id.select_date).text.toString())
        assertEquals("李小红", all.findViewById<TextView>(R.id.student_name).text.toString())
        // newest first: 李小红's posts of the week, pending ones included
        assertTrue(Screens.waitFor { all.text("学会了自己穿衣服。") != null && all.text("学会了折纸飞机！") == null })
        // per-student statistics
        all.findViewById<View>(R.id.tv_statistics).performClick()
        val stats = Screens.follow() as CircleStatisticsActivity
        assertTrue(Screens.waitFor { stats.window.decorView.text("张小明") != null })
        val name = stats.window.decorView.text("张小明")!!
        assertEquals("已发布1条", row(name).findViewById<TextView>(R.id.content).text.toString())
        // The statistics screen requests its counts with filter_type "0".
        assertEquals("0", calls("teacher/main_page/article/v1/audited/count").last().getString("filter_type"))
    }

    /**
     * Selecting all recipients fills the publish screen's list with every person the recipients
     * screen offered. Reopening the screen then shows them checked, and its rightText becomes
     * "取消全选".
     */
    @Test
    fun chooseRecipients() {
        loginTeacher()
        val add = Robolectric.buildActivity(CircleAddActivity::class.java).setup().get()
        add.findViewById<View>(R.id.ll_push_range).performClick()
        val people = Screens.follow() as CirclePushPeopleActivity
        assertTrue(Screens.waitFor { people.window.decorView.text("李小红妈妈") != null })
        people.rightText!!.performClick() // select all
        people.findViewById<View>(R.id.tv_save).performClick()
        shadowOf(add).receiveResult(people.intent, Activity.RESULT_OK, shadowOf(people).resultIntent)
        val chosen = add.findViewById<RecyclerView>(R.id.rv_push_container)
        assertTrue(Screens.waitFor { chosen.text("张小明爸爸") != null })
        // Every person was chosen, so the chosen list has as many items as the recipients adapter
        // holds.
        assertEquals(people.mAdapter.data.size, chosen.adapter!!.itemCount)
        // reopening shows the chosen people checked
        add.findViewById<View>(R.id.ll_push_range).performClick()
        val again = Screens.follow() as CirclePushPeopleActivity
        assertTrue(Screens.waitFor { again.window.decorView.text("李小红妈妈") != null })
        assertTrue(row(again.window.decorView.text("张小明爸爸")!!).findViewById<CheckBox>(R.id.cb_select).isChecked)
        assertEquals("取消全选", again.rightText!!.text.toString())
    }

    /**
     * Publishes text, all recipients and one picture, then checks the stored post and the full
     * feed.
     */
    @Test
    fun publishPostWithPhotoShowsInFeed() {
        val (main, circle) = circleTab()
        circle.view!!.findViewById<View>(R.id.tv_add).performClick()
        val add = Screens.follow() as CircleAddActivity
        add.findViewById<EditText>(R.id.et_content).setText("今天一起做手工")
        pickAllRecipients(add)
        // the pick dialog opens the picker; the picker answers with one picture
        pickDialog(add, R.id.tv_photo)
        val picker = Screens.nextIntent()!!
        assertEquals(PictureSelectorActivity::class.java.name, picker.component!!.className)
        // The picker's answer is faked as a list of LocalMedia under "extra_result_media", the key
        // the publish screen reads.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("extra_result_media", arrayListOf(photo())))
        add.rightText!!.performClick() // publish
        // Twenty seconds instead of the default ten, because publishing first uploads the picture.
        assertTrue(Screens.waitFor(20) { add.isFinishing })
        // The new post is taken as the last entry of articles.
        val post = synchronized(server.db) { server.db.getJSONArray("articles").map { it as JSONObject }.last() }
        assertEquals("今天一起做手工", post.getString("content"))
        assertEquals(1, post.getJSONArray("picture_list").size)
        assertTrue(post.getJSONArray("picture_list").getString(0).startsWith(server.baseUrl() + "media/"))
        // The stored recipients have to include students 1, 2 and 4, each compared as a string.
        assertTrue(post.getJSONArray("targetIds").map { it.toString() }.containsAll(listOf("1", "2", "4")))
        // back on the circle tab the feed shows it
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        val all = page<CircleAllFragment>(circle, 2).view!!
        assertTrue(Screens.waitFor { all.text("今天一起做手工") != null })
        val grid = row(all.text("今天一起做手工")!!).findViewById<GridView>(R.id.ngv_picture_item_item_content_growth_fmt)
        assertEquals(1, grid.adapter.count)
    }

    private fun photo(): LocalMedia {
        // Writes a real 8 by 6 PNG to a temp file, so an upload has bytes to read.
        val file = File.createTempFile("circle", ".png")
        FileOutputStream(file).use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // compressPath is the same file and isCompressed is true. publishOneVideo reuses this
        // object with mimeType 2 and pictureType "video/mp4", while the file stays a PNG.
        return LocalMedia().apply { path = file.path; compressPath = file.path; isCompressed = true; mimeType = 1; pictureType = "image/png" }
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun auditNeedsACheckedPost() {
        // With no post checked, the operation bar stays hidden, publishing only shows the error
        // toast, and no audit request is sent.
        val screen = detail(1, "张小明")
        assertTrue(Screens.waitFor { screen.window.decorView.text("在家画了一幅画。") != null })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_operation).visibility)
        screen.findViewById<View>(R.id.tv_publish).performClick()
        assertToast(screen.getString(R.string.circle_student_detail_error_toast))
        assertTrue(calls("teacher/main_page/article/audit").isEmpty())
    }

    /** A failed save keeps the edit screen open, and the reasons chosen before show as chosen again. */
    @Test
    fun failedEditSaveKeepsChosenReasons() {
        val screen = editPost3()
        val grid = screen.findViewById<GridView>(R.id.image)
        assertTrue(Screens.waitFor { grid.childCount > 0 })
        grid.getChildAt(0).findViewById<View>(R.id.image).performClick()
        // Removing article 3 after the screen has loaded makes the save fail, and the failure
        // shows as the toast "动态不存在".
        synchronized(server.db) { server.db.getJSONArray("articles").remove(article(3)) } // withdrawn meanwhile
        screen.findViewById<View>(R.id.confirm).performClick()
        pickReasons(screen, "图片模糊", "内容不适宜")
        assertTrue(Screens.waitFor { calls("teacher/main_page/article/save").isNotEmpty() && ShadowToast.getTextOfLatestToast() == "动态不存在" })
        assertFalse(screen.isFinishing)
        // Reopens the reason dialog. The reasons picked before the failed save are marked through
        // isSelected, and any other reason isn't.
        screen.findViewById<View>(R.id.confirm).performClick()
        check(Screens.waitFor { reasonDialog(screen)?.text("内容不适宜") != null })
        val dialog = reasonDialog(screen)!!
        assertTrue(dialog.text("图片模糊")!!.isSelected)
        assertTrue(dialog.text("内容不适宜")!!.isSelected)
        assertFalse(dialog.text("含有其他小朋友")!!.isSelected)
    }

    /**
     * Checks run in order: recipients first, then content, then upload. A picture whose file was
     * deleted fails the upload, so nothing reaches publish_child_circle.
     */
    @Test
    fun publishNeedsRecipientsAndContentAndOneKindOfMedia() {
        loginTeacher()
        val add = Robolectric.buildActivity(CircleAddActivity::class.java).setup().get()
        add.rightText!!.performClick()
        assertToast("请选择发布范围")
        pickAllRecipients(add)
        add.rightText!!.performClick()
        assertToast("请输入内容")
        // a picture that can't be read fails its upload: nothing is published
        pickDialog(add, R.id.tv_photo)
        val missing = photo().apply { File(compressPath).delete() }
        shadowOf(add).receiveResult(Screens.nextIntent()!!, Activity.RESULT_OK, Intent().putExtra("extra_result_media", arrayListOf(missing)))
        // with pictures chosen, a video can't be added
        pickDialog(add, R.id.tv_video)
        assertToast("暂不支持同时上传视频和图片")
        // After the toast no picker was requested for the video.
        assertEquals(null, Screens.nextIntent())
        add.rightText!!.performClick()
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == add.getString(R.string.circle_add_upload_error_toast) })
        assertFalse(add.isFinishing)
        assertTrue(calls("teacher/main_page/publish_child_circle").isEmpty())
    }

    /**
     * With showOnly, the recipients of article 1 are listed without checkboxes or the operation
     * bar. With video and ids "1, 4", the checked state follows those ids: 李小红妈妈 is checked and
     * 张小明妈妈 isn't.
     */
    @Test
    fun recipientsReadOnlyAndVideoModes() {
        loginTeacher()
        val readOnly = Robolectric.buildActivity(CirclePushPeopleActivity::class.java,
                Intent().putExtra("id", 1).putExtra("showOnly", true)).setup().get()
        assertTrue(Screens.waitFor { readOnly.window.decorView.text("张小明妈妈") != null })
        assertEquals(View.GONE, row(readOnly.window.decorView.text("张小明妈妈")!!).findViewById<View>(R.id.cb_select).visibility)
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.layout_operation).visibility)
        assertEquals("1", calls("teacher/main_page/get_push_list").single().getString("article_id"))
        val video = Robolectric.buildActivity(CirclePushPeopleActivity::class.java,
                Intent().putExtra("ids", "1, 4").putExtra("video", true)).setup().get()
        assertTrue(Screens.waitFor { video.window.decorView.text("李小红妈妈") != null })
        // In video mode the list comes from the video collection request, which is sent exactly
        // once.
        assertEquals(1, calls("teacher/video/collection/push/list").size)
        assertTrue(row(video.window.decorView.text("李小红妈妈")!!).findViewById<CheckBox>(R.id.cb_select).isChecked)
        assertFalse(row(video.window.decorView.text("张小明妈妈")!!).findViewById<CheckBox>(R.id.cb_select).isChecked)
    }

    @Test
    fun publishOneVideo() {
        loginTeacher()
        val add = Robolectric.buildActivity(CircleAddActivity::class.java).setup().get()
        pickAllRecipients(add)
        pickDialog(add, R.id.tv_video)
        val picker = Screens.nextIntent()!!
        // The video is the same PNG file, marked as video by mimeType and pictureType.
        val video = photo().apply { mimeType = 2; pictureType = "video/mp4" }
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("extra_result_media", arrayListOf(video)))
        // The video area shows only after the answer from the picker has been handled.
        assertTrue(Screens.waitFor { add.findViewById<View>(R.id.act_circle_add_video_layout).visibility == View.VISIBLE })
        add.rightText!!.performClick()
        assertTrue(Screens.waitFor(20) { add.isFinishing })
        val post = synchronized(server.db) { server.db.getJSONArray("articles").map { it as JSONObject }.last() }
        // A published video is stored as a video_url under the server's media path, and
        // picture_list is left empty.
        assertTrue(post.getString("video_url").startsWith(server.baseUrl() + "media/"))
        assertTrue(post.getJSONArray("picture_list").isEmpty())
    }

    /** A post of createTypeCode 3 is deleted only with a reason. */
    @Test
    fun deletingAnotherKindOfPostAsksForAReason() {
        // Article 1 is changed before the circle tab loads, so the first feed already shows it as
        // this kind of post. fluentPut returns the object, so put chains onto it.
        synchronized(server.db) { article(1)!!.fluentPut("createTypeCode", 3).put("auditDate", System.currentTimeMillis()) }
        val (main, circle) = circleTab()
        val audited = page<CircleAuditedFragment>(circle, 1).view!!
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") != null })
        row(audited.text("学会了折纸飞机！")!!).findViewById<View>(R.id.tv_delete).performClick()
        // The reason dialog hangs on the main screen's fragment manager here, not on a detail
        // screen.
        pickReasons(main, "含有其他小朋友")
        assertTrue(Screens.waitFor { article(1) == null })
        val deleted = synchronized(server.db) { server.db.getJSONArray("deletedArticles").getJSONObject(0) }
        // The deleted post is kept under deletedArticles with the reason id, where "含有其他小朋友" is
        // "2".
        assertEquals("2", deleted.getString("reasonIds"))
        assertTrue(Screens.waitFor { audited.text("学会了折纸飞机！") == null })
    }
}
