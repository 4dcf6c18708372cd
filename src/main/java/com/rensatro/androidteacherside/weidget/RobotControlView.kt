/*
 * Turns a panel of robot buttons into control messages, shown as a vertical LinearLayout inflated
 * from a layout. Holding one of six motion buttons sends its action over and over until release,
 * and release then sends a stop after a short delay. The sleep button flips its selected state at
 * once, sends the new mode and undoes the flip if sending fails; its starting state comes from a
 * robot-info request. currentId and one main-thread handler are shared between the touch path and
 * the send methods.
 */
package com.rensatro.androidteacherside.weidget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

class RobotControlView(beContext: Context?, attrs: AttributeSet?)
    : LinearLayout(beContext, attrs), View.OnTouchListener, View.OnClickListener {

    private val turnLeft by bindView<View>(R.id.ib_turn_left_act)
    private val turnRight by bindView<View>(R.id.ib_turn_right_act)
    private val directionAdvance by bindView<View>(R.id.ib_direction_advance_act)
    private val directionLeft by bindView<View>(R.id.ib_direction_left_act)
    private val directionRight by bindView<View>(R.id.ib_direction_right_act)
    private val directionRetreat by bindView<View>(R.id.iib_direction_retreat_act)
    private val sleep by bindView<View>(R.id.ib_sleep_act)

    /**
     * View id of the button that owns the current press, with 0 meaning none; while it is set,
     * presses on other buttons are ignored.
     */
    private var currentId = 0
    /**
     * Both sendAct and sendStop clear every pending post on this handler before posting, so at
     * most one repeat or one stop waits at a time.
     */
    private val controlHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(beContext).inflate(R.layout.view_robot_control, this)
        // Layout previews skip the listeners and the network request.
        if (!isInEditMode)
            initEvent()
    }

    private fun initEvent() {
        turnLeft.setOnTouchListener(this)
        turnRight.setOnTouchListener(this)
        directionAdvance.setOnTouchListener(this)
        directionLeft.setOnTouchListener(this)
        directionRight.setOnTouchListener(this)
        directionRetreat.setOnTouchListener(this)
        sleep.setOnClickListener(this)

        // Sets the sleep button's starting state from the server; a null result leaves it
        // unselected.
        request(ApiExecutor.apiService.getRobotInfo(UserConfig.userId),
                object : HttpSubscriber<RobotInfoBean?>() {
                    override fun requestComplete(data: RobotInfoBean?) {
                        data?.let {
                            sleep.isSelected = it.isSleep()
                        }
                    }
                })
    }

    // Keeps resending the action every 300 ms while the button is held
    private fun sendAct(act: RobotUtil.Act) {
        RobotUtil.control(act)
        // Also cancels a stop still waiting from a release: if one button is released at 0 ms and
        // another pressed at 100 ms, no stop is sent.
        controlHandler.removeCallbacksAndMessages(null)
        // The loop ends only when sendStop or another sendAct clears the handler.
        controlHandler.postDelayed({ sendAct(act) }, 300)
    }

    private fun sendStop() {
        controlHandler.removeCallbacksAndMessages(null)
        // The 200 ms delay leaves room for a new press to cancel the stop.
        controlHandler.postDelayed({ RobotUtil.control(RobotUtil.Act.BODY_STOP) }, 200)
    }

    /**
     * Only the sleep button uses this listener; the selected state is flipped first and restored
     * in onError.
     */
    override fun onClick(v: View) {
        if (v.isSelected) {
            v.isSelected = false
            RobotUtil.sendSleep(false, object : TimClient.SendMessageCallback {
                override fun onSuccess() {
                    context.showToast("机器人切换为正常模式")
                }

                override fun onError() {
                    v.isSelected = true
                    context.showToast("网络开小差了，请稍后再试")
                }
            })
        } else {
            v.isSelected = true
            RobotUtil.sendSleep(true, object : TimClient.SendMessageCallback {
                override fun onSuccess() {
                    context.showToast("机器人切换为勿扰模式")
                }

                override fun onError() {
                    v.isSelected = false
                    context.showToast("网络开小差了，请稍后再试")
                }
            })
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val id = v.id

        // Another button is held, so the event is consumed and nothing is sent.
        if (currentId != id && currentId != 0)
            return true

        val act = when (v) {
            turnLeft -> RobotUtil.Act.HEAD_LEFT
            turnRight -> RobotUtil.Act.HEAD_RIGHT
            directionAdvance -> RobotUtil.Act.BODY_ADVANCE
            directionLeft -> RobotUtil.Act.BODY_LEFT
            directionRight -> RobotUtil.Act.BODY_RIGHT
            directionRetreat -> RobotUtil.Act.BODY_RETREAT
            else -> RobotUtil.Act.BODY_STOP
        }

        // DOWN claims the press and starts the repeat loop, while UP or CANCEL releases it; MOVE
        // and other actions change nothing.
        if (event.action == MotionEvent.ACTION_DOWN) {
            currentId = id
            sendAct(act)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            currentId = 0
            sendStop()
        }
        // Returning false lets the button's own touch handling still run.
        return false
    }


}
