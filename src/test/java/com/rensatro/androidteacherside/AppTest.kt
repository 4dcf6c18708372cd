package com.rensatro.androidteacherside

import com.rensatro.wd.library.config.NetConfig
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StubServer

/** Runs the app under Robolectric against the server stand-in, pointed at it through the saved host setting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0, 0)
        // the setting HttpDomainActivity writes
        NetConfig.currentUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    companion object {
        const val PHONE = "13800138000"
        const val PASSWORD = "123456"
    }
}
