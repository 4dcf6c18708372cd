/*
 * A full-screen player streams the URL passed by start() through an IjkVideoView and lets the user
 * zoom a robot's camera with two press-and-hold buttons. start() packs the title, url and voice_on
 * extras, and onCreate reads them back. Tapping the full-screen view shows the header, and
 * GoneHandler hides it again 3 seconds after the latest tap. The screen closes on a RobotEvent
 * whose bind is false, on a playback error, or from the decrease button. onResume and onPause
 * resume and pause playback, and onDestroy cancels the header timer, the bus subscription and
 * playback.
 */
package com.rensatro.androidteacherside.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.util.bindView
import com.privatro.ijkplayer.widget.IjkVideoView
import io.reactivex.disposables.CompositeDisposable

class VideoActivity : Activity(), View.OnTouchListener {

    companion object {

        /**
         * The extra keys must match the ones read in onCreate; a voiceOn of 0 mutes playback and
         * any other value turns sound on.
         */
        fun start(context: Context, title: String, url: String, voiceOn: Int) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("voice_on", voiceOn)
            context.startActivity(intent)
        }

        private class GoneHandler(private val activity: VideoActivity) : Handler() {

            fun gone() {
                // Clearing earlier posts restarts the countdown, so taps at 0s and 2s hide the
                // header at 5s rather than at 3s.
                removeCallbacksAndMessages(null)
                postDelayed(
                    {
                        activity.header.visibility = View.GONE
                    },
                    3000
                )
            }
        }
    }

    private val full: View by bindView(R.id.v_full)
    private val header: View by bindView(R.id.fl_header)
    private val title: TextView by bindView(R.id.tv_title)
    private val decrease: ImageView by bindView(R.id.iv_decrease)
    private val zoomIn: View by bindView(R.id.act_video_zoom_in)
    private val zoomOut: View by bindView(R.id.act_video_zoom_out)

    private val liveMessage: TextView by bindView(R.id.act_video_toast)
    private val videoView: IjkVideoView by bindView(R.id.plvtv_video)
    private val loading: LinearLayout by bindView(R.id.ll_loading_home_act)
    // 显示学校名称
    private val schoolName: TextView by bindView(R.id.tv_school_name)

    private val handler by lazy { GoneHandler(this) }
    private val disposable = CompositeDisposable()
    /**
     * Lazy, so the extra is read on first use in onCreate, once the intent is set.
     */
    private val url by lazy { intent.getStringExtra("url") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )//设置全屏
        setContentView(R.layout.activity_video)
        // The subscription is kept in disposable so onDestroy can end it; only an event with bind
        // false closes the screen.
        disposable.add(Common.rxBus.register(RobotEvent::class.java) {
            if (!it.bind) finish()
        })
        title.text = intent.getStringExtra("title")
        schoolName.text = UserConfig.getUserInfo()?.schoolName
        handler.gone()
        decrease.setOnClickListener { finish() }
        zoomIn.setOnTouchListener(this)
        zoomOut.setOnTouchListener(this)
        full.setOnClickListener {
            header.visibility = View.VISIBLE
            handler.gone()
        }
        videoView.setVideoPath(url)
        // Returning true marks the error as handled; the activity logs both codes and closes.
        videoView.setOnErrorListener { _, code1, code2 ->
            Common.log.e(" VideoActivity ijk play failed, code1:  $code1, code2: $code2")
            finish()
            true
        }
        // The volume is applied once the player is prepared, since setVoice does nothing while
        // mediaPlayer is null; a missing extra defaults to 1, which keeps the sound on.
        videoView.setOnPreparedListener {
            loading.visibility = View.GONE
            setVoice(intent.getIntExtra("voice_on", 1))
        }
        videoView.start()
        var voiceOn = intent.getIntExtra("voice_on", 1)
        setVoice(voiceOn)
    }

    /**
     * 设置静音
     */
    private fun setVoice(voiceOn: Int) {
        if (videoView.mediaPlayer != null) {
            // 静音
            if (voiceOn == 0) {
                videoView.mediaPlayer.setVolume(0.0f, 0.0f)
            } else {
                videoView.mediaPlayer.setVolume(15f, 15f)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val id = v.id
        Common.log.e("点击的id $id， event.action: ${event.action}")
        var toast = ""
        var act: RobotUtil.Act? = null
        if (v == zoomIn) {
            act = RobotUtil.Act.ZOOM_IN
            toast = "画面放大中"
        } else if (v == zoomOut) {
            act = RobotUtil.Act.ZOOM_OUT
            toast = "画面缩小中"
        } else {
            RobotUtil.Act.ZOOM_STOP
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (act != null) {
                RobotUtil.control(act)
                showPlayToast(toast)
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            RobotUtil.control(RobotUtil.Act.ZOOM_STOP)
        }
        return true
    }

    /**
     * Each call posts its own hide, so with calls at 0s and 2s the first post hides the second
     * message at 3s.
     */
    private fun showPlayToast(message: String, delay: Long = 3000) {
        liveMessage.text = message
        liveMessage.visibility = View.VISIBLE
        Handler().postDelayed({ liveMessage.visibility = View.GONE }, delay)
    }

    override fun onResume() {
        super.onResume()
        videoView.start()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onDestroy() {
        // Pending header hides are dropped before teardown so they do not touch views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        disposable.dispose()
        super.onDestroy()
        videoView.stopPlayback()
    }
}
