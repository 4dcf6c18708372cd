/*
 * Robolectric tests that drive the personal-tab screens against the test server's in-memory JSON
 * database. Each test opens a screen, acts on its views, and then checks the same change in three
 * places: the shown text, the database records and the recorded calls per API path. A screen that
 * starts another does not receive its result automatically. So the test takes the started intent
 * from Screens, builds the child activity with it, and hands the child's result back through
 * `returnResult`. Timing relies on `until`, which advances the main looper in small steps and also
 * sleeps in real time, so background replies arrive.
 */
package com.rensatro.androidteacherside.personal

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.contrarywind.view.WheelView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.androidteacherside.AppTest
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.Screens
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.attendance.AttendanceLeaveActivity
import com.rensatro.androidteacherside.ui.attendance.AttendanceListActivity
import com.rensatro.androidteacherside.ui.integral.IntegralActivity
import com.rensatro.androidteacherside.ui.integral.IntegralRuleActivity
import com.rensatro.androidteacherside.ui.login.ForgetPwdActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.main.fragment.PersonalFragment
import com.rensatro.androidteacherside.ui.personal.PersonalActivity
import com.rensatro.androidteacherside.ui.personal.PersonalNameActivity
import com.rensatro.androidteacherside.ui.setting.SettingActivity
import com.rensatro.androidteacherside.ui.setting.SettingAttendanceActivity
import com.rensatro.androidteacherside.ui.setting.SettingCircleActivity
import com.rensatro.androidteacherside.ui.setting.SettingClassroomPlaybackActivity
import com.rensatro.androidteacherside.ui.setting.VersionActivity
import com.rensatro.androidteacherside.ui.wallet.WalletActivity
import com.rensatro.androidteacherside.ui.wallet.WalletExchangingActivity
import com.rensatro.androidteacherside.ui.wallet.WalletSettingActivity
import com.rensatro.androidteacherside.ui.wallet.WalletWithdrawActivity
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.util.MD5Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** Personal tab jobs: profile, points, wallet, class settings and about, each from the screen where the user acts. */
class PersonalJobsTest : AppTest() {

    @Before
    fun login() {
        // Every test starts logged in. Draining the intents the login left behind means the first
        // `Screens.nextIntent()` in a test returns an intent that the test itself caused.
        loginTeacher()
        while (Screens.nextIntent() != null) Unit
    }

