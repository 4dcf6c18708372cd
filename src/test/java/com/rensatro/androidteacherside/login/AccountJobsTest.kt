/*
 * End-to-end Robolectric tests of the teacher app's account flows: phone and face login,
 * registration, password reset, the privacy link, logout, forced sign-out and server switching.
 * Each test builds screens with open(), which records every controller so closeScreens can destroy
 * them in reverse once the test ends. follow() drains the intents the app started through Screens
 * until the wanted activity appears, then builds it from that intent, so a flow moves from screen
 * to screen the way the app routes it. Inputs go in through type and click. Results are checked
 * against toasts, UserConfig and LocalData state, and the requests the stub server recorded, read
 * through calls(path) and server.db.
 */
package com.rensatro.androidteacherside.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.StartPageActivity
import com.rensatro.androidteacherside.ui.login.ForgetPwdActivity
import com.rensatro.androidteacherside.ui.login.LoginActivity
import com.rensatro.androidteacherside.ui.login.RegisterActivity
import com.rensatro.androidteacherside.ui.login.RegisterCodeActivity
import com.rensatro.androidteacherside.ui.login.RegisterInfoActivity
import com.rensatro.androidteacherside.ui.login.RegisterPwdActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.setting.SettingActivity
import com.rensatro.wd.library.config.NetConfig
import com.rensatro.wd.library.face.ui.BaseFaceActivity
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.net.ui.HttpDomainActivity
import com.rensatro.wd.library.net.ui.HttpDomainService
import com.rensatro.wd.library.ui.common.AgreementActivity
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.util.MD5Utils
import com.rensatro.wd.library.widget.floatwindow.view.FloatLayout
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.StubServer
import java.time.Duration

/** The account jobs: log in (phone, face), register, reset a password, agreement, log out, be signed out, switch server. */
class AccountJobsTest : AppTest() {

    /**
     * Controllers of every activity open() built, in build order; closeScreens walks this list
     * backwards.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @Before
    fun loggedOut() {
        // Clearing the saved user before each test means login checks and startup screens begin
        // logged out, whatever an earlier test left behind.
        UserConfig.saveUser(null)
    }

    /** Destroys this test's screens, so their bus subscriptions don't outlive it. */
    @After
    fun closeScreens() {
        // Later screens are torn down before the ones that started them. runCatching stops one
        // controller that throws on pause, stop or destroy from keeping the rest alive.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * The controller is added to opened before setup() runs, so it is still torn down if setup
     * throws part way. setup drives the activity through create, start and resume, so it is usable
     * on return.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Waits until the app starts [cls] (skipping other starts) and opens it. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        // Set once a matching intent is seen, which also ends the draining loop.
        var found: Intent? = null
        // The lambda is the wait condition, and each poll drains whatever intents have been queued
        // since the last one.
        Screens.waitFor {
            var i = Screens.nextIntent()
            // Intents for other classes are taken off the queue and dropped. Once a match is
            // found, any intents after it stay queued for the next follow or nextIntent.
            while (i != null && found == null) {
                if (i.component?.className == cls.name) found = i
                i = Screens.nextIntent()
            }
            found != null
        }
        // If the wait ends without a match, checkNotNull throws IllegalStateException naming the
        // class. Otherwise the captured intent is reused, so its extras reach the new activity.
        return open(cls, checkNotNull(found) { "${cls.simpleName} was not started" })
    }

    /**
     * setText on the TextView type also covers EditText fields, and any text watchers on the field
     * fire as if the user typed.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * This returns waitFor's result instead of asserting, so callers wrap it in assertTrue.
     */
    private fun toast(text: String) = Screens.waitFor { ShadowToast.showedToast(text) }

