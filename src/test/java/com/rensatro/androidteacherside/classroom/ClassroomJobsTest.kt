package com.rensatro.androidteacherside.classroom

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.main.fragment.ClassFragment
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaListActivity
import com.rensatro.androidteacherside.ui.robot.ScanActivity
import com.rensatro.androidteacherside.ui.robot.VideoCollectionActivity
import com.rensatro.androidteacherside.ui.robot.VideoPublishActivity
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.androidteacherside.weidget.MainRobotEmptyView
import com.rensatro.wd.library.tim.MyCustomEle
import com.rensatro.wd.library.util.MD5Utils
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessageListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import robot.RobotStub
import java.awt.image.BufferedImage
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/** Class tab jobs: bind the robot, live lesson, robot console, teaching media, highlight clips, past recordings, the robot link; the robot is the UDP stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClassroomJobsTest : AppTest() {
    private lateinit var robot: RobotStub

    @Before
    fun startRobot() {
        robot = RobotStub.start(0)
        // the server gives this robot's address in its robot answers
        robots().forEach { it.put("ip", "127.0.0.1:${robot.port}") }
        val params = ApiService.getBaseParams()
        params["phone"] = PHONE
        params["password"] = MD5Utils.getInstance().MD5Encode(PASSWORD)
        // as the login screen does, which also signs in to IM (robot commands go over it)
        UserConfig.login(ApiExecutor.apiService.login(params).blockingFirst().data!!)
        idle()
    }

    @After
    fun stopRobot() {
        RobotUtil.onDestroy()
        // ends a probe left pending (its timeout needs the paused clock to move), so the next test probes afresh
        RobotUtil.change(true)
        robot.stop()
    }

    private fun robots() = server.db.getJSONArray("robots").map { it as JSONObject }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun calls(path: String) = server.calls.filter { it.getString("path") == path }.map { it.getJSONObject("params") }

    private fun toast(): String? {
        idle()
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    /** The main screen on its class tab, and the tab's fragment. */
    private fun classTab(): Pair<MainActivity, ClassFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ClassFragment>().single()
        assertTrue(Screens.waitFor { calls("teacher/robot/get_robot_info").isNotEmpty() })
        idle()
        return main to tab
    }

    /** The dialog shown last that holds [id]. */
    private fun dialog(id: Int): View {
        var root: View? = null
        assertTrue(Screens.waitFor {
            root = ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.map { it.window!!.decorView }
                .firstOrNull { it.findViewById<View>(id) != null }
            root != null
        })
        return root!!
    }

    private fun confirm() {
        dialog(R.id.determine).findViewById<View>(R.id.determine).performClick()
        idle()
    }

    private fun touch(v: View, action: Int) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0f, 0f, 0))
    }

    /** Waits for the app to start [cls] (skipping other starts) and builds it. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        assertTrue(Screens.waitFor { intent = Screens.nextIntent(); intent?.component?.className == cls.name })
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A picture of a QR code holding [text], as the gallery hands it back. */
    private fun qrPicture(text: String): File {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
        return File.createTempFile("robot-qr", ".png").also { ImageIO.write(img, "png", it) }
    }

    /** Scans a picked picture of a QR code holding [code] from the class tab's empty view. */
    private fun scan(tab: ClassFragment, code: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val empty = tab.view!!.findViewById<MainRobotEmptyView>(R.id.cev_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        (empty.getChildAt(2) as TextView).performClick()
        val scanner = Screens.follow()
        assertTrue(scanner is ScanActivity)
        val picked = LocalMedia().apply { path = qrPicture(code).path }
        val data = Intent().putExtra("extra_result_media", arrayListOf(picked))
        shadowOf(scanner).callOnActivityResult(188, Activity.RESULT_OK, data)
    }

    // ---- bind the robot ----

    @Test
    fun bindRobotByScanningAPickedQrPicture() {
        robots()[0].put("classId", 0)
        val (_, tab) = classTab()
        scan(tab, "ROBOT-0002")
        assertTrue(Screens.waitFor { calls("teacher/robot/v2/teacher_on_line").isNotEmpty() })
        assertEquals("ROBOT-0002", calls("teacher/robot/v2/teacher_on_line")[0].getString("unique_identity"))
        assertEquals(1, robots()[1].getIntValue("classId"))
        // the robot link is probed over UDP, and the empty view gives way to the live page
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        assertEquals("ROBOT-0002", RobotUtil.robotInfo?.uniqueCode)
        assertEquals(View.GONE, tab.view!!.findViewById<View>(R.id.cev_empty).visibility)
    }

    @Test
    fun scanningAnUnknownCodeShowsTheServersMessage() {
        robots()[0].put("classId", 0)
        val (_, tab) = classTab()
        scan(tab, "NOT-A-ROBOT")
        assertTrue(Screens.waitFor {
            ShadowDialog.getShownDialogs().filter { it.isShowing }
                .any { it.findViewById<TextView>(R.id.content)?.text?.toString() == "无效的机器人二维码" }
        })
        assertNull(RobotUtil.robotInfo)
        assertEquals(View.VISIBLE, tab.view!!.findViewById<View>(R.id.cev_empty).visibility)
    }

    // ---- live lesson ----

    @Test
    fun liveLessonOpensPlaysAndCloses() {
        val (_, tab) = classTab()
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        val live = tab.view!!
        live.findViewById<TextView>(R.id.et_content_live_act).text = "户外活动"
        live.findViewById<View>(R.id.startPlayer).performClick()
        assertTrue(Screens.waitFor { calls("teacher/robot/open_live").isNotEmpty() })
        assertEquals("户外活动", calls("teacher/robot/open_live")[0].getString("title"))
        val exit = live.findViewById<View>(R.id.tv_exit)
        assertTrue(Screens.waitFor { exit.visibility == View.VISIBLE })
        // holding the zoom button zooms the robot's camera over UDP until it is let go
        val zoomIn = live.findViewById<View>(R.id.frag_video_live_zoom_in)
        touch(zoomIn, MotionEvent.ACTION_DOWN)
        touch(zoomIn, MotionEvent.ACTION_UP)
        assertTrue(Screens.waitFor { robot.received.containsAll(listOf("zoom_in", "zoom_stop")) })
        // ending asks first, then the server keeps the recording (class 1 saves them)
        val before = server.db.getJSONArray("liveRecords").size
        exit.performClick()
        confirm()
        assertTrue(Screens.waitFor { toast() == "已停止直播" })
        assertEquals(before + 1, server.db.getJSONArray("liveRecords").size)
        assertEquals(View.GONE, exit.visibility)
    }

    @Test
    fun robotThatMissesTheProbeGetsNoMoreUdpCommands() {
        // a robot at this address gets the probe but never answers it
        val silent = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        val got = ArrayList<String>()
        thread(isDaemon = true) {
            val b = ByteArray(256)
            while (!silent.isClosed) {
                val p = DatagramPacket(b, b.size)
                runCatching { silent.receive(p) }.onSuccess { synchronized(got) { got.add(String(b, 0, p.length)) } }
            }
        }
        robots().forEach { it.put("ip", "127.0.0.1:${silent.localPort}") }
        val (_, tab) = classTab()
        assertTrue(Screens.waitFor { synchronized(got) { got.contains("_robot_check") } })
        // the probe times out after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val zoomIn = tab.view!!.findViewById<View>(R.id.frag_video_live_zoom_in)
        touch(zoomIn, MotionEvent.ACTION_DOWN)
        touch(zoomIn, MotionEvent.ACTION_UP)
        Thread.sleep(500)
        silent.close()
        assertEquals(listOf("_robot_check"), synchronized(got) { got.toList() })
    }

    @Test
    fun networkComingBackProbesTheRobotAgain() {
        classTab()
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        // the robot's answer ends the first probe
        Screens.waitFor(1) { false }
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi))
        assertTrue(Screens.waitFor { robot.received.count { it == "_robot_check" } == 2 })
    }

    // ---- robot console ----

    /** The robot console, opened by the live page's preview button. */
    private fun console(): RobotCollectionActivity {
        val (_, tab) = classTab()
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        tab.view!!.findViewById<View>(R.id.frag_video_live_start_preview).performClick()
        assertTrue(Screens.waitFor { calls("teacher/robot/live/preview").isNotEmpty() })
        val console = follow(RobotCollectionActivity::class.java)
        assertTrue(Screens.waitFor { console.findViewById<TextView>(R.id.media_name).text.isNotEmpty() })
        return console
    }

    @Test
    fun consoleDrivesTheRobotOverUdpAndUnbindsIt() {
        val console = console()
        // holding the forward pad drives the robot; letting go stops it
        val pad = console.findViewById<View>(R.id.act_robot_collect_invisible_top)
        touch(pad, MotionEvent.ACTION_DOWN)
        touch(pad, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(Screens.waitFor { robot.received.containsAll(listOf("patrol_on", "robot_body_advance", "robot_body_stop")) })
        // the current course's material is offered; play and stop toggle it on the robot
        assertTrue(console.findViewById<TextView>(R.id.media_name).text.toString() != "当前没有课程")
        val play = console.findViewById<View>(R.id.media_control)
        play.performClick()
        assertTrue(play.isSelected)
        play.performClick()
        assertFalse(play.isSelected)
        // sleep is sent over IM and confirmed on screen
        val sleep = console.findViewById<View>(R.id.ib_sleep_act)
        sleep.performClick()
        assertTrue(Screens.waitFor { toast() == "机器人切换为勿扰模式" })
        assertTrue(sleep.isSelected)
        // unbinding asks first, then the console shows its empty view
        console.findViewById<View>(R.id.ib_unbind_act).performClick()
        confirm()
        assertTrue(Screens.waitFor { calls("teacher/robot/v2/teacher_off_line").isNotEmpty() })
        assertEquals("ROBOT-0001", calls("teacher/robot/v2/teacher_off_line")[0].getString("unique_identity"))
        assertEquals(0, robots()[0].getIntValue("classId"))
        assertTrue(Screens.waitFor { console.findViewById<View>(R.id.cev_empty).visibility == View.VISIBLE })
        assertNull(RobotUtil.robotInfo)
    }

    @Test
    fun mainScreensControlButtonOpensTheConsole() {
        val (main, _) = classTab()
        assertTrue(Screens.waitFor { RobotUtil.robotInfo != null })
        main.findViewById<View>(R.id.robot_control).performClick()
        follow(RobotCollectionActivity::class.java)
    }

    @Test
    fun consoleSlidersSendBrightnessAndVolumeOverIm() {
        // sees every IM message before the app's listeners can stop it
        val sent = java.util.concurrent.CopyOnWriteArrayList<MyCustomEle>()
        @Suppress("UNCHECKED_CAST")
        val listeners = TIMManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(TIMManager.getInstance()) as MutableList<TIMMessageListener>
        val spy = TIMMessageListener { msgs ->
            msgs.mapNotNull { it.getElement(0) as? TIMCustomElem }.forEach { sent.add(JSON.parseObject(String(it.data), MyCustomEle::class.java)) }
            false
        }
        listeners.add(0, spy)
        val console = console()
        // letting go at the top of a bar sets it full
        touch(console.findViewById(R.id.sb_light), MotionEvent.ACTION_UP)
        touch(console.findViewById(R.id.sb_volume), MotionEvent.ACTION_UP)
        assertTrue(Screens.waitFor { sent.any { it.title == "robot_volume" } })
        assertEquals("100", sent.single { it.title == "robot_screen_brightness" }.content)
        assertEquals("100", sent.single { it.title == "robot_volume" }.content)
        assertEquals(100, RobotUtil.robotInfo!!.volume)
        listeners.remove(spy)
    }

    // ---- teaching media ----

    @Test
    fun teachingMediaLibraryOpensFromTheCourseMaterialDialog() {
        val console = console()
        console.findViewById<View>(R.id.media_list).performClick()
        assertTrue(Screens.waitFor { console.supportFragmentManager.findFragmentByTag("tag")?.view != null })
        val dialog = console.supportFragmentManager.findFragmentByTag("tag")!!
        dialog.view!!.findViewById<View>(R.id.more).performClick()
        val library = follow(RobotMediaListActivity::class.java)
        // the shown tab (pictures) lists the picture material
        assertTrue(Screens.waitFor { calls("teacher/main_page/subject/key").any { it.getString("attachment_type") == "1" } })
        fun lists(v: View): List<RecyclerView> = (if (v is RecyclerView) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList())
        assertTrue(Screens.waitFor { lists(library.window.decorView).any { (it.adapter?.itemCount ?: 0) > 0 } })
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }

    // ---- highlight clips ----

    /** The class tab's page [page] (0 live, 1 highlights, 2 playback) made current. */
    private fun page(tab: ClassFragment, page: Int): ViewPager {
        val pages = tab.view!!.findViewById<ViewPager>(R.id.view_pager)
        pages.currentItem = page
        idle()
        return pages
    }

    @Test
    fun highlightClipIsRecordedFromTheLivePicture() {
        val (_, tab) = classTab()
        page(tab, 1)
        assertTrue(Screens.waitFor { calls("teacher/video/collection/v1/list").isNotEmpty() })
        val add = tab.view!!.findViewById<View>(R.id.tv_add)
        assertTrue(Screens.waitFor { add.visibility == View.VISIBLE })
        add.performClick()
        val recorder = follow(VideoCollectionActivity::class.java)
        recorder.findViewById<View>(R.id.tv_start).performClick()
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.ll_recording).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        recorder.findViewById<View>(R.id.fl_stop).performClick()
        confirm()
        assertTrue(Screens.waitFor { toast() == "录制成功" })
        val made = calls("teacher/video/collection/v1/create").single()
        assertTrue(made.getLongValue("end_date") > made.getLongValue("start_date"))
        assertEquals(3, server.db.getJSONArray("videos").size)
        assertTrue(recorder.isFinishing)
    }

    @Test
    fun draftClipIsTitledAndSavedWhilePublishingWaitsForRecipients() {
        val (_, tab) = classTab()
        val pages = page(tab, 1)
        val list = pages.findViewById<RecyclerView>(R.id.unpublished_recycle)
        assertTrue(Screens.waitFor { (list.adapter?.itemCount ?: 0) == 1 })
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        val editor = follow(VideoPublishActivity::class.java)
        editor.findViewById<EditText>(R.id.et_title).setText("搭积木")
        // the draft has no recipients yet, so it can only be saved
        assertFalse(editor.findViewById<View>(R.id.btn_publish).isEnabled)
        editor.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(Screens.waitFor { toast() == "保存成功" })
        val sent = calls("teacher/video/collection/v1/publish").single()
        assertEquals("0", sent.getString("audit_state"))
        val draft = server.db.getJSONArray("videos").getJSONObject(1)
        assertEquals("搭积木", draft.getString("title"))
        assertFalse(draft.getBooleanValue("published"))
        assertTrue(editor.isFinishing)
    }

    // ---- past live recordings ----

    @Test
    fun pastRecordingIsListedAndDeleted() {
        val (_, tab) = classTab()
        val pages = page(tab, 2)
        val list = (0 until pages.childCount).map { pages.getChildAt(it) }.map { it.findViewById<RecyclerView>(R.id.recycle) }
            .first { it != null }
        assertTrue(Screens.waitFor { (list.adapter?.itemCount ?: 0) == 1 })
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0) as ViewGroup
        row.findViewById<View>(R.id.recy_main_video_history_delete).performClick()
        confirm()
        assertTrue(Screens.waitFor { calls("teacher/robot/live/record/delete").isNotEmpty() })
        assertTrue(server.db.getJSONArray("liveRecords").isEmpty())
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 0 })
    }
}