    // ---------------------------------------------------------------- helpers

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Like Screens.waitFor, but lets the clock run too (animations, layout frames, delayed posts). */
    private fun until(seconds: Long = 10, done: () -> Boolean): Boolean {
        // The deadline is in nanoseconds, so the default of 10 seconds is 10 × 1 000 000 000 added
        // to now.
        val deadline = System.nanoTime() + seconds * 1_000_000_000
        while (System.nanoTime() < deadline) {
            // Each round first advances the main looper by 50 ms of virtual time, which fires
            // delayed posts and animation frames. It then checks the condition and sleeps 20 ms of
            // real time so worker threads can deliver replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline lets a condition met in the final round still count.
        // The function returns false instead of throwing, so callers wrap it in assertTrue, and
        // `until(n) { false }` serves as a plain n-second wait.
        return done()
    }

    /**
     * The first teacher record in the database is the profile the tests compare against, for
     * example the `userName` and `photo` fields.
     */
    private fun teacher(): JSONObject = server.db.getJSONArray("teachers").getJSONObject(0)

    /**
     * This is the expected point total: the scores of all point records for teacher id 1, summed.
     * Screens that show a total are compared with it as a string.
     */
    private fun points() = server.db.getJSONArray("points").map { it as JSONObject }
            .filter { it.getIntValue("teacherId") == 1 }.sumOf { it.getIntValue("score") }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * `performClick` returns true only when a click listener ran, so this also fails when the view
     * has no listener.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /** Visible texts under a view. */
    private fun texts(v: View): List<String> = when {
        // A view that is not VISIBLE hides its whole subtree, so texts of gone or invisible rows
        // never match. Edit fields and buttons are TextViews and count too.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        // Depth-first and in child order, so the list follows the on-screen layout order of the
        // group.
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown row of a list that holds [text]. */
    private fun row(list: RecyclerView, text: String): View? =
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }

    /**
     * Waits up to the default 10 seconds for a laid-out row of list [id] that shows [text].
     */
    private fun listHas(a: Activity, id: Int, text: String) = until { row(a.findViewById(id), text) != null }

    /** Hands the result the [child] set back to [parent], which started it with [request]. */
    private fun returnResult(parent: Activity, request: Intent, child: Activity) {
        val s = shadowOf(child)
        // `receiveResult` runs the parent's result handling with the code and intent the child
        // set. The request must be the intent the parent started, or the shadow cannot match it to
        // the original request.
        shadowOf(parent).receiveResult(request, s.resultCode, s.resultIntent)
    }

    // ---------------------------------------------------------------- profile

    @Test
    fun personalTabShowsNameAndPointTotal() {
        val main = open(MainActivity::class.java)
        main.skip(4)
        // Both halves are needed: the page call proves the profile loaded, and the total must
        // equal the database sum, not just any value.
        assertTrue(until { calls("teacher/my_page").isNotEmpty() && main.text(R.id.tv_account_integral) == points().toString() })
        assertEquals("王老师", main.text(R.id.tv_username))
    }

    @Test
    fun personalTabRowsOpenTheirScreens() {
        val main = open(MainActivity::class.java)
        main.skip(4)
        assertTrue(until { calls("teacher/my_page").isNotEmpty() })
        while (Screens.nextIntent() != null) Unit
        // within the tab: the home tab has a tv_leave of its own
        val tab = main.supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single().view!!
        // The intents were drained just before this, so each click's screen is the next intent.
        // Each row is checked against exactly one screen class, in map order.
        mapOf(R.id.ll_account_info to PersonalActivity::class.java, R.id.fl_wallet to WalletActivity::class.java,
                R.id.tv_leave to AttendanceLeaveActivity::class.java, R.id.tv_setting to SettingActivity::class.java).forEach { (row, screen) ->
            assertTrue(tab.findViewById<View>(row).performClick())
            assertEquals(screen.name, Screens.nextIntent()!!.component!!.className)
        }
    }

    @Test
    fun changeDisplayName() {
        val personal = open(PersonalActivity::class.java)
        assertEquals("王老师", personal.text(R.id.tv_name))
        personal.click(R.id.ll_name_layout)
        // The editor is opened with the very intent the profile screen started, so it receives the
        // current name the same way the app passes it.
        val request = Screens.nextIntent()!!
        val edit = open(PersonalNameActivity::class.java, request)
        edit.findViewById<EditText>(R.id.name).setText("王小美")
        edit.click(R.id.iv_common_right)
        assertTrue(until { edit.isFinishing })
        // The profile only learns the new name through its result handler. Without this call the
        // shown name would stay the old one, while the database would already hold the new one.
        returnResult(personal, request, edit)
        assertEquals("王小美", personal.text(R.id.tv_name))
        assertEquals("王小美", teacher().getString("userName"))
        // The cached user info must follow the save too, so other screens reading it show the new
        // name.
        assertEquals("王小美", UserConfig.userInfo!!.userName)
    }

    @Test
    fun changeAvatarUploadsThePickedPicture() {
        val personal = open(PersonalActivity::class.java)
        personal.click(R.id.cl_avatar_layout)
        val request = Screens.nextIntent()!!
        assertEquals(PictureSelectorActivity::class.java.name, request.component!!.className)
        // the picker's answer (its result extra): one cropped picture
        val file = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val media = LocalMedia().apply { path = file.path; compressPath = file.path }
        // This stands in for the picker's reply: a list with one LocalMedia whose path and
        // compressed path both point at the temp file.
        shadowOf(personal).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("extra_result_media", arrayListOf(media)))
        assertTrue(until { toast() == "头像上传成功" })
        val url = teacher().getString("photo")
        // The stored address must lie under the server's media path and keep the uploaded file's
        // name. The address itself is the failure message.
        assertTrue(url, url.startsWith(server.baseUrl() + "media/") && url.endsWith(file.name))
        assertEquals(url, UserConfig.userInfo!!.photo)
    }

