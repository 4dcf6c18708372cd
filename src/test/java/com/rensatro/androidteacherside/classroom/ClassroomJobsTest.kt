/*
 * Drives the teacher app's class tab under Robolectric against a test server whose records live in
 * server.db, a RobotStub listening for UDP on a local port, and an IM layer whose sent messages
 * and listeners the test reads back. Each test starts with startRobot, which empties the IM
 * listeners, sent messages and groups, starts a RobotStub, writes its address into every robot
 * record and logs in; stopRobot then releases RobotUtil and the stub. classTab opens the main
 * screen on the class tab and waits for the robot info request. follow, dialog and confirm then
 * step through the screens and dialogs the app opens, and most checks poll through
 * assertTrue(Screens.waitFor { ... }). PlayingTextureView gives TextureView a bitmap for the
 * cover-upload test.
 */
package com.rensatro.androidteacherside.classroom

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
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
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.circle.CirclePushPeopleActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.main.VideoActivity
import com.rensatro.androidteacherside.ui.main.fragment.ClassFragment
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotControlActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageGroupActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaListActivity
import com.rensatro.androidteacherside.ui.robot.ScanActivity
import com.rensatro.androidteacherside.ui.robot.VideoCollectionActivity
import com.rensatro.androidteacherside.ui.robot.VideoPublishActivity
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.androidteacherside.weidget.MainRobotEmptyView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.tim.ImMsgWraper
import com.rensatro.wd.library.tim.MyCustomEle
import com.rensatro.wd.library.ui.media.VideoPlayActivity
import com.rensatro.wd.library.util.MD5Utils
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.ImPeer
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMTextElem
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import org.robolectric.util.ReflectionHelpers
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
    /**
     * Set anew in startRobot for every test; robot.port supplies the address written into the
     * robot records, and robot.received collects the command strings the stub got, which the UDP
     * assertions search.
     */
    private lateinit var robot: RobotStub

    /**
     * Order matters here: IM state is emptied before the login below signs in to IM again, and the
     * robot records get the stub's address before any test opens the class tab and asks for robot
     * info.
     */
    @Before
    fun startRobot() {
        // the IM stand-in outlives a test: no listener of an earlier test's screens, nothing sent yet
        (TIMManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(TIMManager.getInstance()) as MutableList<*>).clear()
        // imCommands and the sent.last() checks read this list, so it must hold only what the
        // current test sent.
        TIMManager.getInstance().sent.clear()
        (TIMGroupManager::class.java.getDeclaredField("groups").apply { isAccessible = true }.get(TIMGroupManager.getInstance()) as MutableMap<*, *>).clear()
        // Started with 0 and read back through robot.port, so the address given to the app is
        // whatever port the stub actually holds.
        robot = RobotStub.start(0)
        // the server gives this robot's address in its robot answers
        robots().forEach { it.put("ip", "127.0.0.1:${robot.port}") }
        // The base parameters carry the common request fields; the phone and the MD5 of PASSWORD
        // are added to form the login body.
        val params = ApiService.getBaseParams()
        params["phone"] = PHONE
        params["password"] = MD5Utils.getInstance().MD5Encode(PASSWORD)
        // as the login screen does, which also signs in to IM (robot commands go over it)
        UserConfig.login(ApiExecutor.apiService.login(params).blockingFirst().data!!)
        // Lets the work queued by the login run before a test opens any screen.
        idle()
    }

    /**
     * Runs after every test, including failed ones, so a test that stopped midway still frees the
     * robot link and the stub's socket.
     */
    @After
    fun stopRobot() {
        RobotUtil.onDestroy()
        // ends a probe left pending (its timeout needs the paused clock to move), so the next test probes afresh
        RobotUtil.change(true)
        // Stopped last, after RobotUtil has been released and its pending probe ended.
        robot.stop()
    }

    /**
     * The returned objects are the records the server answers from: tests change them with put
     * before opening screens and read them back after requests, as in the bind and unbind checks.
     */
    private fun robots() = server.db.getJSONArray("robots").map { it as JSONObject }

    /** The commands this device sent over IM. */
    private fun imCommands() = TIMManager.getInstance().sent.mapNotNull { it.getElement(0) as? TIMCustomElem }
        .map { JSON.parseObject(String(it.data), MyCustomEle::class.java) }

    /** Lays [list] out so its rows exist. */
    private fun rows(list: RecyclerView): RecyclerView {
        // measure(0, 0) passes an unspecified spec, and the layout to a 1080 by 1920 box then
        // makes the adapter create its rows, so getChildAt(i) afterwards is the i-th shown row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    /** The main screen on its class tab, and the tab's fragment. */
    private fun classTab(): Pair<MainActivity, ClassFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 2 of the main pager is the class tab; setting it makes the pager add the
        // ClassFragment.
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        // single() fails the test when the fragment is missing or added twice.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ClassFragment>().single()
        // Waits for the robot info request the tab makes, then the idle below lets its answer
        // reach the views before a test looks at them.
        assertTrue(Screens.waitFor { calls("teacher/robot/get_robot_info").isNotEmpty() })
        idle()
        return main to tab
    }

    /** The dialog shown last that holds [id]. */
    private fun dialog(id: Int): View {
        // Set inside the polled block, so it keeps the match found on the passing round.
        var root: View? = null
        assertTrue(Screens.waitFor {
            // Newest dialog first, and only showing ones, so a dismissed dialog holding the same
            // id is never picked.
            root = ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.map { it.window!!.decorView }
                .firstOrNull { it.findViewById<View>(id) != null }
            root != null
        })
        return root!!
    }

    private fun confirm() {
        // Used after any action that asks for confirmation; the idle lets the confirmed action
        // start before the next assertion.
        dialog(R.id.determine).findViewById<View>(R.id.determine).performClick()
        idle()
    }

    private fun touch(v: View, action: Int) {
        // Down time and event time are the same, at point 0,0 with no meta state, so the receiving
        // view reacts to the action alone; a hold is a DOWN followed by an UP.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0f, 0f, 0))
    }

    /** Waits for the app to start [cls] (skipping other starts) and builds it. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        // nextIntent is read once per polling round, so started activities of other classes are
        // taken and dropped until one of cls turns up.
        assertTrue(Screens.waitFor { intent = Screens.nextIntent(); intent?.component?.className == cls.name })
        // Building with the app's own intent gives the new screen the extras the app put in it,
        // which tests read back through its intent.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A picture of a QR code holding [text], as the gallery hands it back. */
    private fun qrPicture(text: String): File {
        // A 300 by 300 matrix of QR modules; its width and height drive the loops below.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        // Set modules become black pixels and the rest white, on an RGB image with no alpha.
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
        // Written as a PNG temporary file whose path is handed to the scanner as the picked
        // picture.
        return File.createTempFile("robot-qr", ".png").also { ImageIO.write(img, "png", it) }
    }

    /** Scans a picked picture of a QR code holding [code] from the class tab's empty view. */
    private fun scan(tab: ClassFragment, code: String) {
        // Granted before the scan button is pressed, so the tap goes on to start the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val empty = tab.view!!.findViewById<MainRobotEmptyView>(R.id.cev_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        (empty.getChildAt(2) as TextView).performClick()
        // The next started screen must be the scanner; the assertion fails the test otherwise.
        val scanner = Screens.follow()
        assertTrue(scanner is ScanActivity)
        // The picked picture is handed back through onActivityResult as a gallery result would be,
        // without any picker screen running.
        val picked = LocalMedia().apply { path = qrPicture(code).path }
        val data = Intent().putExtra("extra_result_media", arrayListOf(picked))
        shadowOf(scanner).callOnActivityResult(188, Activity.RESULT_OK, data)
    }

    // ---- bind the robot ----

    @Test
    fun bindRobotByScanningAPickedQrPicture() {
        // Taking the first robot off the class makes the tab show its empty view, which scan
        // requires.
        robots()[0].put("classId", 0)
        val (_, tab) = classTab()
        scan(tab, "ROBOT-0002")
        assertTrue(Screens.waitFor { calls("teacher/robot/v2/teacher_on_line").isNotEmpty() })
        // The scanned text is sent unchanged as unique_identity.
        assertEquals("ROBOT-0002", calls("teacher/robot/v2/teacher_on_line")[0].getString("unique_identity"))
        // After the bind request, the server has put the second robot record on class 1.
        assertEquals(1, robots()[1].getIntValue("classId"))
        // the robot link is probed over UDP, and the empty view gives way to the live page
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        // RobotUtil now holds the newly bound robot.
        assertEquals("ROBOT-0002", RobotUtil.robotInfo?.uniqueCode)
        assertEquals(View.GONE, tab.view!!.findViewById<View>(R.id.cev_empty).visibility)
    }

    @Test
    fun scanningAnUnknownCodeShowsTheServersMessage() {
        // Same setup as the bind test, with a code the server does not know.
        robots()[0].put("classId", 0)
        val (_, tab) = classTab()
        scan(tab, "NOT-A-ROBOT")
        // The server's message shows in a dialog's content text, and it is matched exactly.
        assertTrue(Screens.waitFor {
            ShadowDialog.getShownDialogs().filter { it.isShowing }
                .any { it.findViewById<TextView>(R.id.content)?.text?.toString() == "无效的机器人二维码" }
        })
        // A failed bind leaves no robot selected and the empty view in place.
        assertNull(RobotUtil.robotInfo)
        assertEquals(View.VISIBLE, tab.view!!.findViewById<View>(R.id.cev_empty).visibility)
    }

    // ---- live lesson ----

    @Test
    fun liveLessonOpensPlaysAndCloses() {
        val (_, tab) = classTab()
        // The lesson starts only after the probe has reached the stub; the probe test shows that a
        // robot missing it gets no further UDP commands.
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        val live = tab.view!!
        // Whatever is typed here is sent as the live lesson's title.
        live.findViewById<TextView>(R.id.et_content_live_act).text = "户外活动"
        live.findViewById<View>(R.id.startPlayer).performClick()
        assertTrue(Screens.waitFor { calls("teacher/robot/open_live").isNotEmpty() })
        assertEquals("户外活动", calls("teacher/robot/open_live")[0].getString("title"))
        val exit = live.findViewById<View>(R.id.tv_exit)
        // The exit button shows only once the live lesson has opened.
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
        // One more record than before: the close keeps the lesson's recording.
        assertEquals(before + 1, server.db.getJSONArray("liveRecords").size)
        assertEquals(View.GONE, exit.visibility)
    }

    @Test
    fun robotThatMissesTheProbeGetsNoMoreUdpCommands() {
        // a robot at this address gets the probe but never answers it
        val silent = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        val got = ArrayList<String>()
        // A daemon thread, so a receive still blocked at the end cannot keep the test JVM running.
        thread(isDaemon = true) {
            // One buffer is reused for each datagram, and only the p.length bytes received this
            // time are read.
            val b = ByteArray(256)
            while (!silent.isClosed) {
                val p = DatagramPacket(b, b.size)
                // runCatching swallows the exception receive throws when close() runs; the loop
                // then ends because the socket is closed.
                runCatching { silent.receive(p) }.onSuccess { synchronized(got) { got.add(String(b, 0, p.length)) } }
            }
        }
        // Every robot record now points at the silent socket instead of the stub.
        robots().forEach { it.put("ip", "127.0.0.1:${silent.localPort}") }
        val (_, tab) = classTab()
        // got is locked because the receiving thread writes it while this thread reads.
        assertTrue(Screens.waitFor { synchronized(got) { got.contains("_robot_check") } })
        // the probe times out after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val zoomIn = tab.view!!.findViewById<View>(R.id.frag_video_live_zoom_in)
        touch(zoomIn, MotionEvent.ACTION_DOWN)
        touch(zoomIn, MotionEvent.ACTION_UP)
        // Real time, not looper time, so any datagram sent after the zoom can arrive before the
        // socket closes.
        Thread.sleep(500)
        silent.close()
        // Only the probe arrived: no zoom_in or zoom_stop followed it.
        assertEquals(listOf("_robot_check"), synchronized(got) { got.toList() })
    }

    @Test
    fun networkComingBackProbesTheRobotAgain() {
        classTab()
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        // the robot's answer ends the first probe
        Screens.waitFor(1) { false }
        // A connected Wi-Fi network description, to look like the network coming back.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // A connectivity broadcast carrying that description; the app's answer is a second probe.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi))
        // Exactly two probes: the first at startup, the second after the broadcast.
        assertTrue(Screens.waitFor { robot.received.count { it == "_robot_check" } == 2 })
    }

    /** The live page with the lesson started and its picture playing. */
    private fun liveLesson(): View {
        // Same start as the live lesson test: wait for the probe, start the player, wait until the
        // exit button shows.
        val (_, tab) = classTab()
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        val live = tab.view!!
        live.findViewById<View>(R.id.startPlayer).performClick()
        assertTrue(Screens.waitFor { live.findViewById<View>(R.id.tv_exit).visibility == View.VISIBLE })
        return live
    }

    @Test
    fun parentsWatchingTheLiveLessonChatWithTheTeacher() {
        // Starts with the live lesson open and its picture playing.
        val live = liveLesson()
        // the picture plays, the class chat room opens and its notice is the first line
        val chat = live.findViewById<RecyclerView>(R.id.rv_comment_home)
        @Suppress("UNCHECKED_CAST")
        val lines = (chat.adapter as BaseRcQuickAdapter<ImMsgWraper>).data
        // One line: the room's notice, before anyone has spoken.
        assertTrue(Screens.waitFor { lines.size == 1 })
        val watching = live.findViewById<View>(R.id.fl_online_layout)
        watching.performClick()
        // Read straight after the click, so this message appears with no server round trip.
        assertEquals("当前没有观看的家长", toast())
        // a parent joins the room, and the parent app asks the teacher's to refresh its members
        val group = "online${UserConfig.userInfo!!.classId}"
        val parent = ImPeer("online-parent-1", "乐乐妈妈")
        // Polled because the room must first exist, opened by the live page, before the parent can
        // join.
        assertTrue(Screens.waitFor { parent.join(group) })
        // The command goes to the logged-in teacher by user id; its name is kept exactly as the
        // app matches it.
        parent.command(TIMManager.getInstance().loginUser, "refrshChatRoom")
        // After the refresh, the title shows one watching parent.
        assertTrue(Screens.waitFor { live.findViewById<TextView>(R.id.tv_online_title).text.toString() == "有1人正在观看" })
        watching.performClick()
        // The watchers dialog is found by its grid.
        val online = dialog(R.id.live_online_grid)
        assertEquals("1人", online.findViewById<TextView>(R.id.live_online_num).text.toString())
        // The grid's first item is the parent who joined, by name.
        assertEquals("乐乐妈妈", (online.findViewById<GridView>(R.id.live_online_grid).adapter.getItem(0) as UserListBean.User).name)
        online.findViewById<View>(R.id.live_online_close).performClick()
        // the parent's words show under the parent's name
        parent.say(group, "老师好")
        // Polled: the line shows once the parent's message reaches the chat list.
        assertTrue(Screens.waitFor { lines.any { it.sender == "乐乐妈妈" && it.msg == "老师好" } })
        // the teacher answers from the chat pop-up: sent to the room, shown once
        val decor = (live.context as Activity).window.decorView
        // Reads the decor view's global layout listener list by reflection and counts it; no list
        // counts as 0.
        fun keyboardWatchers() = ReflectionHelpers.getField<Any?>(decor.viewTreeObserver, "mOnGlobalLayoutListeners")
            ?.let { ReflectionHelpers.callInstanceMethod<Int>(it, "size") } ?: 0
        // Counted before the pop-up opens, so the last assertion needs every listener the pop-up
        // added to be gone again.
        val watchers = keyboardWatchers()
        live.findViewById<View>(R.id.frag_video_live_chat).performClick()
        // The chat pop-up's content view is the text field itself.
        val input = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as EditText
        input.setText("大家好")
        // Enter down and up sends the typed text.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(Screens.waitFor { lines.any { it.msg == "大家好" } })
        // The last IM message is the teacher's answer, sent to the online room as a text element.
        val sent = TIMManager.getInstance().sent.last()
        assertEquals(group, sent.conversation.peer)
        assertEquals("大家好", (sent.getElement(0) as TIMTextElem).text)
        // Exactly one line holds the answer, under the teacher's own name.
        assertEquals(listOf(UserConfig.getUserName()), lines.filter { it.msg == "大家好" }.map { it.sender })
        // the closed pop-up no longer watches the screen for the keyboard
        assertEquals(watchers, keyboardWatchers())
    }

    @Test
    fun livePictureOpensFullScreenAndTheControlTips() {
        // Starts with the live lesson open and its picture playing.
        val live = liveLesson()
        // the robot control pad opens at the bottom and closes
        live.findViewById<View>(R.id.control_btn1).performClick()
        // Waits for the tips dialog to show before it is picked below.
        dialog(R.id.close)
        // The newest shown dialog with a close button is the tips dialog.
        val tips = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.close) != null }
        tips.findViewById<View>(R.id.close).performClick()
        // Lets the dismissal run before isShowing is checked.
        idle()
        assertFalse(tips.isShowing)
        // the control button opens the picture on its own screen, from the frame on show
        live.findViewById<View>(R.id.control_btn).performClick()
        val big = follow(RobotControlActivity::class.java)
        // The console screen gets the live stream's address in its url extra.
        assertTrue(big.intent.getStringExtra("url")!!.endsWith("live-1.flv"))
        big.findViewById<View>(R.id.close).performClick()
        // Its close button finishes the screen.
        assertTrue(big.isFinishing)
        // full screen plays the same picture and zooms the robot's camera too
        live.findViewById<View>(R.id.ib_full_home_act).performClick()
        val full = follow(VideoActivity::class.java)
        // Full screen plays the same stream address.
        assertTrue(full.intent.getStringExtra("url")!!.endsWith("live-1.flv"))
        val zoomOut = full.findViewById<View>(R.id.act_video_zoom_out)
        // A zoom out press from the full-screen player, sent to the stub as zoom_out then
        // zoom_stop.
        touch(zoomOut, MotionEvent.ACTION_DOWN)
        touch(zoomOut, MotionEvent.ACTION_UP)
        assertTrue(Screens.waitFor { robot.received.containsAll(listOf("zoom_out", "zoom_stop")) })
        // another teacher taking the robot over closes it
        ImPeer("online-system", "").command(TIMManager.getInstance().loginUser, "teacher_teacher_change")
        // The full-screen player finishes when that message arrives.
        assertTrue(Screens.waitFor { full.isFinishing })
    }

    @Test
    fun aRecreatedMainScreenHandlesASystemMessageOnlyOnce() {
        // Built and started but not read: recreate below works on this controller.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // main screens of earlier tests, never destroyed, still listen: count against them
        fun told(): Int {
            // Toasts are counted before and after one system message, so toasts from other screens
            // still listening cancel out.
            val before = ShadowToast.shownToastCount()
            ImPeer("online-system", "").command(TIMManager.getInstance().loginUser, "teacher_teacher_change")
            idle()
            return ShadowToast.shownToastCount() - before
        }
        // Counted on the first main screen; at least one toast must follow the message.
        val once = told()
        assertTrue(once > 0)
        main.recreate()
        // After recreate the count is unchanged, so the recreated screen did not add a second
        // handler next to the old one.
        assertEquals(once, told())
    }

    @Test
    @Config(shadows = [PlayingTextureView::class])
    fun closingTheLiveLessonSendsTheLivePictureAsItsCover() {
        // Starts with the live lesson open; the shadow below supplies the player's frame.
        val live = liveLesson()
        live.findViewById<View>(R.id.tv_exit).performClick()
        confirm()
        assertTrue(Screens.waitFor { toast() == "已停止直播" })
        // the player's picture went up, and its address is the recording's cover
        val key = calls("common/upload").single().getString("key")
        assertTrue(key.endsWith(".png"))
        // The close request's cover is the server's media path joined with the uploaded key.
        assertEquals(server.baseUrl() + "media/" + key, calls("teacher/robot/close_live").single().getString("cover"))
    }

    @Test
    fun controlPadOfTheLiveDialogAndTheRecorderDrivesTheRobot() {
        // One tap on a pad button, then 300 ms of main clock time so the stop step that follows
        // the press can run.
        fun press(v: View) {
            touch(v, MotionEvent.ACTION_DOWN)
            touch(v, MotionEvent.ACTION_UP)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        val (_, tab) = classTab()
        // Waits for the probe, as a robot that misses it gets no UDP commands.
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        // the live page's control dialog holds the pad
        tab.view!!.findViewById<View>(R.id.control_btn1).performClick()
        // The advance button of the live page's control dialog, which is found by that button.
        press(dialog(R.id.ib_direction_advance_act).findViewById(R.id.ib_direction_advance_act))
        // A tap gives both the move and its stop.
        assertTrue(Screens.waitFor { robot.received.containsAll(listOf("robot_body_advance", "robot_body_stop")) })
        // so does the recorder's panel that its control button slides in
        page(tab, 1)
        val add = tab.view!!.findViewById<View>(R.id.tv_add)
        assertTrue(Screens.waitFor { add.visibility == View.VISIBLE })
        add.performClick()
        val recorder = follow(VideoCollectionActivity::class.java)
        // The control button reveals the recorder's robot panel, checked visible below.
        recorder.findViewById<View>(R.id.tv_control).performClick()
        val panel = recorder.findViewById<View>(R.id.robot_control)
        assertEquals(View.VISIBLE, panel.visibility)
        press(panel.findViewById(R.id.ib_turn_left_act))
        // The turn left pad moves the robot's head.
        assertTrue(Screens.waitFor { robot.received.contains("robot_head_left") })
    }

    // ---- robot console ----

    /** The robot console, opened by the live page's preview button. */
    private fun console(): RobotCollectionActivity {
        val (_, tab) = classTab()
        assertTrue(Screens.waitFor { robot.received.contains("_robot_check") })
        // Preview must be requested from the server before the console screen opens.
        tab.view!!.findViewById<View>(R.id.frag_video_live_start_preview).performClick()
        assertTrue(Screens.waitFor { calls("teacher/robot/live/preview").isNotEmpty() })
        val console = follow(RobotCollectionActivity::class.java)
        // The console is ready once the course material's name is filled in.
        assertTrue(Screens.waitFor { console.findViewById<TextView>(R.id.media_name).text.isNotEmpty() })
        return console
    }

    @Test
    fun consoleDrivesTheRobotOverUdpAndUnbindsIt() {
        val console = console()
        // holding the forward pad drives the robot; letting go stops it
        val pad = console.findViewById<View>(R.id.act_robot_collect_invisible_top)
        // A hold on the top pad, then 300 ms of clock so the stop is sent.
        touch(pad, MotionEvent.ACTION_DOWN)
        touch(pad, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The pad also turns patrol on before driving.
        assertTrue(Screens.waitFor { robot.received.containsAll(listOf("patrol_on", "robot_body_advance", "robot_body_stop")) })
        // the current course's material is offered; play and stop toggle it on the robot
        assertTrue(console.findViewById<TextView>(R.id.media_name).text.toString() != "当前没有课程")
        val play = console.findViewById<View>(R.id.media_control)
        play.performClick()
        // Checked straight after each click: the play button flips at once, with no wait for the
        // robot.
        assertTrue(play.isSelected)
        play.performClick()
        assertFalse(play.isSelected)
        // sleep is sent over IM and confirmed on screen
        val sleep = console.findViewById<View>(R.id.ib_sleep_act)
        sleep.performClick()
        // The toast and the selected sleep button confirm the change.
        assertTrue(Screens.waitFor { toast() == "机器人切换为勿扰模式" })
        assertTrue(sleep.isSelected)
        // unbinding asks first, then the console shows its empty view
        console.findViewById<View>(R.id.ib_unbind_act).performClick()
        // Confirms the unbind dialog.
        confirm()
        assertTrue(Screens.waitFor { calls("teacher/robot/v2/teacher_off_line").isNotEmpty() })
        // The unbind names the bound robot, the first record.
        assertEquals("ROBOT-0001", calls("teacher/robot/v2/teacher_off_line")[0].getString("unique_identity"))
        // The server takes the first robot off the class.
        assertEquals(0, robots()[0].getIntValue("classId"))
        assertTrue(Screens.waitFor { console.findViewById<View>(R.id.cev_empty).visibility == View.VISIBLE })
        // RobotUtil no longer holds a robot.
        assertNull(RobotUtil.robotInfo)
    }

    @Test
    fun mainScreensControlButtonOpensTheConsole() {
        val (main, _) = classTab()
        // The button needs a known robot, so RobotUtil must have its info first.
        assertTrue(Screens.waitFor { RobotUtil.robotInfo != null })
        main.findViewById<View>(R.id.robot_control).performClick()
        // follow fails the test unless the console is started.
        follow(RobotCollectionActivity::class.java)
    }

    @Test
    fun consoleSlidersSendBrightnessAndVolumeOverIm() {
        val console = console()
        // letting go at the top of a bar sets it full
        touch(console.findViewById(R.id.sb_light), MotionEvent.ACTION_UP)
        touch(console.findViewById(R.id.sb_volume), MotionEvent.ACTION_UP)
        // Volume is sent second, so waiting for it covers both messages.
        assertTrue(Screens.waitFor { imCommands().any { it.title == "robot_volume" } })
        // Exactly one brightness command, with value 100.
        assertEquals("100", imCommands().single { it.title == "robot_screen_brightness" }.content)
        assertEquals("100", imCommands().single { it.title == "robot_volume" }.content)
        // Commands go to the online conversation of the robot's unique code.
        assertEquals("onlineROBOT-0001", TIMManager.getInstance().sent.last().conversation.peer)
        // The local robot info keeps the new volume.
        assertEquals(100, RobotUtil.robotInfo!!.volume)
    }

    @Test
    fun consoleTurnsPatrolOffThroughTheServer() {
        val console = console()
        // Starts unselected: patrol is on.
        val patrol = console.findViewById<View>(R.id.act_robot_collect_stop_turn)
        assertFalse(patrol.isSelected)
        patrol.performClick()
        // Patrol off goes through the server's message request, not over UDP or IM.
        assertTrue(Screens.waitFor { calls("common/send_message").isNotEmpty() })
        val sent = calls("common/send_message").single()
        // The robot is named by its unique code, as target.
        assertEquals("ROBOT-0001", sent.getString("target"))
        assertEquals("patrol_off", sent.getString("title"))
        // the button shows patrol off once the server has taken the message
        assertTrue(Screens.waitFor { patrol.isSelected })
    }

    // ---- teaching media ----

    @Test
    fun teachingMediaLibraryOpensFromTheCourseMaterialDialog() {
        val console = console()
        val library = library(console)
        // the shown tab (pictures) lists the picture material
        assertTrue(Screens.waitFor { calls("teacher/main_page/subject/key").any { it.getString("attachment_type") == "1" } })
        val groups = pictureGroups(library)
        assertTrue(Screens.waitFor { (groups.adapter?.itemCount ?: 0) > 0 })
        // Opening the library leaves the course material dialog no longer added to the console.
        assertTrue(console.supportFragmentManager.findFragmentByTag("tag")?.isAdded != true)
    }

    /** The media library, opened from the console's course material dialog as its more button does. */
    private fun library(console: RobotCollectionActivity): RobotMediaListActivity {
        // The media list button opens the course material dialog as a fragment tagged tag.
        console.findViewById<View>(R.id.media_list).performClick()
        // Waits until that fragment has a view, since its more button is inside it.
        assertTrue(Screens.waitFor { console.supportFragmentManager.findFragmentByTag("tag")?.view != null })
        console.supportFragmentManager.findFragmentByTag("tag")!!.view!!.findViewById<View>(R.id.more).performClick()
        return follow(RobotMediaListActivity::class.java)
    }

    /** The picture groups list of [library] (its first tab). */
    private fun pictureGroups(library: RobotMediaListActivity): RecyclerView {
        var list: RecyclerView? = null
        assertTrue(Screens.waitFor {
            // The picture tab is the fragment whose type argument is 1; its list is looked up
            // again on every poll until it exists.
            list = library.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("type") == 1 }?.view?.findViewById(R.id.recycle)
            list != null
        })
        return list!!
    }

    @Test
    fun mediaLibraryNarrowsByTypeAndCategory() {
        // Built on its own here, without the console, since only the library's filters are
        // checked.
        val library = Robolectric.buildActivity(RobotMediaListActivity::class.java).setup().get()
        val groups = pictureGroups(library)
        // The server answers three picture groups with no filter.
        assertTrue(Screens.waitFor { (groups.adapter?.itemCount ?: 0) == 3 })
        // the type pop-up sets what the search key is matched against
        library.findViewById<View>(R.id.type).performClick()
        // The type pop-up's rows, laid out so the second can be clicked.
        val types = rows(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.recycle))
        // The second type sets the label and search_type 2.
        types.getChildAt(1).performClick()
        assertEquals("学习主题", library.findViewById<TextView>(R.id.type).text.toString())
        assertTrue(Screens.waitFor { calls("teacher/main_page/subject/key").any { it.getString("search_type") == "2" } })
        // the categories come from the server; picking one narrows the list to its material
        library.findViewById<View>(R.id.type_filter).performClick()
        // The categories dialog is found by its save button.
        val categories = dialog(R.id.save)
        // The second category row is category id 2.
        rows(categories.findViewById(R.id.recycler)).getChildAt(1).performClick()
        categories.findViewById<View>(R.id.save).performClick()
        assertTrue(Screens.waitFor { calls("teacher/main_page/subject/key").any { it.getString("category_ids") == "2" } })
        // Only one group is in that category.
        assertTrue(Screens.waitFor { groups.adapter!!.itemCount == 1 })
    }

    @Test
    fun pictureFromAGroupIsShownOnTheRobot() {
        val console = console()
        val library = library(console)
        val groups = pictureGroups(library)
        assertTrue(Screens.waitFor { (groups.adapter?.itemCount ?: 0) > 0 })
        // Opens the first group, which has two pictures.
        rows(groups).getChildAt(0).performClick()
        val group = follow(RobotMediaImageGroupActivity::class.java)
        val pictures = group.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(Screens.waitFor { (pictures.adapter?.itemCount ?: 0) == 2 })
        // Opening the second picture shows page 2 of 2 in the viewer.
        rows(pictures).getChildAt(1).performClick()
        val viewer = follow(RobotMediaImageActivity::class.java)
        assertEquals("2/2", viewer.findViewById<TextView>(R.id.page_number).text.toString())
        // The picture at index 1 is the one on show.
        val shown = viewer.beanList[1]
        // The viewer page whose index argument is 1 holds that picture's play button.
        val page = viewer.supportFragmentManager.fragments.single { it.arguments?.getInt("index") == 1 }
        page.view!!.findViewById<View>(R.id.voice).performClick()
        // the robot is told over IM to show it, and the console names it
        val play = imCommands().single { it.title == "media_play" }
        assertEquals(shown.id, JSON.parseObject(play.content).getString("id"))
        // The console keeps the sent picture as its current item.
        assertEquals(shown, RobotCollectionActivity.currentItem)
        // a picture with a long text is named by its first ten characters
        assertEquals("红色加黄色变成橙色，", console.findViewById<TextView>(R.id.media_name).text.toString())
    }

    // ---- highlight clips ----

    /** The class tab's page [page] (0 live, 1 highlights, 2 playback) made current. */
    private fun page(tab: ClassFragment, page: Int): ViewPager {
        // The class tab's inner pager, as opposed to the main screen's.
        val pages = tab.view!!.findViewById<ViewPager>(R.id.view_pager)
        pages.currentItem = page
        // Lets the chosen page be added and start loading before it is used.
        idle()
        return pages
    }

    @Test
    fun highlightClipIsRecordedFromTheLivePicture() {
        val (_, tab) = classTab()
        page(tab, 1)
        // The highlights page loads its clip list on showing.
        assertTrue(Screens.waitFor { calls("teacher/video/collection/v1/list").isNotEmpty() })
        val add = tab.view!!.findViewById<View>(R.id.tv_add)
        // The add button shows only after the list has loaded.
        assertTrue(Screens.waitFor { add.visibility == View.VISIBLE })
        add.performClick()
        val recorder = follow(VideoCollectionActivity::class.java)
        recorder.findViewById<View>(R.id.tv_start).performClick()
        // The recording bar shows as soon as recording starts.
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.ll_recording).visibility)
        // Three seconds of main clock time, so the clip's end time is after its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        recorder.findViewById<View>(R.id.fl_stop).performClick()
        // Stopping asks first; confirm lets the create request go.
        confirm()
        assertTrue(Screens.waitFor { toast() == "录制成功" })
        // Exactly one create request.
        val made = calls("teacher/video/collection/v1/create").single()
        assertTrue(made.getLongValue("end_date") > made.getLongValue("start_date"))
        // The new clip makes three videos on the server.
        assertEquals(3, server.db.getJSONArray("videos").size)
        assertTrue(recorder.isFinishing)
    }

    @Test
    fun draftClipIsTitledAndSavedWhilePublishingWaitsForRecipients() {
        val (_, tab) = classTab()
        val pages = page(tab, 1)
        val list = pages.findViewById<RecyclerView>(R.id.unpublished_recycle)
        // The draft list holds exactly one clip.
        assertTrue(Screens.waitFor { (list.adapter?.itemCount ?: 0) == 1 })
        // Laid out so the draft's row exists to be clicked.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        val editor = follow(VideoPublishActivity::class.java)
        editor.findViewById<EditText>(R.id.et_title).setText("搭积木")
        // the draft has no recipients yet, so it can only be saved
        assertFalse(editor.findViewById<View>(R.id.btn_publish).isEnabled)
        // Save sends a publish request with audit_state 0.
        editor.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(Screens.waitFor { toast() == "保存成功" })
        val sent = calls("teacher/video/collection/v1/publish").single()
        assertEquals("0", sent.getString("audit_state"))
        // Index 1 of the videos is the draft; it keeps the new title and stays unpublished.
        val draft = server.db.getJSONArray("videos").getJSONObject(1)
        assertEquals("搭积木", draft.getString("title"))
        assertFalse(draft.getBooleanValue("published"))
        assertTrue(editor.isFinishing)
    }

    /** The editor of the draft clip, opened from its row on the class tab's highlights page. */
    private fun draftEditor(tab: ClassFragment): VideoPublishActivity {
        // The highlights page's draft list must hold exactly one clip before its row is opened.
        val drafts = page(tab, 1).findViewById<RecyclerView>(R.id.unpublished_recycle)
        assertTrue(Screens.waitFor { (drafts.adapter?.itemCount ?: 0) == 1 })
        rows(drafts).getChildAt(0).performClick()
        return follow(VideoPublishActivity::class.java)
    }

    @Test
    fun draftClipIsPublishedToChosenParents() {
        val (main, tab) = classTab()
        val editor = draftEditor(tab)
        editor.findViewById<EditText>(R.id.et_title).setText("搭积木")
        editor.findViewById<View>(R.id.tv_push_range).performClick()
        // The recipients button opens the people picker.
        val people = follow(CirclePushPeopleActivity::class.java)
        assertTrue(Screens.waitFor { calls("teacher/video/collection/push/list").isNotEmpty() })
        people.rightText!!.performClick() // all of the class's parents
        people.findViewById<View>(R.id.tv_save).performClick()
        // Robolectric does not pass results between activities built apart, so the picker's result
        // is handed to the editor by hand.
        shadowOf(editor).receiveResult(people.intent, Activity.RESULT_OK, shadowOf(people).resultIntent)
        val publish = editor.findViewById<View>(R.id.btn_publish)
        // With recipients chosen, publishing is allowed.
        assertTrue(publish.isEnabled)
        publish.performClick()
        assertTrue(Screens.waitFor { toast() == "发布成功" })
        val clip = server.db.getJSONArray("videos").getJSONObject(1)
        assertTrue(clip.getBooleanValue("published"))
        // The server stores exactly the target_ids the publish request sent.
        assertEquals(calls("teacher/video/collection/v1/publish").single().getString("target_ids"), clip.getString("targetIds"))
        assertTrue(clip.getString("targetIds").isNotBlank())
        // back on the class tab the clip moves from the drafts to the published clips
        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        val published = tab.view!!.findViewById<RecyclerView>(R.id.published_recycle)
        // The published clips, in order: the clip already there, then the new one.
        assertEquals(listOf("户外游戏集锦", "搭积木"), (published.adapter as BaseRcQuickAdapter<*>).data.map { (it as VideoCollectionBean.Item).title })
        assertEquals(0, tab.view!!.findViewById<RecyclerView>(R.id.unpublished_recycle).adapter!!.itemCount)
    }

    @Test
    fun clipsAreDeletedFromThePublishedListAndFromTheEditor() {
        val (main, tab) = classTab()
        val editor = draftEditor(tab)
        // The editor's right text deletes the clip after confirm.
        editor.rightText!!.performClick()
        confirm()
        assertTrue(Screens.waitFor { toast() == "删除成功" })
        // Without this result the class tab would keep showing the deleted draft.
        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertEquals(0, tab.view!!.findViewById<RecyclerView>(R.id.unpublished_recycle).adapter!!.itemCount)
        // a published clip goes from its row's delete button
        val published = rows(tab.view!!.findViewById(R.id.published_recycle))
        published.getChildAt(0).findViewById<View>(R.id.iv_del).performClick()
        confirm()
        assertTrue(Screens.waitFor { published.adapter!!.itemCount == 0 })
        // Two deletes: the draft's video id 2 first, then the published clip's id 1.
        assertEquals(listOf(2, 1), calls("teacher/video/collection/v1/delete").map { it.getIntValue("video_id") })
        // No videos are left on the server.
        assertTrue(server.db.getJSONArray("videos").isEmpty())
    }

    // ---- past live recordings ----

    @Test
    fun pastRecordingIsListedWatchedAndDeleted() {
        val (_, tab) = classTab()
        val pages = page(tab, 2)
        // The pager's children are searched for the one holding a list rather than taken by index,
        // and the first list found is used.
        val list = (0 until pages.childCount).map { pages.getChildAt(it) }.map { it.findViewById<RecyclerView>(R.id.recycle) }
            .first { it != null }
        // One past recording is listed.
        assertTrue(Screens.waitFor { (list.adapter?.itemCount ?: 0) == 1 })
        // Laid out so the row exists.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0) as ViewGroup
        // a finished recording plays in the player
        row.findViewById<View>(R.id.recy_main_video_history_content_layout).performClick()
        val player = follow(VideoPlayActivity::class.java)
        // The player gets the recording's address in its video_path extra.
        assertTrue(player.intent.getStringExtra("video_path")!!.endsWith("record-1.mp4"))
        // Deleting asks first, then sends the delete request.
        row.findViewById<View>(R.id.recy_main_video_history_delete).performClick()
        confirm()
        assertTrue(Screens.waitFor { calls("teacher/robot/live/record/delete").isNotEmpty() })
        assertTrue(server.db.getJSONArray("liveRecords").isEmpty())
        // The list empties after the server deletes the record.
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 0 })
    }

    @Test
    fun savingAPastRecordingAgainSaysTheFileIsThere() {
        val pages = page(classTab().second, 2)
        // The first list among the pager's children, as in the test above.
        val list = (0 until pages.childCount).mapNotNull { pages.getChildAt(it).findViewById<RecyclerView>(R.id.recycle) }.first()
        assertTrue(Screens.waitFor { (list.adapter?.itemCount ?: 0) == 1 })
        rows(list).getChildAt(0).findViewById<View>(R.id.recy_main_video_history_content_layout).performClick()
        val player = follow(VideoPlayActivity::class.java)
        // Storage permission is granted so the save goes on to write the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        player.findViewById<View>(R.id.save).performClick()
        // The save dialog's commit button starts the save.
        dialog(R.id.btn_commit).findViewById<View>(R.id.btn_commit).performClick()
        // The toast after the first save starts with a fixed phrase, followed by the saved path.
        assertTrue(Screens.waitFor { toast()?.startsWith("视频保存成功至") == true })
        player.findViewById<View>(R.id.save).performClick()
        // Saving again makes the app find the file already there.
        dialog(R.id.btn_commit).findViewById<View>(R.id.btn_commit).performClick()
        // Read straight away with no wait: this toast shows at once.
        assertEquals("文件已存在", toast())
    }
}

/** The player's picture: Robolectric composes no video, so the live view's texture gives this frame. */
@Implements(TextureView::class)
class PlayingTextureView : ShadowView() {
    /**
     * A blank 16 by 9 ARGB bitmap, so closing the lesson has a frame to upload as a PNG cover.
     */
    @Implementation
    fun getBitmap(): Bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)
}
