package com.rensatro.androidteacherside

import android.os.Looper
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.receiver.NetWorkChangReceiver
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.config.NetConfig
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.util.MD5Utils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.RobolectricTestRunner
import server.StubServer

/** Runs the app under Robolectric against the server stand-in, pointed at it through the saved host setting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // the app's singletons outlive a test: start logged out, with no screen of an earlier test on the stack
        UserConfig.saveUser(null)
        ActivityManager.finishAllActivity()
        NetWorkChangReceiver.receiver = null // registered with an earlier test's application
        RobotUtil.onDestroy()
        server = StubServer.start(0, 0)
        // the setting HttpDomainActivity writes
        NetConfig.currentUrl = server.baseUrl()
    }

    /** Logs the seeded teacher in and saves the user, as a login leaves it. */
    fun loginTeacher() {
        val params = ApiService.getBaseParams()
        params["phone"] = PHONE
        params["password"] = MD5Utils.getInstance().MD5Encode(PASSWORD)
        UserConfig.saveUser(ApiExecutor.apiService.login(params).blockingFirst().data)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The latest toast, once the main looper has run. */
    fun toast(): String? {
        idle()
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    /** The params of the calls the server stand-in answered on [path], in order. */
    fun calls(path: String) = synchronized(server.calls) { server.calls.filter { it.getString("path") == path }.map { it.getJSONObject("params") } }

    @After
    fun stopServer() {
        server.stop()
    }

    companion object {
        const val PHONE = "13800138000"
        const val PASSWORD = "123456"
    }
}