    @Test
    fun changePasswordStopsAtTheFaceCheck() {
        val personal = open(PersonalActivity::class.java)
        personal.click(R.id.tv_change_pwd)
        val face = Screens.follow()
        assertTrue(face is CommonFaceActivity)
        assertEquals(personal.getString(R.string.face_verification), face.text(R.id.tv_title))
        // no face is captured without the licence, so nothing is checked and no reset page opens
        until(2) { false }
        assertTrue(calls("teacher/login/recognize_face").isEmpty())
        // Drains every remaining started intent and fails if any of them is the password-reset
        // screen.
        assertTrue(generateSequence { Screens.nextIntent() }.none { it.component?.className == ForgetPwdActivity::class.java.name })
    }

    @Test
    fun nameEditHidesSaveWhenBlank() {
        val edit = open(PersonalNameActivity::class.java, Intent().putExtra(PersonalNameActivity.NAME_KEY, "王老师"))
        val name = edit.findViewById<EditText>(R.id.name)
        val save = edit.findViewById<View>(R.id.iv_common_right)
        // Text of only spaces counts as blank: the save button is both hidden and disabled, not
        // just one of the two.
        name.setText("  ")
        assertEquals(View.GONE, save.visibility)
        assertFalse(save.isEnabled)
        name.setText("王")
        assertEquals(View.VISIBLE, save.visibility)
        assertTrue(save.isEnabled)
    }

    // ---------------------------------------------------------------- points

    @Test
    fun earnPointsGoButtonSwitchesTheMainTab() {
        val main = open(MainActivity::class.java)
        main.skip(4)
        assertTrue(until { calls("teacher/my_page").isNotEmpty() })
        while (Screens.nextIntent() != null) Unit
        // The points row on the personal tab starts the points screen for a result, so the request
        // is kept for `returnResult` below.
        main.click(R.id.ll_account_integral)
        val request = Screens.nextIntent()!!
        val integral = open(IntegralActivity::class.java, request)
        assertTrue(until { integral.text(R.id.tv_integral_value) == points().toString() })
        assertTrue(listHas(integral, R.id.integral_make_recycle, "每日登录"))
        // expand the daily login task, then its "go" button
        val list = integral.findViewById<RecyclerView>(R.id.integral_make_recycle)
        row(list, "每日登录")!!.findViewById<View>(R.id.iv_integral_item_layout).performClick()
        // Expanding adds a child row below the task. Scrolling to position 1 makes sure it is laid
        // out, because `row` only sees attached rows.
        list.scrollToPosition(1)
        assertTrue(listHas(integral, R.id.integral_make_recycle, "每天首次打开APP获得5积分"))
        row(list, "每天首次打开APP获得5积分")!!.findViewById<View>(R.id.btn).performClick()
        // This is checked straight after the click with no wait, so the screen finishes
        // synchronously in the click handler.
        assertTrue(integral.isFinishing)
        returnResult(main, request, integral)
        // The result switches the main pager to page index 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.view_pager).currentItem)
    }

    @Test
    fun pointsDetailRankingAndRules() {
        val today = LocalDate.now().toString()
        // Adds a 5-point record dated today for teacher 1, so it falls into both this month's
        // detail list and the monthly sum below.
        server.db.getJSONArray("points").add(JSONObject().fluentPut("id", 9).fluentPut("teacherId", 1).fluentPut("date", today)
                .fluentPut("title", "发布动态").fluentPut("score", 5).fluentPut("scoreType", "1"))
        val integral = open(IntegralActivity::class.java, Intent().putExtra("integral", "0"))
        // detail: this month's points by day
        integral.findViewById<ViewPager>(R.id.vp_integral).currentItem = 1
        assertTrue(listHas(integral, R.id.integral_total_recycle, "发布动态  +5"))
        // The row label uses two spaces between the title and "+5". The score also appears as its
        // own text in the same row.
        assertTrue(texts(row(integral.findViewById(R.id.integral_total_recycle), "发布动态  +5")!!).contains("+5"))
        // The header shows the year-month prefix, the first seven characters of the ISO date, in
        // yyyy-MM form.
        assertEquals(today.substring(0, 7), integral.text(R.id.integral_total_date))
        val month = server.db.getJSONArray("points").map { it as JSONObject }
                .filter { it.getIntValue("teacherId") == 1 && it.getString("date").startsWith(today.substring(0, 7)) }.sumOf { it.getIntValue("score") }
        assertEquals("本月积分 $month", integral.text(R.id.integral_total_month))
        // ranking: the school's teachers by points, with my rank
        integral.findViewById<ViewPager>(R.id.vp_integral).currentItem = 2
        assertTrue(listHas(integral, R.id.integral_ranking_recycle, "王老师"))
        val list = integral.findViewById<RecyclerView>(R.id.integral_ranking_recycle)
        // The teacher's row must show rank "1" and their full point total.
        assertTrue(texts(row(list, "王老师")!!).containsAll(listOf("1", points().toString())))
        assertTrue(row(list, "李老师") != null)
        // rules, from the title's right text
        integral.click(R.id.iv_common_right)
        val rules = Screens.follow()
        assertTrue(rules is IntegralRuleActivity)
        assertTrue(listHas(rules, R.id.integral_rule_recycle, "1.积分获取"))
    }

