/*
 * Keeps the currently bound robot and chooses how control commands reach it: by UDP directly, or
 * as command messages over TimClient. onCreate binds a robot, creates or re-targets the UDP client
 * and starts check(). check() sends a probe and arms a one-second timeout. change() ends the probe
 * and records whether UDP answered. control() then follows that result, while the sleep, media and
 * message helpers always go through an IM client. onDestroy clears the robot, closes the UDP
 * client and unregisters the network receiver.
 */
package com.rensatro.androidteacherside.util

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.receiver.NetWorkChangReceiver
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.im.IMClient
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.util.showToast
import java.util.Arrays

/**
 * Process-wide singleton, so the robot, UDP client and probe state are shared by every caller.
 */
object RobotUtil {

    // 通信传输信息
    enum class Act(val action: String) {
        CHECK("_robot_check"),
        HEAD_LEFT("robot_head_left"),
        HEAD_RIGHT("robot_head_right"),
        BODY_ADVANCE("robot_body_advance"),
        BODY_RETREAT("robot_body_retreat"),
        BODY_LEFT("robot_body_left"),
        BODY_RIGHT("robot_body_right"),
        BODY_STOP("robot_body_stop"),
        SLEEP("robot_sleep_mode"),
        SCREE_BRIGHT("robot_screen_brightness"),
        VOLUME("robot_volume"),
        // 调整ipc  // 视频放大“zoom_in”，视频缩小“zoom_out”，停止变焦“zoom_stop”
        ADJUTST("robot_ipc_adjust"),
        MEDIA_PLAY("media_play"),
        MEDIA_STOP("media_stop"),
        ZOOM_IN("zoom_in"),
        ZOOM_OUT("zoom_out"),
        ZOOM_STOP("zoom_stop"),
        PATROL_ON("patrol_on"),
        PATROL_OFF("patrol_off");
    }

    // udp客户端
    private var udp: UDPClientAPI? = null
    /**
     * Null means no robot is bound; every send helper does nothing in that case.
     */
    private var robotInfoBean: RobotInfoBean? = null
    val robotInfo: RobotInfoBean?
        get() {
            return robotInfoBean
        }

    fun onCreate(data: RobotInfoBean?) {
        // A missing or blank uniqueCode counts as unbinding, so all UDP and receiver state is torn
        // down.
        if (data?.uniqueCode.isNullOrBlank()) {
            onDestroy()
        } else {
            robotInfoBean = data
            if (!data?.ip.isNullOrBlank()) {
                // An existing client is re-pointed rather than replaced, so only one UDP client is
                // kept at a time.
                udp = udp?.apply { setIp(data!!.address, data.port) } ?: UDPClientAPI(data!!.address, data.port)
                check()
                NetWorkChangReceiver.register(Common.application)
            }
            (ActivityManager.findActivity(MainActivity::class.java) as MainActivity?)?.changeRobotInfo()
        }
    }

    fun onDestroy() {
        robotInfoBean = null
        udp?.closeAll()
        udp = null
        NetWorkChangReceiver.unRegister(Common.application)
    }

    /**
     * Does nothing when no robot is bound; otherwise it re-targets UDP and probes again, because
     * the old result described the old address.
     */
    fun setIp(ip: String) {
        robotInfoBean?.let {
            it.ip = ip
            udp?.setIp(it.address, it.port)
            check()
        }
    }

    /**
     * Start time of the running probe; 0 means no probe is running, which lets check() start a new
     * one.
     */
    private var time = 0L
    private var controlByUdp = true // 是否走udp
    private const val NORM_TIME = 1 // 正常回复时间

    /**
     * Bound to the looper of the thread that first uses it, so timeouts and cancels run there.
     */
    private val handler: Handler by lazy {
        Handler(Looper.myLooper())
    }

    private val checkRunnable: Runnable by lazy {
        Runnable {
            change(false)
        }
    }

    fun check() {
        // The time == 0 guard keeps probes from overlapping; a second call while one is pending is
        // ignored.
        if (robotInfoBean != null && time == 0L && udp != null) {
            Common.log.e("开始check")
            time = System.currentTimeMillis()
            handler.postDelayed(checkRunnable, NORM_TIME * 1000L)
            sendUdp(Act.CHECK)
            udp?.simpleWaitingRead(true, object : UDPClientAPI.IUDPListener {
                override fun onReceiveData(data: ByteArray) {
                    Common.log.e("${Arrays.toString(data)}--${String(data)}")
                    // Succeeds only for a reply of at least 13 bytes with whole elapsed seconds ≤
                    // 1; a reply after 800 ms gives 0 and passes. A reply after the timeout has
                    // run finds time reset to 0, so the elapsed value is huge and it fails.
                    change(data.size >= 13 && ((System.currentTimeMillis() - time) / 1000) <= NORM_TIME)
                }
            })
        }
    }

    /**
     * The parameter shadows the udp field, so the client is reached through this.udp; resetting
     * time lets the next check() run.
     */
    fun change(udp: Boolean) {
        handler.removeCallbacks(checkRunnable)
        controlByUdp = udp
        this.udp?.simpleWaitingRead(false)
        time = 0L
        Common.log.e("check结果：$controlByUdp")
    }

    fun control(act: Act) {
        // Falls back to TIM when the last probe failed or no UDP client exists; the TIM command
        // carries empty data.
        if (controlByUdp && udp != null) {
            udp?.let {
                it.sendData(act.action.toByteArray())
            }
        } else {
            sendTimMsg(act.action, "")
        }
    }

    fun sendSleep(sleep: Boolean, callback: TimClient.SendMessageCallback? = null) {
        val data = if (sleep) "on" else "off"
        sendTimMsg(Act.SLEEP.action, data, callback)
    }

    fun playMedia(id: String, sourceType: String, callback: TimClient.SendMessageCallback? = null): Boolean {
        return if (robotInfoBean != null) {
            val data = mapOf("id" to id, "source_type" to sourceType)
            sendTimMsg(Act.MEDIA_PLAY.action, JSON.toJSONString(data), callback)
            true
        } else {
            ActivityManager.topActivity()?.showToast("未绑定机器人")
            false
        }
    }

    fun stopMedia(callback: TimClient.SendMessageCallback? = null): Boolean {
        return robotInfoBean?.let {
            // Refuses to stop playback when the robot's log message reports it as shut down.
            if (it.logMsg.contains("关机")) {
                ActivityManager.topActivity()?.showToast("机器人关机")
                false
            } else {
                sendTimMsg(Act.MEDIA_STOP.action, "", callback)
                true
            }
        } ?: false
    }

    private fun sendUdp(act: Act) {
        udp?.let {
            it.sendData(act.action.toByteArray())
        }
    }

    /**
     * Uses IMClient, not TimClient, but is likewise skipped when no robot is bound.
     */
    fun sendMessage(
        cmd: String,
        data: String,
        callback: IMClient.SendMessageCallback? = null
    ) {
        robotInfoBean?.let {
            IMClient.sendMessage(it.uniqueCode, cmd, data, callback)
        }
    }

    fun sendTimMsg(
        cmd: String,
        data: String,
        callback: TimClient.SendMessageCallback? = null
    ) {
        robotInfoBean?.let {
            TimClient.sendCmdMessage(it.uniqueCode, cmd, data, callback, true)
        }
    }

    /**
     * Exact, case-sensitive match, so "on" reads as not sleeping.
     */
    fun isSleep() = robotInfoBean?.sleep == "ON"

}
