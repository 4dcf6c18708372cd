/*
 * Plays a live video stream from the URL passed in the intent and lets the user mark a timed
 * recording window over it. Once the window is confirmed, it asks the presenter to create a live
 * record from the start and end timestamps, plus an optional cover image. The start time and the
 * cover PNG live in the companion object, so a recording outlasts the activity being closed and
 * reopened. Stopping, by button or by the countdown, opens a confirm dialog; confirming uploads
 * the cover through Qiniu when one exists, then calls createLive again with the returned URL.
 * Success returns RESULT_OK to the launching fragment.
 */
package com.rensatro.androidteacherside.ui.robot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.ui.robot.dialog.VideoCollectionDialog
import com.rensatro.androidteacherside.ui.robot.presenter.VideoCollectionPresenter
import com.rensatro.androidteacherside.ui.robot.view.VideoCollectionView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.AnimationUtil
import com.rensatro.wd.library.util.StatusBarUtil
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.CountDownTimer
import com.privatro.ijkplayer.widget.IjkVideoView
import io.reactivex.disposables.CompositeDisposable
import java.io.ByteArrayOutputStream

class VideoCollectionActivity(override val contentLayout: Int = R.layout.activity_video_collection) :
    MvpActivity<VideoCollectionPresenter>(), VideoCollectionView {

    override val isTitleBar = false

    private val back by bindView<View>(R.id.iv_common_back)
    private val failed by bindView<View>(R.id.ll_failed_home)
    private val loading by bindView<View>(R.id.ll_loading_home_act)
    private val mVideoView by bindView<IjkVideoView>(R.id.PLVideoView)
    private val schoolName by bindView<TextView>(R.id.tv_school_name)
    private val control by bindView<View>(R.id.tv_control)
    private val start by bindView<View>(R.id.tv_start)
    private val stop by bindView<View>(R.id.fl_stop)
    private val recording by bindView<View>(R.id.ll_recording)
    private val recordingTime by bindView<TextView>(R.id.tv_recording_time)
    private val robotControl by bindView<View>(R.id.robot_control)
    private val close by bindView<View>(R.id.close)

    private val videoUrl: String by lazy { intent.getStringExtra("url") }
    /**
     * Duration in seconds; every use multiplies it by 1000. It defaults to 0 when the extra is
     * absent.
     */
    private val liveDuration: Long by lazy { intent.getLongExtra("duration", 0) }

    /**
     * Non-null only while this instance is counting; startRecording checks it so a second start is
     * ignored.
     */
    private var countDownTimer: MyCountDownTimer? = null

    companion object {
        /**
         * The launching fragment receives this code in onActivityResult.
         */
        const val requestCode = 200
        private const val KEY_URL = "url"
        private const val KEY_VIDEO_LENGTH = "duration"

        fun start(fragment: Fragment, url: String, duration: Long) {
            val intent = Intent(fragment.context, VideoCollectionActivity::class.java)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_VIDEO_LENGTH, duration)
            fragment.startActivityForResult(intent, requestCode)
        }

        // Recording state shared across activity instances
        private var startTime = 0L
        /**
         * PNG bytes of the frame captured when recording began; it stays null when capture
         * returned nothing, and createLive then skips the upload.
         */
        private var coverPng: ByteArray? = null

        /**
         * Clears the shared recording state without touching any timer.
         */
        fun reset() {
            startTime = 0L
            coverPng = null
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this)
        StatusBarUtil.immersive(this)
        StatusBarUtil.setPaddingSmart(this, back)
        // Closes the screen when a RobotEvent reports bind as false; the subscription is disposed
        // in onDestroy.
        disposable.add(Common.rxBus.register(RobotEvent::class.java) {
            if (!it.bind) finish()
        })

        val userInfo = UserConfig.getUserInfo()
        schoolName.text = userInfo?.schoolName

        // Slides the robot control panel in, keeping both toggles disabled until the animation
        // ends so animations cannot overlap.
        control.setOnClickListener {
            val anime = AnimationUtil.moveToViewLocation()
            anime.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    control.isEnabled = true
                    close.isEnabled = true
                }

                override fun onAnimationStart(animation: Animation?) {
                    control.isEnabled = false
                    close.isEnabled = false
                }

            })
            robotControl.visibility = View.VISIBLE
            robotControl.animation = anime
        }
        start.setOnClickListener { startRecording() }
        stop.setOnClickListener { stopRecording() }
        // Slides the panel out; the view is set GONE right after the animation is attached.
        close.setOnClickListener {
            val anime = AnimationUtil.moveToViewBottom()
            anime.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    control.isEnabled = true
                    close.isEnabled = true
                }

                override fun onAnimationStart(animation: Animation?) {
                    control.isEnabled = false
                    close.isEnabled = false
                }

            })
            robotControl.animation = anime
            robotControl.visibility = View.GONE
        }

        playVideo(videoUrl)
        // When a recording began in an earlier instance, it is resumed or closed out. If startTime
        // is 90 s ago with a 60 s duration, 90000 ≥ 60000 and the save dialog opens. At 30 s ago
        // the timer restarts without a new capture, keeping the original start and cover.
        if (startTime != 0L) if (System.currentTimeMillis() - startTime >= liveDuration * 1000) showSaveDialog() else startRecording(false)
    }

    private fun playVideo(url: String) {
        mVideoView.setRender(2)
        mVideoView.setVideoPath(url)
        // Logs the two error codes and stops playback; returning true marks the error as handled.
        mVideoView.setOnErrorListener { _, code1, code2 ->
            Common.log.e("setOnErrorListener$code1, $code2")
            mVideoView.stopPlayback()
            return@setOnErrorListener true
        }
        // The video view is shown and the loading view hidden only once the stream is prepared.
        mVideoView.setOnPreparedListener {
            mVideoView.visibility = View.VISIBLE
            loading.visibility = View.GONE
        }
        mVideoView.start()
    }

    /**
     * Hides the failure view and replays the same URL.
     */
    private fun refreshVideo() {
        failed.visibility = View.GONE
        playVideo(videoUrl)
    }

    private fun stopVideo() {
        mVideoView.stopPlayback()
    }

    /**
     * When resuming, startFromButton is false, so startTime and the cover are kept. The timer
     * still gets the full duration because onTick measures from startTime.
     */
    private fun startRecording(startFromButton: Boolean = true) {
        if (countDownTimer == null) {
            countDownTimer = MyCountDownTimer(liveDuration * 1000)
            countDownTimer?.start()

            if (startFromButton) {
                startTime = System.currentTimeMillis()
                coverPng = null
                val stream = ByteArrayOutputStream()
                val capture = mVideoView.captureImage()
                if (capture != null) {
                    capture.compress(Bitmap.CompressFormat.PNG, 80, stream)
                    coverPng = stream.toByteArray()
                }
            }

            start.visibility = View.GONE
            recording.visibility = View.VISIBLE
        }
    }

    /**
     * Leaves startTime set so createLive can compute the end time after the dialog.
     */
    private fun stopRecording() {
        start.visibility = View.VISIBLE
        recording.visibility = View.GONE
        countDownTimer?.cancel()
        countDownTimer = null

        showSaveDialog()
    }

    /**
     * Also cancels the timer; inside the class this shadows the companion reset.
     */
    private fun reset() {
        startTime = 0L
        coverPng = null
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Declining discards the recording; confirming creates it.
     */
    private fun showSaveDialog() {
        CommonDialog.show(this, "录制完成", "是否生成视频？", "放弃生成", "确认生成") {
            if (it) createLive() else reset()
        }
    }

    /**
     * The end time is capped at startTime plus the duration. With startTime 1,000,000 and 60 s,
     * the cap is 1,060,000: a now of 1,075,000 gives 1,060,000, while 1,030,000 gives 1,030,000. A
     * blank URL with a cover present uploads first and comes back here with the image URL.
     */
    private fun createLive(url: String = "") {
        val now = System.currentTimeMillis()
        if (url.isNotBlank() || coverPng == null) presenter.createLive(
            url, startTime,
            if (now > startTime + liveDuration * 1000) startTime + liveDuration * 1000 else now
        )
        else upload()
    }

    /**
     * createLive only reaches here when coverPng is non-null.
     */
    private fun upload() {
        CommonProgressDialog.show(this)
        QiniuUploadHelper.uploadFile(coverPng!!, object : QiniuUploadHelper.IUploadCallBack {
            override fun onUploadSucceed(imageUrl: String) {
                createLive(imageUrl)
            }
        })
    }

    /**
     * Clearing the shared state stops the next launch from resuming this recording.
     */
    override fun createLiveSuccess() {
        showToast("录制成功")
        reset()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The recording state is cleared on failure as well.
     */
    override fun createLiveFailed() {
        reset()
    }

    /**
     * Once recording has started, asks for confirmation before leaving.
     */
    override fun onBackPressed() {
        // The dialog resets only when its result is true, but back proceeds either way. A false
        // result leaves startTime set, so the next launch resumes the recording.
        if (startTime != 0L)
            VideoCollectionDialog.show(supportFragmentManager) {
                if (it) reset()
                super.onBackPressed()
            }
        else super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        mVideoView.start()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    /**
     * The timer is cancelled but the shared startTime is kept, so elapsed time keeps counting for
     * the next instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        mVideoView.stopPlayback()
        countDownTimer?.cancel()
        disposable.dispose()
    }

    /**
     * Initialised at construction, before initData adds the RobotEvent subscription.
     */
    private val disposable = CompositeDisposable()

    /**
     * Runs 5000 ms past the total, so for 60000 it is set to 65000. The wall-clock check in onTick
     * normally ends recording first, and the timer's own finish is a fallback.
     */
    private inner class MyCountDownTimer(private val total: Long) : CountDownTimer(5000 + total, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // The elapsed time comes from startTime rather than the timer. For example, 125 s
            // gives minute 2 and second 5, shown as "02" and "05".
            val totalSecond = (System.currentTimeMillis() - startTime) / 1000
            val minute = totalSecond / 60
            val second = totalSecond % 60
            recordingTime.text = getString(
                R.string.video_collection_time,
                if (minute < 10) "0$minute" else "$minute",
                if (second < 10) "0$second" else "$second"
            )

            // Past the total, it cancels and calls onFinish directly, which stops recording and
            // opens the save dialog.
            if (System.currentTimeMillis() - startTime > total) {
                cancel()
                onFinish()
            }
        }

        override fun onFinish() {
            stopRecording()
        }
    }

}