    @Test
    fun pointsJustEarnedShowOncePerDay() {
        val before = points()
        val main = open(MainActivity::class.java)
        // The earned-points popup is a dialog fragment with the tag "dialog". It is awaited
        // because it appears only after the server replies.
        assertTrue(until { main.supportFragmentManager.findFragmentByTag("dialog") != null })
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog")!!.view!!
        assertTrue(until { texts(dialog).contains("每日登录") })
        assertEquals("5", dialog.findViewById<TextView>(R.id.score).text.toString())
        // The first start of the day adds the daily-login score of 5 to the database total.
        assertEquals(before + 5, points())
        // it closes itself after three seconds
        assertTrue(until { main.supportFragmentManager.findFragmentByTag("dialog") == null })
        // the daily login is counted once: a second start shows nothing
        val again = open(MainActivity::class.java)
        // The second start has to finish its own check, which makes two calls on that path in
        // total, before the absence of a dialog means anything.
        assertTrue(until { calls("teacher/integral/TeacherIntegralToast").size == 2 })
        // A one-second grace period, so a late dialog would have had time to show.
        until(1) { false }
        assertNull(again.supportFragmentManager.findFragmentByTag("dialog"))
        assertEquals(before + 5, points())
    }

    // ---------------------------------------------------------------- wallet

    @Test
    fun walletShowsBalanceAndHistory() {
        val wallet = open(WalletActivity::class.java)
        // The seeded balance is 30. The history below holds +50 and -20, which together match it.
        assertTrue(until { wallet.text(R.id.wallet_money) == "30" })
        assertTrue(listHas(wallet, R.id.wallet_recycle, "积分兑换"))
        val list = wallet.findViewById<RecyclerView>(R.id.wallet_recycle)
        assertTrue(texts(row(list, "积分兑换")!!).contains("+50"))
        assertTrue(texts(row(list, "提现到微信")!!).contains("-20"))
    }

    @Test
    fun exchangePointsForMoney() {
        val wallet = open(WalletActivity::class.java)
        assertTrue(until { wallet.text(R.id.wallet_money) == "30" })
        wallet.click(R.id.wallet_money_exchanging)
        val request = Screens.nextIntent()!!
        val exchange = open(WalletExchangingActivity::class.java, request)
        // 1015 points at an exchange rate of 100 points per unit (see the popup checked in the
        // next test) give 10 whole units. The remaining 15 points are not enough for another unit.
        assertTrue(until { exchange.text(R.id.wallet_integral) == "1015" })
        assertEquals("可兑换 10 元", exchange.text(R.id.waller_money_total))
        // more than the points allow is cut to the total
        exchange.findViewById<EditText>(R.id.waller_money).setText("500")
        // The field clamps as you type: 500 is over the limit of 10, so it is replaced by 10
        // before any click.
        assertEquals("10", exchange.text(R.id.waller_money))
        exchange.click(R.id.wallet_btn)
        assertTrue(until { exchange.isFinishing })
        assertEquals("兑换成功", toast())
        // 1015 − 10 × 100 leaves 15 points in the database.
        assertEquals(15, points())
        returnResult(wallet, request, exchange)
        // After the result is handed back, the wallet reloads and the balance goes from 30 to 40.
        assertTrue(until { wallet.text(R.id.wallet_money) == "40" })
    }

