/*
 * Shows and adjusts a robot's screen brightness and volume, shows its number and phone, and lets
 * the user unbind it. initData fills the controls from the cached RobotUtil.robotInfo, then asks
 * the presenter for fresh data, which arrives in getRobotInfoSuccess and overwrites them. Slider
 * changes take effect only when the user lifts the finger: the cached info is updated and the new
 * value is sent through RobotUtil.sendTimMsg. A confirmed unbind goes through the presenter; on
 * success a RobotEvent(false) is posted on the shared bus and the screen closes.
 */
package com.rensatro.androidteacherside.ui.robot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.ui.robot.presenter.RobotPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotView
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

class RobotSettingActivity(override val contentLayout: Int = R.layout.activity_robot_setting) :
    MvpActivity<RobotPresenter>(), RobotView, SeekBar.OnSeekBarChangeListener {

    private val light: SeekBar by bindView(R.id.sb_light)
    private val volume: SeekBar by bindView(R.id.sb_volume)
    private val number: TextView by bindView(R.id.tv_number)
    private val phone: TextView by bindView(R.id.tv_phone)
    private val operation: TextView by bindView(R.id.tv_operation)
    private val unbind: TextView by bindView(R.id.tv_unbind)

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.robot_setting_title)

        // Sliders start disabled while the robot is asleep; getRobotInfoSuccess later sets this
        // again from the fetched data and may enable them.
        if (RobotUtil.isSleep()) {
            light.isEnabled = false
            volume.isEnabled = false
        }

        RobotUtil.robotInfo?.run {
            light.progress = screenBrightness
            // Inside run, plain names resolve to the RobotInfoBean's properties, so the activity's
            // views with the same names need the qualified this.
            this@RobotSettingActivity.volume.progress = volume
            this@RobotSettingActivity.number.text = number
            this@RobotSettingActivity.phone.text = phone
        }

        light.setOnSeekBarChangeListener(this)
        volume.setOnSeekBarChangeListener(this)

        operation.setOnClickListener {
            RobotOperationInfoActivity.start(this)
        }

        unbind.setOnClickListener {
            // The presenter is called only when the dialog passes true.
            CommonDialog.show(this@RobotSettingActivity, R.string.robot_setting_operation_title) { if (it) presenter.unbindRobot() }
        }

        presenter.getRobotInfo()
    }

    override fun unbindRobotSuccess() {
        Common.rxBus.post(RobotEvent(false))
        showToast(this, R.string.robot_setting_operation_success_toast)
        finish()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Any seek bar other than light is treated as the volume bar; only these two register this
     * listener. Acting on stop rather than on each progress change sends one message per drag, not
     * one per step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar == light) {
            RobotUtil.robotInfo?.screenBrightness = light.progress
            RobotUtil.sendTimMsg(RobotUtil.Act.SCREE_BRIGHT.action, light.progress.toString())
        } else {
            RobotUtil.robotInfo?.volume = volume.progress
            RobotUtil.sendTimMsg(RobotUtil.Act.VOLUME.action, volume.progress.toString())
        }
    }

    override fun getRobotInfoSuccess(data: RobotInfoBean) {
        light.progress = data.screenBrightness
        volume.progress = data.volume
        // The phone text is not refreshed here and keeps the cached value set in initData.
        number.text = data.number
        light.isEnabled = !data.isSleep()
        volume.isEnabled = !data.isSleep()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RobotSettingActivity::class.java))
        }
    }
}
