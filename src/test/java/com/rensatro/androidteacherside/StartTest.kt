package com.rensatro.androidteacherside

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.support.design.widget.TabLayout
import com.rensatro.androidteacherside.ui.StartPageActivity
import com.rensatro.androidteacherside.ui.login.LoginActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher intent opens the start page, whose timer leads to login, or to the main screen for a saved user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    private fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        Robolectric.buildActivity(StartPageActivity::class.java, intent).setup()
    }

    @Test
    fun loggedOutReachesLogin() {
        launch()
        val screen = Screens.follow()
        Screens.dump(screen, "start_logged_out")
        assertTrue(screen is LoginActivity)
    }

    @Test
    fun savedUserReachesMainWithFiveTabs() {
        loginTeacher()
        launch()
        val screen = Screens.follow()
        Screens.dump(screen, "start_logged_in")
        assertTrue(screen is MainActivity)
        // the shell's own tab bar, beside its pager (pages have tab bars of their own)
        val shell = screen.findViewById<View>(R.id.view_pager).parent as ViewGroup
        val tabs = (0 until shell.childCount).map { shell.getChildAt(it) }.filterIsInstance<TabLayout>().single()
        assertEquals(5, tabs.tabCount)
    }
}