    @Test
    fun exchangeRefusesAnEmptyAmountAndTellsTheRate() {
        val exchange = open(WalletExchangingActivity::class.java)
        assertTrue(until { exchange.text(R.id.wallet_integral) == "1015" })
        exchange.click(R.id.wallet_btn)
        // An empty amount fails locally with a toast.
        until { toast() != null }
        assertEquals("兑换失败", toast())
        // An amount of 0 sends no exchange request at all, so no call is recorded on the exchange
        // path.
        exchange.findViewById<EditText>(R.id.waller_money).setText("0")
        exchange.click(R.id.wallet_btn)
        until(1) { false }
        assertTrue(calls("teacher/integral/exchange").isEmpty())
        // The "all" button fills in the maximum of 10.
        exchange.click(R.id.wallet_money_all)
        assertEquals("10", exchange.text(R.id.waller_money))
        exchange.click(R.id.wallet_integral_rule)
        // The rule text is shown in a popup window, not a dialog, so it is read from the
        // application shadow's latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(texts(popup.contentView).contains("兑换比例 100"))
    }

    @Test
    fun withdrawPicksAnAccountAndStopsAtTheFaceCheck() {
        // With a second account in the database, the picker has something other than the default
        // account to choose.
        addAlipayAccount()
        val withdraw = open(WalletWithdrawActivity::class.java)
        // The default account's nickname is shown first. 30 is the maximum that can be withdrawn.
        assertTrue(until { withdraw.text(R.id.wallet_phone) == "王老师微信" })
        assertEquals("可提现 30 元", withdraw.text(R.id.waller_money_total))
        // pick the Alipay account instead
        withdraw.click(R.id.wallet_account)
        val request = Screens.nextIntent()!!
        val accounts = open(WalletSettingActivity::class.java, request)
        assertTrue(listHas(accounts, R.id.recycler, "王老师支付宝"))
        // Tapping an account's box picks it and finishes the picker right away.
        row(accounts.findViewById(R.id.recycler), "王老师支付宝")!!.findViewById<View>(R.id.box).performClick()
        assertTrue(accounts.isFinishing)
        returnResult(withdraw, request, accounts)
        assertEquals("王老师支付宝", withdraw.text(R.id.wallet_phone))
        // below the minimum
        withdraw.findViewById<EditText>(R.id.waller_money).setText("5")
        // 5 is below the minimum of 10: a toast appears and no screen is started.
        withdraw.click(R.id.wallet_btn)
        assertTrue(until { toast() == "最低提现 10 元" })
        assertNull(Screens.nextIntent())
        // enough: the face check opens, and without the licence it ends there
        withdraw.findViewById<EditText>(R.id.waller_money).setText("20")
        // 20 lies between the minimum of 10 and the balance of 30, so the flow goes on to the face
        // check. Without a captured face the withdraw call is never sent.
        withdraw.click(R.id.wallet_btn)
        assertTrue(Screens.follow() is CommonFaceActivity)
        until(1) { false }
        assertTrue(calls("teacher/account/withdraw").isEmpty())
    }

    @Test
    fun withdrawWithoutAnAccountAsksForOne() {
        // Without any accounts, the balance still loads, but a withdrawal stops at a toast asking
        // for an account.
        server.db.getJSONArray("accounts").clear()
        val withdraw = open(WalletWithdrawActivity::class.java)
        assertTrue(until { calls("teacher/account/pre_withdraw").isNotEmpty() && withdraw.text(R.id.waller_money_total) == "可提现 30 元" })
        withdraw.findViewById<EditText>(R.id.waller_money).setText("20")
        withdraw.click(R.id.wallet_btn)
        assertTrue(until { toast() == withdraw.getString(R.string.wallet_withdraw_account_toast) })
        assertNull(Screens.nextIntent())
    }