    /** The seeded teacher, as the server answers a login. */
    private fun teacher(): UserBean {
        // These parameters mirror a real login: the base parameters plus the phone and the MD5 of
        // the password, which is the form the login endpoint compares against.
        val params = ApiService.getBaseParams()
        params["phone"] = PHONE
        params["password"] = MD5Utils.getInstance().MD5Encode(PASSWORD)
        // blockingFirst makes the call synchronously on the test thread and returns the first
        // emission. data!! throws if the server answered without a user. The switch-server test
        // also uses this call to see which host receives requests.
        return ApiExecutor.apiService.login(params).blockingFirst().data!!
    }

    /**
     * Puts a logged-in session in place directly, without going through the login screen.
     */
    private fun logIn() = UserConfig.login(teacher())

    /**
     * Pre-order flattening: the root first, then each child's subtree in child order. A layout
     * holding two TextViews yields three views.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Clicks the view showing [text] in the newest shown dialog that has one. */
    private fun clickInDialog(text: String) {
        var target: View? = null
        Screens.waitFor {
            // Re-evaluated on every poll because a dialog can open after the previous click, as
            // the school dialog does after the area choice. Newest dialogs are searched first,
            // only those still showing, and only clickable TextViews whose text matches exactly.
            target = ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.firstNotNullOfOrNull { d ->
                views(d.window!!.decorView).firstOrNull { it is TextView && it.text.toString() == text && it.hasOnClickListeners() }
            }
            target != null
        }
        // Throws when no showing dialog offered the text before the wait ended.
        checkNotNull(target) { "no dialog shows $text" }.performClick()
    }

    /** Opens the face screen the app started, lets the camera give a frame, and returns the tip it shows. */
    private fun faceScreenTip(): Pair<CommonFaceActivity, String> {
        val face = follow(CommonFaceActivity::class.java)
        // The face screen's camera is held in BaseFaceActivity's private mCamera field, so it is
        // reached by reflection.
        val field = BaseFaceActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of a 640x480 YUV 4:2:0 preview frame.
        // Delivering it through the shadow camera makes the screen handle one frame, after which
        // its tip text is read.
        shadowOf(field.get(face) as Camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        return face to face.findViewById<TextView>(R.id.tv_tips).text.toString()
    }

    private fun cameraReady() {
        // Registers one front-facing camera with id 0 and grants CAMERA, so the face screens find
        // a camera and show no permission request.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * The tip every face flow is expected to show when recognition refuses to start.
     */
    private val refusal = "人脸识别授权文件缺失：YOUR_FACE_LICENSE_FILE"

    // ---------------------------------------------------------------- one test per job

    @Test
    fun phoneLoginReachesMainAndSavesUser() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.et_name, PHONE)
        type(login, R.id.tv_address_name, PASSWORD)
        click(login, R.id.btn_login)
        follow(MainActivity::class.java)
        // single() also checks that exactly one login request went out, and that it sent the
        // password as an MD5 hash rather than in plain text.
        assertEquals(MD5Utils.getInstance().MD5Encode(PASSWORD), calls("teacher/login/by_phone").single().getString("password"))
        assertEquals(PHONE, UserConfig.getUserInfo()!!.phone)
        // Id 1 is the seeded teacher; other tests rely on the same id, for example user_id "1" on
        // logout.
        assertEquals(1, LocalData.getUser()!!.id)
    }

