/*
 * Drives the app and its shared library through jobs that start outside the normal screen flow:
 * push broadcasts, the WeChat callback, a conversation deep link, the media screens, the file
 * downloader, the contact presenter, and the launch and background reports. These run on
 * Robolectric against the test server from AppTest. Each job is started through the app's own
 * entry point, such as a broadcast, an intent, a static start helper or a presenter call. The test
 * then polls with Screens.waitFor until the started intent, a view's text, a toast or a record in
 * server.calls or server.db shows the result. follow picks up the intent the app started and
 * launches that activity. Every activity built through open is kept in opened, so closeScreens can
 * pause, stop and destroy them newest first after each test.
 */
package com.rensatro.androidteacherside.system

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.sdk.android.push.MessageReceiver
import com.liulishuo.filedownloader.services.FileDownloadService
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.LinkManListBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.StartPageActivity
import com.rensatro.androidteacherside.ui.chat.ConversationActivity
import com.rensatro.androidteacherside.ui.chat.presenter.ChatPresenter
import com.rensatro.androidteacherside.ui.chat.view.ChatView
import com.rensatro.androidteacherside.ui.dynamic.DynamicDetailActivity
import com.rensatro.androidteacherside.ui.dynamic.SystemDynamicDetailActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.wxapi.WXEntryActivity
import com.rensatro.wd.library.config.Constants
import com.rensatro.wd.library.ui.media.AudioActivity
import com.rensatro.wd.library.ui.media.OfficeActivity
import com.rensatro.wd.library.ui.media.VideoPlayActivity
import com.rensatro.wd.library.util.MD5Utils
import com.rensatro.wd.library.util.PathUtils
import com.rensatro.wd.library.util.PcmUtil
import com.rensatro.wd.library.util.playAudio
import com.rensatro.wd.library.util.playVideo
import com.rensatro.wd.library.util.previewPhotos
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The system and library jobs: push taps, the WeChat callback, a conversation by URI, media players, downloads, reports. */
class SystemJobsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<out Activity>>()

    @After
    fun closeScreens() {
        // Activities are torn down newest first. runCatching lets the loop go on when one
        // controller throws, so the remaining activities are still closed.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * The controller is added to opened before setup runs, so closeScreens still reaches it if
     * setup throws. setup takes the activity through create, start and resume, so its views and
     * startup code have run when it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Opens the activity the app started last. */
    private fun follow(): Activity {
        var intent: Intent? = null
        // waitFor keeps re-reading nextIntent until one appears and stores it in intent. check
        // fails the test with the message if none arrives.
        check(Screens.waitFor { intent = Screens.nextIntent(); intent != null }) { "no activity was started" }
        // The intent's component names the target class, which is loaded by name so this helper
        // can open any screen the app starts.
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    /**
     * This is the first teacher record in the test server's database, where the report tests look
     * for the fields the app posted.
     */
    private fun teacher() = server.db.getJSONArray("teachers").getJSONObject(0)

    /**
     * Broadcasts what the push SDK sends when a notification is tapped, limited to this package so
     * only the app's receiver gets it. extraMap is raw JSON carrying type and notice_id, and it
     * may be null.
     */
    private fun tapPush(extraMap: String?) = app.sendBroadcast(Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
        .setPackage(app.packageName).putExtra("title", "通知").putExtra("summary", "新通知").putExtra("extraMap", extraMap))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // ---- jobs ----

    @Test
    fun tappedNoticePushOpensItsNotice() {
        loginTeacher()
        tapPush("""{"type":1,"notice_id":"5"}""")
        val screen = follow() as DynamicDetailActivity
        // The page URL must end with the notice id 5, the user id 1 of the teacher signed in by
        // loginTeacher, and notice type 1, so the push and the session both feed it.
        assertTrue(shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.endsWith("?noticeId=5&userId=1&noticeType=1"))
    }

    @Test
    fun tappedSystemPushOpensTheMessage() {
        loginTeacher()
        // Here notice_id is a JSON number, yet the read call below is expected to carry it as the
        // string "2".
        tapPush("""{"type":9,"notice_id":2}""")
        // Unlike follow, the started intent is checked by class name before anything is opened.
        var intent: Intent? = null
        assertTrue(Screens.waitFor { intent = Screens.nextIntent(); intent != null })
        assertEquals(SystemDynamicDetailActivity::class.java.name, intent!!.component!!.className)
        val screen = open(SystemDynamicDetailActivity::class.java, intent)
        // the message opened is marked read, and shown as the server gives it back
        assertTrue(Screens.waitFor { server.calls.any { it.getString("path") == "teacher/message/read" && it.getJSONObject("params").getString("message_id") == "2" } })
        // The title is polled because it fills in only after the server answers. The content is
        // then read once, as it is expected to come with the same answer.
        assertTrue(Screens.waitFor { text(screen, R.id.dynamic_title) == "积分到账" })
        assertEquals("您获得了10积分。", text(screen, R.id.dynamic_content))
    }

    @Test
    fun arrivingPushCreatesTheNotificationChannel() {
        // as the push SDK delivers it
        app.sendBroadcast(Intent(MessageReceiver.ACTION_NOTIFICATION).setPackage(app.packageName).putExtra("title", "通知"))
        // idle lets the queued receiver work run first. If channel "1" was never created,
        // getNotificationChannel returns null and reading importance throws.
        idle()
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("1")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    @Test
    fun weChatCallbackScreenClosesItself() {
        // The screen is expected to call finish during setup, so isFinishing is already true when
        // open returns.
        assertTrue(open(WXEntryActivity::class.java).isFinishing)
    }

    @Test
    fun conversationOpenedByItsUriShowsItsTitle() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.rensatro.androidteacherside/conversation/private?targetId=2&title=小明妈妈"))
        // the manifest's filter takes the URI to the conversation screen
        assertEquals(ConversationActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // A URI without a title parameter is covered in conversationTitleNeedsTheUri.
        val screen = open(ConversationActivity::class.java, intent)
        assertEquals("小明妈妈", text(screen, R.id.iv_common_title))
    }

    @Test
    fun playedVideoIsSavedToTheGallery() {
        // Granted up front so saving passes the storage check, which
        // videoIsNotSavedWithoutStoragePermission denies instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = open(Activity::class.java)
        // The last URL segment, lesson, becomes lesson.mp4, and the second argument, Kindergarten,
        // becomes its folder, as the path assertion below expects.
        host.playVideo(server.baseUrl() + "media/lesson", "Kindergarten")
        val screen = follow() as VideoPlayActivity
        screen.findViewById<TextView>(R.id.save).performClick()
        // The save click opens a confirm dialog, and its commit button starts the save.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_commit).performClick()
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("视频保存成功至") == true })
        // The toast's text after its first line break is the saved file's path.
        val saved = File(ShadowToast.getTextOfLatestToast().substringAfter("\n"))
        assertEquals("Kindergarten/lesson.mp4", "${saved.parentFile!!.name}/${saved.name}")
        // A non-empty file shows that bytes were written, not just a file created.
        assertTrue(saved.length() > 0)
    }

    @Test
    fun playedAudioPlaysAndSeeks() {
        val url = server.baseUrl() + "media/song.mp3"
        // Tells the shadow player this source lasts 90 000 ms, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(90_000, 0))
        playAudio(open(Activity::class.java), url, "儿歌")
        val screen = follow() as AudioActivity
        assertEquals("儿歌", text(screen, R.id.tv_title))
        val bar = screen.findViewById<SeekBar>(R.id.musicSeekBar)
        // Once the bar's max is the duration in milliseconds, the total time shows as 01:30 (90
        // 000 ms = 1 min 30 s).
        assertTrue(Screens.waitFor { bar.max == 90_000 })
        assertTrue(Screens.waitFor { text(screen, R.id.tv_musicTotal) == "01:30" })
        // Calls the listener as if the user dragged the bar to 30 000 ms.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 30_000, true)
        // the next 200 ms tick shows the new place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        // 30 000 ms reads as 00:30. Dividing progress by 1000 compares whole seconds, so a
        // position a few milliseconds off still passes.
        assertEquals("00:30", text(screen, R.id.tv_musicTime))
        assertEquals(30, bar.progress / 1000)
    }

    @Test
    fun documentOpensInTheOfficeScreen() {
        val url = server.baseUrl() + "media/plan.pdf"
        // start receives the title and the URL, and the screen is expected to load that URL
        // unchanged in its WebView.
        OfficeActivity.start(open(Activity::class.java), "教案", url)
        val screen = follow() as OfficeActivity
        assertEquals("教案", text(screen, R.id.iv_common_title))
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
    }

    @Test
    fun photosOpenInThePreview() {
        val photo = LocalMedia().apply { path = server.baseUrl() + "media/p1.png" }
        open(Activity::class.java).previewPhotos(0, listOf(photo))
        // No activity is built here, only the intent is read. It is read once, with no wait, since
        // the start is expected to be immediate.
        val intent = Screens.nextIntent()!!
        assertEquals(PictureSelectorActivity::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals(photo.path, (intent.getSerializableExtra("preview") as List<LocalMedia>)[0].path)
    }

    @Test
    fun downloadedPcmIsPlayedToTheEnd() {
        // what Android does when the downloader binds its service
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        // Binding to that component returns this service's binder, so the downloader connects
        // without a separate process.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
        // Emptied first so the single-file check at the end sees only this download. listFiles
        // must not return null, so the cache folder has to exist already.
        File(PathUtils.getCache("DOWNLOAD_PATH")).listFiles()!!.forEach { it.delete() }
        var over = false
        PcmUtil.play(server.baseUrl() + "media/report.pcm", object : PcmUtil.OnPlayOverListener {
            override fun playOver() {
                over = true
            }
        })
        // the downloader hands its callbacks to the main thread after short delays
        val deadline = System.currentTimeMillis() + 20_000
        // Looper time and real time both advance, because the download runs on other threads while
        // its callbacks wait on the main looper. Each pass idles 20 ms of looper time and sleeps
        // 20 ms. After 20 s the loop stops and assertTrue(over) fails.
        while (!over && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(over)
        // the server's bytes, saved under the download cache
        assertEquals(70L, File(PathUtils.getCache("DOWNLOAD_PATH")).listFiles()!!.single().length())
    }

    @Test
    fun contactListComesFromTheServer() {
        loginTeacher()
        var got: LinkManListBean? = null
        // A minimal ChatView uses a plain Activity as its context and has its own disposables.
        // Only the contact-list callback records anything.
        val view = object : ChatView {
            val host = open(Activity::class.java)
            val bag = CompositeDisposable()
            override fun getContext(): Context = host
            override fun getDisposables() = bag
            override fun getLinkManListSuccess(data: LinkManListBean) {
                got = data
            }
        }
        // The view is attached before the request so the result has somewhere to be delivered.
        ChatPresenter().apply { attachView(view) }.getLinkManList()
        assertTrue(Screens.waitFor { got != null })
        // The list must be non-empty and every entry a parent with a non-empty name, so an empty
        // list does not pass.
        assertTrue(got!!.list.isNotEmpty() && got!!.list.all { it.userType == "parent" && it.userName!!.isNotEmpty() })
    }

    @Test
    fun startReportsTheDeviceAndTheAppVersion() {
        loginTeacher()
        // a new process: the user comes back from storage
        UserConfig::class.java.getDeclaredField("user").apply { isAccessible = true }.set(null, null)
        // Launched as from the home screen. With the stored login, the start screen is expected to
        // move on to MainActivity.
        open(StartPageActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(follow() is MainActivity)
        // Polled because the report arrives after the main screen opens. deviceType "2", the
        // library's DEVICE_ID and the installed versionName must reach the same record.
        assertTrue(Screens.waitFor { teacher().getString("phoneInformation")?.endsWith("教师端") == true })
        assertEquals("2", teacher().getString("deviceType"))
        assertEquals(Constants.DEVICE_ID, teacher().getString("deviceId"))
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, teacher().getString("appVersion"))
    }

    @Test
    fun goingToTheBackgroundIsReported() {
        loginTeacher()
        // Built directly rather than through open, so it is not in opened and the test destroys it
        // itself.
        val c = Robolectric.buildActivity(ConversationActivity::class.java).setup()
        // Pause and stop without destroy put the app in the background, which should make the
        // server record a time in backgroundAt.
        c.pause().stop()
        assertTrue(Screens.waitFor { teacher().getString("backgroundAt") != null })
        c.destroy()
    }

    // ---- rules and error paths ----

    @Test
    fun pushWithoutAKnownTypeOpensNothing() {
        loginTeacher()
        // Three taps must route nowhere: no extraMap, JSON without a type, and type 3, which is
        // neither of the types 1 and 9 routed above.
        listOf(null, """{"notice_id":"5"}""", """{"type":3,"notice_id":"5"}""").forEach { tapPush(it) }
        // A condition that never holds turns waitFor into a plain wait, giving the receivers time
        // to start something before nextIntent is checked.
        Screens.waitFor(1) { false }
        assertNull(Screens.nextIntent())
    }

    @Test
    fun conversationTitleNeedsTheUri() {
        val plain = open(ConversationActivity::class.java)
        // With no URI the title stays empty. A URI without a title parameter falls back to 会话界面.
        assertEquals("", text(plain, R.id.iv_common_title))
        val noTitle = open(ConversationActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.rensatro.androidteacherside/conversation/private?targetId=2")))
        assertEquals("会话界面", text(noTitle, R.id.iv_common_title))
    }

    @Test
    fun videoIsNotSavedWithoutStoragePermission() {
        // No storage permission is granted here, so the save click has to request it.
        VideoPlayActivity.start(open(Activity::class.java), server.baseUrl() + "media/lesson", "Kindergarten")
        val screen = follow()
        screen.findViewById<TextView>(R.id.save).performClick()
        Screens.waitFor(1) { false }
        val asking = screen.fragmentManager.findFragmentByTag("rx_permissions")
        // Passing DENIED to the rx_permissions fragment's result handler plays the user refusing,
        // without any system dialog.
        asking.onRequestPermissionsResult(42, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.picture_jurisdiction) })
        // With permission refused, no confirm dialog may appear.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun videoInTheDownloadCacheIsCopiedOnceThenKept() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A file named lesson already in the download cache, holding the text cached, plays an
        // earlier download.
        File(PathUtils.getCache("DOWNLOAD_PATH"), "lesson").writeText("cached")
        VideoPlayActivity.start(open(Activity::class.java), server.baseUrl() + "media/lesson", "Kindergarten")
        val screen = follow()
        fun save() {
            screen.findViewById<TextView>(R.id.save).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_commit).performClick()
        }
        save()
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("视频保存成功至") == true })
        // The saved copy holds cached, so it came from the cache and not from the server.
        assertEquals("cached", File(ShadowToast.getTextOfLatestToast().substringAfter("\n")).readText())
        save()
        // A second save finds the target file already there and reports it rather than writing it
        // again.
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == "文件已存在" })
    }

    @Test
    fun backgroundIsNotReportedWhenLoggedOut() {
        // Saving null logs out, so the background report must never reach the server.
        UserConfig.saveUser(null)
        Robolectric.buildActivity(ConversationActivity::class.java).setup().pause().stop().destroy()
        Screens.waitFor(1) { false }
        assertFalse(server.calls.any { it.getString("path") == "common/app/background" })
    }
}