    @Test
    fun removeAndBindWithdrawalAccounts() {
        addAlipayAccount()
        val accounts = open(WalletSettingActivity::class.java)
        assertTrue(listHas(accounts, R.id.recycler, "王老师支付宝"))
        row(accounts.findViewById(R.id.recycler), "王老师支付宝")!!.findViewById<View>(R.id.del).performClick()
        // Removal is confirmed in a dialog whose confirm view is `determine`.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.determine).performClick()
        assertTrue(until { toast() == "账号删除成功" })
        // Only the account type 2 record is gone. Other accounts stay in the database.
        assertTrue(server.db.getJSONArray("accounts").none { (it as JSONObject).getIntValue("accountType") == 2 })
        val box = accounts.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).findViewById<TextView>(R.id.box)
        // The first row's box text becomes empty once that account type has nothing bound.
        assertTrue(until { box.text.isEmpty() })
        // binding starts with the face check, which ends it without the licence
        box.performClick()
        assertTrue(Screens.follow() is CommonFaceActivity)
        until(1) { false }
        assertTrue(calls("teacher/account/grant_login_param").isEmpty())
    }

    private fun addAlipayAccount() {
        // Account id 2 of type 2 for teacher 1, not the default, so the seeded default stays the
        // one shown first.
        server.db.getJSONArray("accounts").add(JSONObject().fluentPut("id", 2).fluentPut("teacherId", 1).fluentPut("accountType", 2)
                .fluentPut("accountNumber", "ali_teacher1").fluentPut("nickName", "王老师支付宝").fluentPut("isDefault", 0))
    }

    // ---------------------------------------------------------------- teacher leave

    /** The leave form, with the first leave type the server offers picked. */
    private fun leaveWithItsType(): AttendanceLeaveActivity {
        val leave = open(AttendanceLeaveActivity::class.java)
        // The leave types come from the server. The extra second below lets the reply fill the
        // picker before it is opened.
        assertTrue(until { calls("common/get_leave_type").isNotEmpty() })
        until(1) { false } // the answer fills the type list
        leave.click(R.id.choose_leave_type_layout)
        // Confirming without turning the wheel takes the first type the server offered.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        return leave
    }

    @Test
    fun applyForTeacherLeaveAndSeeItListed() {
        val leave = leaveWithItsType()
        assertEquals("事假", leave.text(R.id.leave_type_text))
        pickHalfDay(leave, R.id.choose_start_time_layout, am = true)
        pickHalfDay(leave, R.id.choose_end_time_text, am = false)
        val today = LocalDate.now().toString()
        assertEquals("$today 上午", leave.text(R.id.start_time_text))
        assertEquals("$today 下午", leave.text(R.id.end_time_text))
        // Morning to afternoon on the same day counts as 1.0 days.
        assertEquals("1.0", leave.text(R.id.leave_length_text))
        leave.findViewById<EditText>(R.id.leave_reason_edit).setText("家中有事")
        leave.click(R.id.submit_text)
        assertTrue(until { leave.isFinishing })
        assertEquals("请假申请成功", toast())
        // The new leave is taken to be the last record in the leaves array.
        val stored = server.db.getJSONArray("leaves").map { it as JSONObject }.last()
        // All five form values and teacher id 1 must reach the server unchanged. The dates are
        // stored with their half-day suffix.
        assertEquals(listOf("事假", "$today 上午", "$today 下午", "1.0", "家中有事", 1),
                listOf(stored["leaveType"], stored["beginDate"], stored["endDate"], stored["leaveDay"], stored["leaveCause"], stored["teacherId"]))
        // the history, in teacher mode with the approval state
        val list = Screens.follow()
        assertTrue(list is AttendanceListActivity)
        assertTrue(listHas(list, R.id.recyclerView, "家中有事"))
        assertTrue(texts(row(list.findViewById(R.id.recyclerView), "家中有事")!!).containsAll(listOf("共 1.0 天", "待审批")))
    }

    @Test
    fun leaveMustEndAfterItStarts() {
        val leave = leaveWithItsType()
        pickHalfDay(leave, R.id.choose_start_time_layout, am = false)
        pickHalfDay(leave, R.id.choose_end_time_text, am = true)
        // Afternoon start and morning end on the same day give 0.0 days. Submitting is then
        // refused with a toast and sends no add call.
        assertEquals("0.0", leave.text(R.id.leave_length_text))
        leave.findViewById<EditText>(R.id.leave_reason_edit).setText("家中有事")
        leave.click(R.id.submit_text)
        assertTrue(until { toast() == "开始时间不能大于结束时间" })
        assertTrue(calls("teacher/leave/add").isEmpty())
    }

    @Test
    fun leavePickerOpenWhenTheFormIsRecreatedClosesAndOpensAgain() {
        // The controller is kept so the activity can be recreated with its open picker fragment,
        // tagged "tag".
        val form = Robolectric.buildActivity(AttendanceLeaveActivity::class.java).setup()
        form.get().click(R.id.choose_start_time_layout)
        assertTrue(until { form.get().supportFragmentManager.findFragmentByTag("tag")?.view != null })
        form.recreate()
        val leave = form.get()
        // After recreation the restored picker closes itself. A later pick must still fill the new
        // form's fields.
        assertTrue(until { leave.supportFragmentManager.findFragmentByTag("tag") == null })
        pickHalfDay(leave, R.id.choose_start_time_layout, am = true)
        assertEquals("${LocalDate.now()} 上午", leave.text(R.id.start_time_text))
    }

    /** Opens the half-day picker from [layout], keeps today and picks morning or afternoon. */
    private fun pickHalfDay(leave: AttendanceLeaveActivity, layout: Int, am: Boolean) {
        leave.click(layout)
        assertTrue(until { leave.supportFragmentManager.findFragmentByTag("tag")?.view != null })
        val dialog = leave.supportFragmentManager.findFragmentByTag("tag")!!.view!!
        // Only the half-day wheel is moved: index 0 is morning and 1 is afternoon. The date wheel
        // stays on today.
        dialog.findViewById<WheelView>(R.id.time).currentItem = if (am) 0 else 1
        dialog.findViewById<View>(R.id.tv_finish).performClick()
        // Waiting for the fragment to go away ensures the chosen value was written back before the
        // caller reads it.
        assertTrue(until { leave.supportFragmentManager.findFragmentByTag("tag") == null })
    }

    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            // Depth-first in child order, and the first exact text match wins. Unlike `texts`,
            // this ignores visibility.
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // A missing text fails here with a null-pointer error. A view without a listener fails the
        // assertion.
        assertTrue(find(root)!!.performClick())
    }

    // ---------------------------------------------------------------- class settings

    @Test
    fun setAttendanceTimes() {
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.tv_attendance_time)
        val times = Screens.follow() as SettingAttendanceActivity
        assertTrue(until { times.text(R.id.leave_attendance_time_text) == "17:30" })
        assertEquals("08:30", times.text(R.id.enter_attendance_time_text))
        times.click(R.id.leave_time_layout)
        pickTime(18, 0)
        assertEquals("18:00", times.text(R.id.leave_attendance_time_text))
        // Times are saved when leaving the screen. The back press sends the update, so the screen
        // finishes only after the save.
        times.onBackPressed()
        assertTrue(until { times.isFinishing })
        assertEquals("更新考勤时间成功", toast())
        assertEquals("18:00", server.db.getJSONArray("classes").getJSONObject(0).getString("attendanceOverTime"))
    }

    @Test
    fun arrivalCannotBeAfterLeaving() {
        val times = open(SettingAttendanceActivity::class.java)
        assertTrue(until { times.text(R.id.leave_attendance_time_text) == "17:30" })
        times.click(R.id.enter_time_layout)
        // An arrival of 18:00 would be after the 17:30 departure, so it is refused and 08:30
        // stays.
        pickTime(18, 0)
        assertTrue(until { toast() == "入园时间不能晚于出园时间" })
        assertEquals("08:30", times.text(R.id.enter_attendance_time_text))
    }

    /** Sets the shown time picker's hour and minute wheels and confirms. */
    private fun pickTime(hour: Int, minute: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = ArrayList<WheelView>()
        fun walk(v: View) {
            // Only visible wheels are collected, in layout order. The first is taken as hours and
            // the second as minutes.
            if (v is WheelView && v.visibility == View.VISIBLE) wheels.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // The wheel index is used as the value itself, so hour 18 selects item index 18.
        wheels[0].currentItem = hour
        wheels[1].currentItem = minute
        root.findViewById<View>(R.id.tv_finish).performClick()
    }

    @Test
    fun switchCircleAuditAndPlaybackSaving() {
        // The class record is held before the changes and read after each save.
        val classes = server.db.getJSONArray("classes").getJSONObject(0)
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.switch_audit_circle_state)
        val circle = Screens.follow() as SettingCircleActivity
        val audit = circle.findViewById<Switch>(R.id.switch_audit_circle_state)
        // The audit switch starts on, so one click turns it off and the stored state becomes "0".
        assertTrue(until { calls("teacher/my_page/find_class_info").isNotEmpty() && audit.isChecked })
        audit.performClick()
        assertTrue(until { toast() == "保存成功" })
        assertEquals("0", classes.getString("auditState"))

        settings.click(R.id.tv_classroom_playback)
        val playback = Screens.follow() as SettingClassroomPlaybackActivity
        val save = playback.findViewById<Switch>(R.id.switch_classroom_playback_state)
        // Each settings screen loads the class info once, so this second screen brings the count
        // to 2.
        assertTrue(until { calls("teacher/my_page/find_class_info").size == 2 && save.isChecked })
        save.performClick()
        assertTrue(until { calls("teacher/my_page/update_saveLiveRecord").isNotEmpty() && toast() == "保存成功" })
        assertEquals("0", classes.getString("saveLiveRecord"))
    }

    @Test
    fun aFailedSaveFlipsTheSwitchBack() {
        val circle = open(SettingCircleActivity::class.java)
        val audit = circle.findViewById<Switch>(R.id.switch_audit_circle_state)
        assertTrue(until { audit.isChecked })
        // Without a class record the save fails. The switch must then return to its earlier
        // checked state.
        server.db.getJSONArray("classes").removeAt(0)
        audit.performClick()
        // `showedToast` matches any toast shown so far, not only the latest one.
        assertTrue(until { ShadowToast.showedToast("保存失败") })
        assertTrue(audit.isChecked)
    }

    @Test
    fun clearTheCache() {
        // 4096 bytes in the cache are shown as "4.00KB". After clearing, the size text reads "0K".
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val settings = open(SettingActivity::class.java)
        assertEquals("4.00KB", settings.text(R.id.tv_cache_size))
        settings.click(R.id.ll_clear_cache)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.determine).performClick()
        assertTrue(until { toast() == "缓存已清除" })
        assertFalse(junk.exists())
        assertEquals("0K", settings.text(R.id.tv_cache_size))
    }

    // ---------------------------------------------------------------- about

    @Test
    fun aboutOffersANewerVersionAndDownloadsIt() {
        // A version "9.9" with a download link is newer than the installed one, so an update offer
        // is expected.
        server.db.put("version", JSONObject().fluentPut("versionCode", "9.9").fluentPut("downloadUrl", server.baseUrl() + "media/weidou.apk"))
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.tv_check_version)
        val about = Screens.follow() as VersionActivity
        val name = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        assertEquals("当前版本 $name", about.text(R.id.tv_version))
        assertTrue(until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dia_app_version_title) != null })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本！", dialog.findViewById<TextView>(R.id.dia_app_version_title).text.toString())
        assertEquals("微豆v9.9，是否要立即升级到最新版本？", dialog.findViewById<TextView>(R.id.dia_app_version_tip).text.toString())
        dialog.findViewById<View>(R.id.versionchecklib_version_dialog_commit).performClick()
        // The confirm button downloads into this file on external storage. A non-empty length
        // means bytes arrived.
        val apk = File(Environment.getExternalStorageDirectory(), "rensatro/weidou.apk")
        assertTrue(until { apk.length() > 0 })
    }

    @Test
    fun noOfferWithoutANewerDownload() {
        val about = open(VersionActivity::class.java)
        // With the seeded version data, no offer dialog appears.
        assertTrue(until { calls("common/get_version").isNotEmpty() })
        until(1) { false }
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dia_app_version_title))
        // the same version as installed, even with a download, is not offered
        val name = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        // Same version name as installed: even with a download link, no offer is shown.
        server.db.put("version", JSONObject().fluentPut("versionCode", name).fluentPut("downloadUrl", server.baseUrl() + "media/weidou.apk"))
        open(VersionActivity::class.java)
        // The second screen's own version call brings the count to 2 before the absence of a
        // dialog is checked.
        assertTrue(until { calls("common/get_version").size == 2 })
        until(1) { false }
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dia_app_version_title))
    }

    @Test
    fun checkVersionRowAsksBuglyWithoutAThrow() {
        val about = open(VersionActivity::class.java)
        // The check-version row must only trigger a check and leave the screen open, with nothing
        // thrown.
        about.click(R.id.fl_check_version)
        idle()
        assertFalse(about.isFinishing)
    }
}
