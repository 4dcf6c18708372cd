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
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.RobolectricTestRunner
import server.StubServer
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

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
        RxJavaPlugins.setIoSchedulerHandler { ioScheduler }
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

    /**
     * Lets the calls the test left running finish, and runs their answers, before the stand-in stops.
     * A call it had taken but not answered would fail only at OkHttp's 30 s read timeout, and
     * AllException's toast would then be posted into a later test, even into its setup.
     */
    @After
    fun stopServer() {
        val deadline = System.nanoTime() + 40_000_000_000
        var quiet = 0
        while (quiet < 3 && System.nanoTime() < deadline) {
            idle()
            Thread.sleep(20)
            quiet = if (io.activeCount == 0 && shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
        }
        server.stop()
    }

    companion object {
        /** The app's IO scheduler, where its calls run, on a pool whose busy threads a test's end counts. */
        private val io = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } } as ThreadPoolExecutor
        private val ioScheduler = Schedulers.from(io)
        const val PHONE = "13800138000"
        const val PASSWORD = "123456"
    }
}
