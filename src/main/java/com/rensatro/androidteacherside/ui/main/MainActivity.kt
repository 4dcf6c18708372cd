/*
 * Hosts the teacher app's five main tabs and sets up app-wide listeners that can end the session
 * or change robot state. initData does four things: it sends device and version info through the
 * presenter, subscribes to forced-offline events on the rx bus, shows or hides the robot button
 * per page, and registers an IM system-message listener. onDestroy disposes the subscription and
 * removes that listener, so each registration in initData has a matching release. The presenter
 * reports back through getWindowsMessageSuccess and uploadMobileInfoSuccess.
 */
package com.rensatro.androidteacherside.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.AttendanceBean
import com.rensatro.androidteacherside.model.MainTeachBean
import com.rensatro.androidteacherside.model.ShuduDayBean
import com.rensatro.androidteacherside.model.ShuduMonthBean
import com.rensatro.androidteacherside.model.ShuduMonthCalenderBean
import com.rensatro.androidteacherside.model.ShuduWeekBean
import com.rensatro.androidteacherside.model.ShuduWeekCalenderBean
import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.model.VideoRecordBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.androidteacherside.ui.changeclass.ChangeClassActivity
import com.rensatro.androidteacherside.ui.dynamic.SystemDynamicDetailActivity
import com.rensatro.androidteacherside.ui.integral.dialog.IntegralDialog
import com.rensatro.androidteacherside.ui.main.fragment.CircleFragment
import com.rensatro.androidteacherside.ui.main.fragment.ClassFragment
import com.rensatro.androidteacherside.ui.main.fragment.PersonalFragment
import com.rensatro.androidteacherside.ui.main.fragment.ShuduFragment
import com.rensatro.androidteacherside.ui.main.fragment.TeachFragment
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.tim.ForceOfflineEvent
import com.rensatro.wd.library.tim.MyCustomEle
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.ui.CommonMainActivityModel
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.dialog.MessageDialog
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.tencent.imsdk.TIMMessageListener
import io.reactivex.disposables.CompositeDisposable
import unnamed.PhoneUtil

class MainActivity : CommonMainActivityModel<MainPresenter>(), MainView {
    override val contentLayout = R.layout.activity_main

    /**
     * Opens the robot collection screen when clicked. Its selected state shows whether RobotUtil
     * holds robot info, and its visibility follows the current page.
     */
    private val robotControl by bindView<View>(R.id.robot_control)

    /**
     * Holds the rx bus subscription from initData so onDestroy can release it in one call.
     */
    private val disposable = CompositeDisposable()
    /**
     * Kept so the same listener instance can be removed in onDestroy. It stays null until initData
     * runs.
     */
    private var systemMsgListener: TIMMessageListener? = null

    /**
     * Order matters: initTabItemList, the page listener's position 2 check and scanRobot's cast
     * all assume the class fragment sits at index 2.
     */
    private val fragments = arrayListOf<Fragment>(
        TeachFragment.getInstance(),
        CircleFragment.getInstance(),
        ClassFragment.getInstance(),
        ShuduFragment.getInstance(),
        PersonalFragment.getInstance()
    )