    @Test
    fun faceLoginStopsAtLicenceRefusal() {
        cameraReady()
        val login = open(LoginActivity::class.java)
        click(login, R.id.tv_face_login)
        val (face, tip) = faceScreenTip()
        assertEquals("人脸登录", face.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(refusal, tip)
        // the tip shows without scrolling, and no view shows its id name
        assertTrue(face.findViewById<View>(R.id.tv_tips).getGlobalVisibleRect(Rect()))
        // id > 0 skips views without an id, for which getResourceEntryName cannot return a name.
        assertTrue(views(face.window.decorView).filterIsInstance<TextView>().none { it.id > 0 && it.hint == face.resources.getResourceEntryName(it.id) })
        assertEquals(View.VISIBLE, face.findViewById<View>(R.id.tv_retry_face).visibility)
        // Recognition was refused before any face image could be sent, so the face login endpoint
        // was never called.
        assertTrue(calls("teacher/login/by_face").isEmpty())
    }

    @Test
    fun registerRunsToTheFaceStep() {
        cameraReady()
        val phone = "13900139000"
        val first = open(RegisterActivity::class.java)
        type(first, R.id.et_name, phone)
        click(first, R.id.btn_next)
        val codeScreen = follow(RegisterCodeActivity::class.java)
        // The SMS code exists only in the stub server's db, so the test waits for it there and
        // types it as the user would.
        assertTrue(Screens.waitFor { server.db.getJSONObject("smsCodes")?.getJSONObject(phone) != null })
        type(codeScreen, R.id.et_code, server.db.getJSONObject("smsCodes").getJSONObject(phone).getString("code"))
        click(codeScreen, R.id.btn_next)
        val pwd = follow(RegisterPwdActivity::class.java)
        type(pwd, R.id.et_name, "赵老师")
        type(pwd, R.id.et_pwd, "654321")
        click(pwd, R.id.btn_next)
        val info = follow(RegisterInfoActivity::class.java)
        click(info, R.id.tv_address_name)
        clickInDialog("确定") // area: the first province, city and district
        clickInDialog("确定") // school: opened by the area choice
        clickInDialog("确定") // class: opened by the school choice
        assertEquals("广东省-深圳市-南山区", info.findViewById<TextView>(R.id.tv_address_name).text.toString())
        assertEquals("阳光幼儿园", info.findViewById<TextView>(R.id.tv_school_name).text.toString())
        assertEquals("大一班", info.findViewById<TextView>(R.id.tv_class_name).text.toString())
        click(info, R.id.btn_input_pwd_next)
        val (face, tip) = faceScreenTip()
        assertEquals("人脸采集", face.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(refusal, tip)
        // The face step stops the flow, so the registration request is never sent.
        assertTrue(calls("teacher/login/register").isEmpty())
    }

    @Test
    fun forgottenPasswordStopsAtFaceCheck() {
        cameraReady()
        val login = open(LoginActivity::class.java)
        click(login, R.id.tv_forget)
        val (face, tip) = faceScreenTip()
        assertEquals("人脸验证", face.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(refusal, tip)
        assertTrue(calls("teacher/login/recognize_face").isEmpty())
    }

    @Test
    fun privacySpanOpensAgreement() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.privacy_statement)
        val agreement = follow(AgreementActivity::class.java)
        assertEquals("https://app.example/privacy/", shadowOf(agreement.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
    }

    @Test
    fun logoutFromSettingsReturnsToLogin() {
        logIn()
        val setting = open(SettingActivity::class.java)
        click(setting, R.id.tv_logout)
        // The newest CommonDialog is the logout confirmation, and its determine view is the
        // confirm button.
        ShadowDialog.getShownDialogs().filterIsInstance<CommonDialog>().last().findViewById<View>(R.id.determine).performClick()
        follow(LoginActivity::class.java)
        // The logout request identifies the logged-in teacher, id 1, as a string parameter.
        assertEquals("1", calls("teacher/login/login_out").single().getString("user_id"))
        assertNull(UserConfig.getUserInfo())
        // Besides clearing the in-memory user, logout must remove the stored user entry from the
        // share_date preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("share_date", 0).contains("user_model"))
    }

    @Test
    fun imForceOfflineShowsMessageThenLogin() {
        logIn()
        open(MainActivity::class.java)
        // The IM status listener the app registered is reached by reflection: first the TIMManager
        // singleton's userConfig, then that config's userStatusListener.
        val config = TIMManager::class.java.getDeclaredField("userConfig").apply { isAccessible = true }.get(TIMManager.getInstance())
        // Calling onForceOffline by hand stands in for the IM server signing this account out
        // because another device logged in.
        val listener = TIMUserConfig::class.java.getDeclaredField("userStatusListener").apply { isAccessible = true }.get(config)
        (listener as TIMUserStatusListener).onForceOffline()
        assertTrue(toast("用户账户在其他设备登录"))
        follow(LoginActivity::class.java)
        assertNull(LocalData.getUser())
    }

    @Test
    fun switchServerSavesHostAndNextRequestGoesThere() {
        // A second stub server, so the test can show the switch by which server records the next
        // request.
        val other = StubServer.start(0, 0)
        try {
            // a debug build shows the floating button, which opens the picker
            val app = RuntimeEnvironment.getApplication()
            // The floating host picker only appears in a debuggable app, so the flag is set and
            // onCreate is run again to take the debug start-up path.
            app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
            app.onCreate()
            // generateSequence ends when no more started services are queued, and first throws
            // NoSuchElementException if HttpDomainService was never started. Services started
            // before it are consumed and skipped.
            val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == HttpDomainService::class.java.name }
            // Robolectric does not run started services by itself, so the service is built from
            // the captured intent and created here.
            Robolectric.buildService(HttpDomainService::class.java, started).create()
            // Runs main-looper work posted up to five seconds ahead, so the service's floating
            // view has been added before it is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // single() also checks that exactly one FloatLayout sits in the window manager.
            Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<FloatLayout>().single().performClick()
            val domains = follow(HttpDomainActivity::class.java)
            val list = views(domains.window.decorView).filterIsInstance<ListView>().single()
            // the presets, then the current host
            assertEquals(5, list.adapter.count)
            // The fifth entry, index 4, is the host currently in use.
            assertEquals(server.baseUrl(), list.adapter.getItem(4))
            // Position 0 is the manual entry item, which opens an input dialog.
            list.performItemClick(null, 0, 0) // 手动输入
            val input = ShadowDialog.getLatestDialog() as AlertDialog
            views(input.window!!.decorView).filterIsInstance<EditText>().single().setText(other.baseUrl())
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Accepting the typed host adds it to the list, taking the count from 5 to 6.
            assertTrue(Screens.waitFor { list.adapter.count == 6 })
            // Confirming the selection is what saves the host into NetConfig and the
            // LOCAL_SELECTED_HOST preferences.
            views(domains.window.decorView).first { it is TextView && it.text == "确定" }.performClick()
            assertEquals(other.baseUrl(), NetConfig.currentUrl)
            assertEquals(other.baseUrl(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("LOCAL_SELECTED_HOST", 0).getString("LOCAL_SELECTED_HOST", ""))
            // A real API call through ApiExecutor. The new host must receive it while the original
            // server records none.
            teacher()
            assertTrue(Screens.waitFor { other.calls.count { it.getString("path") == "teacher/login/by_phone" } == 1 })
            assertTrue(calls("teacher/login/by_phone").isEmpty())
        } finally {
            // The second server is stopped even when an assertion fails.
            other.stop()
        }
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun loginInputRules() {
        val login = open(LoginActivity::class.java)
        val button = login.findViewById<View>(R.id.btn_login)
        val pwd = login.findViewById<EditText>(R.id.tv_address_name)
        // Ten digits, one fewer than PHONE has, so the button stays disabled even with a valid
        // password.
        type(login, R.id.et_name, "1380013800") // ten digits
        type(login, R.id.tv_address_name, PASSWORD)
        assertFalse(button.isEnabled)
        type(login, R.id.et_name, PHONE)
        // A five-character password keeps the button disabled even with a valid phone.
        type(login, R.id.tv_address_name, "12345")
        assertFalse(button.isEnabled)
        type(login, R.id.tv_address_name, PASSWORD)
        assertTrue(button.isEnabled)
        // the eye shows the password, a second tap hides it again
        click(login, R.id.iv_see_pwd)
        // The eye icon switches the field between the visible-password and password variations of
        // text input.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.inputType)
        click(login, R.id.iv_see_pwd)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.inputType)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.et_name, PHONE)
        type(login, R.id.tv_address_name, "654321")
        click(login, R.id.btn_login)
        assertTrue(toast("手机号或密码错误"))
        // A failed login starts no other screen.
        assertNull(Screens.nextIntent())
        assertNull(UserConfig.getUserInfo())
    }

    @Test
    fun registerRefusesRegisteredPhoneAndWrongCode() {
        // a registered number: sending the code shows the server's message
        val taken = open(RegisterActivity::class.java)
        type(taken, R.id.et_name, PHONE)
        // A registered number still reaches the code screen; the refusal appears there as the
        // server's message.
        click(taken, R.id.btn_next)
        follow(RegisterCodeActivity::class.java)
        assertTrue(toast("该手机号已注册"))
        // a new number with a wrong code stays on the code screen
        val first = open(RegisterActivity::class.java)
        type(first, R.id.et_name, "13900139000")
        click(first, R.id.btn_next)
        val codeScreen = follow(RegisterCodeActivity::class.java)
        assertTrue(toast("验证码已发送"))
        val sent = server.db.getJSONObject("smsCodes").getJSONObject("13900139000").getString("code")
        // Picks a code that is sure to differ from the one sent: "1111" if the sent code is
        // "0000", otherwise "0000".
        type(codeScreen, R.id.et_code, if (sent == "0000") "1111" else "0000")
        click(codeScreen, R.id.btn_next)
        assertTrue(toast("验证码错误"))
        // A wrong code starts no next screen.
        assertNull(Screens.nextIntent())
    }

    @Test
    fun forgetPwdRuleThenNewPasswordLogsIn() {
        open(LoginActivity::class.java)
        // what the face check hands on once it has found the teacher
        val intent = Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity::class.java)
            .putExtra("user_id", "1").putExtra("url", server.baseUrl() + "media/face-teacher-1.png")
        // ForgetPwdActivity is opened directly, with the extras the face check would pass, because
        // the face step cannot succeed in these tests.
        val forget = open(ForgetPwdActivity::class.java, intent)
        val next = forget.findViewById<View>(R.id.btn_input_pwd_next)
        // The rule checked: at least six characters and a matching confirmation. "abc12" is too
        // short; "abc123" against "abc124" does not match.
        type(forget, R.id.et_pwd_new, "abc12")
        type(forget, R.id.et_pwd_confirm, "abc12")
        assertFalse(next.isEnabled)
        type(forget, R.id.et_pwd_new, "abc123")
        type(forget, R.id.et_pwd_confirm, "abc124")
        assertFalse(next.isEnabled)
        type(forget, R.id.et_pwd_confirm, "abc123")
        assertTrue(next.isEnabled)
        next.performClick()
        assertTrue(toast("密码修改成功"))
        // The server stores the MD5 of the new password on the first seeded teacher.
        assertEquals(MD5Utils.getInstance().MD5Encode("abc123"), server.db.getJSONArray("teachers").getJSONObject(0).getString("password"))
        // the returned user reaches the login screen (LoginEvent), which logs in
        follow(MainActivity::class.java)
        // Reaching main with user id 1 shows the new password's login went through without any
        // typing.
        assertEquals(1, UserConfig.getUserInfo()!!.id)
    }

    @Test
    fun serverCode6SignsOutAtStart() {
        // a session saved earlier, whose account the server no longer has
        LocalData.saveUser(teacher())
        // Deletes teacher 1 on the server while the local session stays, so the next authenticated
        // call fails for a missing user.
        server.db.getJSONArray("teachers").removeIf { (it as JSONObject).getIntValue("id") == 1 }
        // Launched with a launcher intent, as the app starts from the home screen.
        open(StartPageActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        // common/update_user_device answers code 6
        assertTrue(toast("用户不存在"))
        follow(LoginActivity::class.java)
        // The forced sign-out also clears the saved session.
        assertNull(LocalData.getUser())
    }
}