    /**
     * Builds one tab per fragment, in the same order as the fragments list, pairing each with its
     * title string and icon. The last argument is null for every tab.
     */
    override fun initTabItemList() = arrayListOf(
        TabItemData(
            fragments[0],
            getString(R.string.main_tab_teach),
            R.drawable.main_tab_teach, null
        ),
        TabItemData(
            fragments[1],
            getString(R.string.main_tab_circle),
            R.drawable.main_tab_circle, null
        ),
        TabItemData(
            fragments[2],
            getString(R.string.main_tab_class),
            R.drawable.main_tab_class, null
        ),
        TabItemData(
            fragments[3],
            getString(R.string.main_tab_shudu),
            R.drawable.main_tab_shudu, null
        ),
        TabItemData(
            fragments[4],
            getString(R.string.main_tab_personal),
            R.drawable.main_tab_personal, null
        )
    )


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The version name is read from the installed package, so the upload carries the version
        // that is actually running.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // The description joins the phone brand and Android version with a teacher-side label. On
        // success the presenter calls uploadMobileInfoSuccess.
        presenter.uploadUserMobileInfo(
            "手机型号：" + PhoneUtil.getPhoneBrand() +
                    "，系统版本：" + PhoneUtil.getPhoneAndroidSystemVersion() + "，教师端",
            versionName
        )
        // Any stored preview URL is cleared whenever this screen initialises.
        if (LocalData.getPreviewUrl().isNotBlank()) {
            LocalData.savePreviewUrl("")
        }
        disposable.add(
            Common.rxBus.register(ForceOfflineEvent::class.java) {
                when (it.type) {
                    0 ->
                        UserConfig.offline(this)
                    1 ->
                        UserConfig.offline(this, "IM 票据过期，请重新登录 ")
                    2 ->
                        UserConfig.logout()
                    else -> {
                    }
                }
            }
        )

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The robot button is hidden only on the class tab (position 2) while no robot
                // info exists. On every other page, or on the class tab with a robot, it is shown.
                if (position == 2 && RobotUtil.robotInfo == null) {
                    robotControl.visibility = View.GONE
                } else {
                    robotControl.visibility = View.VISIBLE
                }
            }
        })
        robotControl.setOnClickListener { RobotCollectionActivity.start(this) }
        IntegralDialog.show(this, "4")

        // System messages are dispatched by their title. The returned listener is stored so
        // onDestroy can remove it.
        systemMsgListener = Common.timClient.addMsgListenerFromSystem(object : TimClient.ReceiveNewTimMsg<MyCustomEle> {
            override fun onReceive(
                msg: MyCustomEle,
                senderId: String) {
                when (msg.title) {
                    "login_out" -> {
                        // The message content is shown as a toast before logging out.
                        Common.application.showToast(msg.content)
                        UserConfig.logout()
                    }
                    "robot_ip_changed" -> RobotUtil.setIp(msg.content)
                    "class_changed_name" -> {
                        // RobotEvent(false) is posted first, then the class change screen opens
                        // with byChange set.
                        Common.rxBus.post(RobotEvent(false))
                        ChangeClassActivity.start(this@MainActivity, byChange = true)
                    }
                    "teacher_teacher_change" -> {
                        Common.application.showToast("其他老师绑定机器人，您已被解除绑定")
                        Common.rxBus.post(RobotEvent(false))
                    }
                    "teacher_changed_phone" -> {
                        // The dialog is attached to whichever activity is on top, which may not be
                        // this one. If none is tracked, nothing is shown and no logout happens.
                        val activity = ActivityManager.topActivity()
                        if (activity!=null){
                            CommonDialog.show(activity,"你的手机号已被园长修改，请重新登录。",single = true){
                                 // Logout happens only when the single-button dialog reports true.
                                 if (it){
                                     UserConfig.logout()
                                 }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Robot state and the pending window message are re-read on every resume, not just once at
        // creation.
        changeRobotInfo()
        presenter.getWindowsMessage()
    }

    fun changeRobotInfo() {
        // Selected means a robot is bound, that is, RobotUtil.robotInfo is not null.
        robotControl.isSelected = RobotUtil.robotInfo != null
    }

    /**
     * Forwards a scanned code to the class fragment's presenter. This relies on index 2 holding a
     * ClassFragment; otherwise the cast throws ClassCastException.
     */
    fun scanRobot(code: String) {
        (fragments[2] as ClassFragment).presenter.scanRobot(code)
    }

    override fun getWindowsMessageSuccess(data: MessageDialog.MessageBean) {
        // The dialog appears only when pushType is not 1 and the message has an id. For example,
        // pushType 2 with an id shows it, while pushType 1 never does. Its callback opens the
        // detail screen with externalUrl.
        if (data.pushType !=1 && data.id != null) {
            MessageDialog.show(supportFragmentManager, data) {
                SystemDynamicDetailActivity.start(this, data.externalUrl)
            }
        }
    }

    companion object {
        /**
         * Starts the main screen and, when called from an activity, finishes the caller.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
            if (context is Activity) {
                context.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is disposed after super.onDestroy. The IM listener is removed only if
        // initData registered one.
        disposable.dispose()
        systemMsgListener?.let { Common.timClient.removeMsgListener(it) }
    }

    override fun uploadMobileInfoSuccess() {
        super.uploadMobileInfoSuccess()
        // The version is saved only after the upload succeeds, and is read again from the package
        // manager rather than kept from initData.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        LocalData.saveAppVersion(versionName)
    }

}
