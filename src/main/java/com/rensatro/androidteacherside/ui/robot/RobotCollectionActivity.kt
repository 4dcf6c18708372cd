/*
 * Runs one screen for remote-controlling a robot. It plays a live or preview video stream, steers
 * the robot's body, head and camera zoom with press-and-hold touches, and starts or stops course
 * media on the robot. The presenter fetches data and reports back through the RobotView callbacks,
 * and those callbacks fill the live, media and robot sections. Most robot commands go out through
 * RobotUtil, some directly and some through the presenter. The selected media item, its list
 * position and the other flag live in the companion object, so they outlive one instance of the
 * screen and other screens can read and set them through currentItem.
 */
package com.rensatro.androidteacherside.ui.robot

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.model.RobotControlBean
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.androidteacherside.ui.main.VideoActivity
import com.rensatro.androidteacherside.ui.main.dialog.TeachMediaDialog
import com.rensatro.androidteacherside.ui.robot.presenter.RobotPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotView
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isNetworkAvailable
import com.rensatro.wd.library.util.showToast
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar
import com.privatro.ijkplayer.media.IMediaController
import com.privatro.ijkplayer.widget.IjkVideoView
import com.tencent.imsdk.TIMValueCallBack
import pl.droidsonroids.gif.GifDrawable
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * The activity is the only touch and click listener for its own controls, and onClick and onTouch
 * pick the action by comparing the view with the bound fields.
 */
class RobotCollectionActivity : MvpActivity<RobotPresenter>(), RobotView,
        View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    override val contentLayout = R.layout.activity_robot_collection

    /**
     * Placeholder for the no-robot state: it is hidden when a cached robot exists or control data
     * arrives, and shown again after an unbind succeeds.
     */
    private val empty by bindView<View>(R.id.cev_empty)

    private val back by bindView<View>(R.id.back)
    private val notOpen by bindView<View>(R.id.video_not_live)
    private val preview by bindView<View>(R.id.open_preview)
    private val loading by bindView<View>(R.id.ll_loading_home_act)

    private val videoView by bindView<IjkVideoView>(R.id.video_view)

    private val media by bindView<View>(R.id.media_library)
    private val name by bindView<TextView>(R.id.media_name)
    private val list by bindView<View>(R.id.media_list)
    private val previous by bindView<View>(R.id.media_previous)
    private val control by bindView<View>(R.id.media_control)
    private val next by bindView<View>(R.id.media_next)

    private val turnLeft by bindView<ImageButton>(R.id.ib_turn_left_act)
    private val turnRight by bindView<ImageButton>(R.id.ib_turn_right_act)

    private val directionAdvance by bindView<ImageButton>(R.id.ib_direction_advance_act)
    private val directionLeft by bindView<ImageButton>(R.id.ib_direction_left_act)
    private val directionRight by bindView<ImageButton>(R.id.ib_direction_right_act)
    private val directionRetreat by bindView<ImageButton>(R.id.iib_direction_retreat_act)

    /**
     * These four buttons take the touches, while the matching direction buttons above only change
     * their images to show which one is pressed.
     */
    private val invisibleAdvance by bindView<ImageButton>(R.id.act_robot_collect_invisible_top)
    private val invisibleLeft by bindView<ImageButton>(R.id.act_robot_collect_invisible_left)
    private val invisibleRight by bindView<ImageButton>(R.id.act_robot_collect_invisible_right)
    private val invisibleRetreat by bindView<ImageButton>(R.id.act_robot_collect_invisible_bottom)

    private val sleep by bindView<ImageButton>(R.id.ib_sleep_act)
    private val unbind by bindView<View>(R.id.ib_unbind_act)

    private val light by bindView<VerticalRangeSeekBar>(R.id.sb_light)
    private val volume by bindView<VerticalRangeSeekBar>(R.id.sb_volume)
    private val closeVolumeBox by bindView<ImageButton>(R.id.act_robot_collect_stop_voice)
    private val stopTurn by bindView<ImageButton>(R.id.act_robot_collect_stop_turn)

    private val openLive by bindView<ImageButton>(R.id.act_robot_collect_open_live)

    private val tips by bindView<TextView>(R.id.act_robot_collect_tips)
    private val zoomLayout by bindView<View>(R.id.act_robot_collect_zoom_layout)
    private val shadeView by bindView<View>(R.id.act_robot_collect_video_live_shade)

    private val zoomIn by bindView<View>(R.id.act_robot_collect_zoom_in)
    private val zoomOut by bindView<View>(R.id.act_robot_collect_zoom_out)

    private val full by bindView<View>(R.id.ib_full_home_act)
    private val voiceLayoutUnderPreview by bindView<View>(R.id.act_robot_collect_voice_if_preview_open)
    private val voiceLayoutUnderLive by bindView<View>(R.id.act_robot_collect_voice_if_live_open)
    private val voiceImageButtonUnderLive by bindView<View>(R.id.act_robot_collect_open_live_stop_voice)
    private val liveStateTitle by bindView<TextView>(R.id.act_robot_collect_live_status_title)

    /**
     * Main-looper handler used only for the repeating movement command and the delayed stop;
     * because both share it, removeCallbacksAndMessages(null) cancels whichever one is pending.
     */
    private val controlHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Holds the extra set by start(context, liveUrl); it is null when the screen is opened with
     * start(context).
     */
    private val previewUrl by lazy { intent.getStringExtra("preview_url") }

    /**
     * View id of the control held down right now, or 0 when none; onTouch uses it to ignore other
     * controls until that one is released.
     */
    private var currentId = 0
    /**
     * Last control data from the presenter; it is null before the first success or when the
     * presenter returned null, and list, previous, next and stopTurn then do nothing.
     */
    private var data: RobotControlBean? = null
    private var isPreview = false

    override val isTitleBar = false

    /**
     * Wires listeners, then restores state in order: cached robot info, then the intent preview
     * URL, then the saved preview URL. start(context, liveUrl) saves the same URL it puts in the
     * intent, so on that path the saved URL is played again and becomes the final videoUrl.
     */
    override fun initData(savedInstanceState: Bundle?) {

        // Set before any playback so the player's load callbacks can show and hide the loading
        // view.
        videoView.setMediaController(MediaController())

        setTitle("机器人控制")
        back.setOnClickListener(this)
        preview.setOnClickListener(this)
        list.setOnClickListener(this)
        previous.setOnClickListener(this)
        control.setOnClickListener(this)
        next.setOnClickListener(this)

        turnLeft.setOnTouchListener(this)
        turnRight.setOnTouchListener(this)
        invisibleAdvance.setOnTouchListener(this)
        invisibleLeft.setOnTouchListener(this)
        invisibleRight.setOnTouchListener(this)
        invisibleRetreat.setOnTouchListener(this)

        sleep.setOnClickListener(this)
        unbind.setOnClickListener(this)
        closeVolumeBox.setOnClickListener(this)
        stopTurn.setOnClickListener(this)
        openLive.setOnClickListener(this)

        light.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {

            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            // Brightness goes out only when the finger lifts, so a drag sends one message. The
            // cached robot info is updated first. The float progress is truncated, so 42.7 is sent
            // as 42.
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                RobotUtil.robotInfo?.screenBrightness = light.leftSeekBar.progress.toInt()
                RobotUtil.sendTimMsg(RobotUtil.Act.SCREE_BRIGHT.action, "${light.leftSeekBar.progress.toInt()}")
            }
        })
        volume.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {

            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            // Same pattern as brightness: update the cached volume, then send it once the drag
            // ends.
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                RobotUtil.robotInfo?.volume = volume.leftSeekBar.progress.toInt()
                RobotUtil.sendTimMsg(RobotUtil.Act.VOLUME.action, "${volume.leftSeekBar.progress.toInt()}")
            }
        })

        full.setOnClickListener(this)
        zoomIn.setOnTouchListener(this)
        zoomOut.setOnTouchListener(this)
        // Each tap shows the zoom buttons and posts its own 10-second hide; earlier timers still
        // fire, so after repeated taps the layout can hide sooner than 10 seconds after the last
        // tap.
        shadeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                zoomLayout.visibility = View.VISIBLE
                Handler().postDelayed({
                    zoomLayout.visibility = View.GONE
                }, 10000)
            }
        })

        // Returning true tells the player the error is handled; nothing else is done with it.
        videoView.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(iMediaPlayer: IMediaPlayer?, i: Int, i1: Int): Boolean {
                return true
            }
        })

        // A cached robot means one is bound, so the placeholder is hidden and the control data is
        // requested; with no cached robot the placeholder stays and no request is made.
        RobotUtil.robotInfo?.run {
            light.progress = this.screenBrightness.toFloat()
            this@RobotCollectionActivity.volume.progress = this.volume.toFloat()

            empty.visibility = View.GONE
            presenter.getRobotControl()
        }

        previewUrl?.run {
            notOpen.visibility = View.GONE
            playVideo(this)
            isPreview = true
            videoUrl = this
        }

        // LocalData holds a preview URL saved by openPreviewSuccess or start(context, liveUrl),
        // and getVideoUrlSuccess clears it to empty once a live stream starts.
        if (!LocalData.getPreviewUrl().isBlank()) {
            playVideo(LocalData.getPreviewUrl())
            videoUrl = LocalData.getPreviewUrl()
        }

    }

    /**
     * A value of 0 mutes both channels and any other value sets both to 15; nothing happens while
     * the view has no media player yet.
     */
    private fun setVoice(voiceOn: Int) {
        videoView.mediaPlayer?.run {
            if (voiceOn == 0) {
                setVolume(0f, 0f)
            } else {
                setVolume(15f, 15f)
            }
        }
    }

    /**
     * A null result clears the media section but leaves the live and robot sections as they were.
     * The guide is requested after every success, and its own settings decide whether it appears.
     */
    override fun getRobotControlSuccess(data: RobotControlBean?) {
        this.data = data
        if (data != null) {
            setLiveData(data.playInfo)
            setPlayData(data.attachment)
            setRobotData(data.robotInfo)
        } else {
            setPlayData(null)
        }
        empty.visibility = View.GONE
        showGuide()
    }

    /**
     * Keyed by the class name with a show count of 1 and alwaysShow off, so the highlight of the
     * media area and sleep button is meant to appear only the first time.
     */
    private fun showGuide() {
        NewbieGuide.with(this)
                .setLabel(javaClass.name)
                .setShowCounts(1)//控制次数
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(media)
                        .addHighLight(sleep, HighLight.Shape.CIRCLE)
                        .setLayoutRes(R.layout.guide_robot_collection, R.id.guide_btn)
                        .setEverywhereCancelable(false)
                )
                .show()
    }

    /**
     * Posting RobotEvent(false) tells other subscribers the robot is gone, and the placeholder
     * covers the controls again.
     */
    override fun unbindRobotSuccess() {
        Common.rxBus.post(RobotEvent(false))
        showToast(R.string.robot_setting_operation_success_toast)
        empty.visibility = View.VISIBLE
    }

    /**
     * After a successful scan the whole control data is reloaded instead of using the returned
     * robot info directly.
     */
    override fun scanRobotSuccess(data: RobotInfoBean) {
        presenter.getRobotControl()
    }

    override fun scanRobotFailed(message: String) {
        CommonDialog.show(this, message, true) {}
    }

    fun scanRobot(code: String) {
        presenter.scanRobot(code)
    }

    /**
     * Acts only when is_live is set; otherwise every view keeps its state. A voiceOn of 0 shows
     * the live mute button as selected. A blank play URL stops playback, and a non-blank one plays
     * and switches the title to the end-class text.
     */
    private fun setLiveData(playInfo: VideoUrlBean) {
        if (playInfo.is_live) {
            voiceLayoutUnderPreview.visibility = View.GONE
            voiceLayoutUnderLive.visibility = View.VISIBLE
            voiceImageButtonUnderLive.isSelected = (playInfo.voiceOn == 0)
            notOpen.visibility = View.GONE
            openLive.isSelected = true

            mVideoUrlBean = playInfo
            val url = playInfo.playUrl
            if (url == null || url.isBlank()) {
                stopVideo()
            } else {
                playVideo(url)
                videoUrl = url
                liveStateTitle .setText("结束课堂")
            }
        }
    }

    /**
     * Hides the not-live view, then sets the path before start so the player opens the new source.
     */
    private fun playVideo(url: String) {
        notOpen.visibility = View.GONE
        videoView.setVideoPath(url)
        videoView.start()
    }

    private fun stopVideo() {
        videoView.stopPlayback()
    }

    /**
     * Empty or missing lists clear the selection and disable all media buttons. Otherwise the
     * current item is kept when it is still in the list or was chosen from outside it. Example:
     * list [A,B,C] with B at position 1 keeps B, previous enabled (1 > 0) and next enabled (1 <
     * 2). The play button is always reset to not playing here.
     */
    private fun setPlayData(attachment: RobotControlBean.Attachment?) {
        if (attachment == null || attachment.subjectList.isEmpty()) {
            mediaItem = null
            position = -1

            name.text = "当前没有课程"
            previous.isEnabled = false
            control.isSelected = false
            control.isEnabled = false
            next.isEnabled = false
            (name.compoundDrawables[0] as GifDrawable?)?.stop()
        } else {
            // && binds tighter than ||, so the reset happens when there is no item, or when the
            // item has left the list and was not an outside pick.
            if (mediaItem == null || !attachment.subjectList.contains(mediaItem) && !other) {
                mediaItem = attachment.subjectList[0]
                position = 0
                (name.compoundDrawables[0] as GifDrawable?)?.stop()
            }
            control.isSelected = false
            control.isEnabled = true
            mediaItem?.run { this@RobotCollectionActivity.name.text = this.getShortName() }
            name.isSelected = true

            previous.isEnabled = position > 0
            next.isEnabled = position < attachment.subjectList.size - 1
        }
    }

    /**
     * An item found in the list updates position and clears other. An item not found sets other
     * and keeps the old position for the button states. Example: in a list of 3, index 2 gives
     * position 2 and disables next (2 < 2 is false). Returns whether the robot accepted the play
     * command.
     */
    fun setPlayItem(item: CoursePictureBean): Boolean {
        val list = data?.attachment?.subjectList
        val tempPosition = list?.indexOf(item) ?: -1

        mediaItem = item
        if (tempPosition != -1) {
            position = tempPosition
            other = false
        } else {
            other = true
        }

        name.text = item.getShortName()
        name.isSelected = true

        previous.isEnabled = position > 0
        // With no data the size counts as 0, so next is disabled for any position of -1 or more.
        next.isEnabled = position < (list?.size ?: 0) - 1

        return sendPlayData()
    }

    /**
     * Reports the item only while the play button is selected, meaning the robot was last told to
     * play it.
     */
    fun getCurrentItem(): CoursePictureBean? {
        return if (control.isSelected) {
            mediaItem
        } else {
            null
        }
    }

    /**
     * The button is marked playing and the name's left GIF started only when RobotUtil.playMedia
     * returns true; with no item or a false result it returns false and the UI is unchanged.
     */
    private fun sendPlayData(): Boolean {
        mediaItem?.run {
            if (RobotUtil.playMedia(this.id, this.sourceType)) {
                control.isSelected = true
                control.isEnabled = true
                (this@RobotCollectionActivity.name.compoundDrawables[0] as GifDrawable?)?.start()
                return true
            }
        }
        return false
    }

    /**
     * Acts only while marked playing, so repeated calls send no extra stop command.
     */
    fun sendPlayStop() {
        if (control.isSelected) {
            control.isSelected = false
            (name.compoundDrawables[0] as GifDrawable?)?.stop()
            RobotUtil.stopMedia()
        }
    }

    /**
     * A non-blank uniqueCode broadcasts RobotEvent(true, info) and syncs brightness, volume, sleep
     * and turning; autoTurningHead "0" shows stopTurn as selected. A robotState of 0 shows the
     * powered-off toast, and -1 or any other value shows nothing.
     */
    private fun setRobotData(robotInfo: RobotInfoBean) {
        if (!robotInfo.uniqueCode.isBlank()) {
            Common.rxBus.post(RobotEvent(true, robotInfo))

            light.progress = robotInfo.screenBrightness.toFloat()
            volume.progress = robotInfo.volume.toFloat()
            sleep.isSelected = robotInfo.isSleep()
            stopTurn.isSelected = TextUtils.equals(robotInfo.autoTurningHead, "0")
        } else if (robotInfo.uniqueCode.isBlank()) {
        }
        if (robotInfo.robotState != -1) {
            if (robotInfo.robotState == 0) {
                showToast("机器人已关机")
            }
        }
    }

    /**
     * Sends the command now and reschedules itself every 300 ms, so holding a button keeps
     * resending it. Clearing the handler first keeps only one repeat chain alive.
     */
    private fun sendRobotAct(act: RobotUtil.Act) {
        RobotUtil.control(act)
        controlHandler.removeCallbacksAndMessages(null)
        controlHandler.postDelayed({
            sendRobotAct(act)
        }, 300)
    }

    /**
     * Cancels the repeat chain and sends a single BODY_STOP 200 ms later; head turns stop through
     * this path as well.
     */
    private fun sendRobotStop() {
        controlHandler.removeCallbacksAndMessages(null)
        controlHandler.postDelayed({
            RobotUtil.control(RobotUtil.Act.BODY_STOP)
        }, 200)
    }

    /**
     * 1 means sound on and 0 muted; it is passed to the full-screen player.
     */
    private var voiceOn = 1
    /**
     * Last live stream info, set by setLiveData and getVideoUrlSuccess; its playUrl is what
     * closeLive receives.
     */
    private var mVideoUrlBean: VideoUrlBean? = null
    override
    fun onClick(v: View) {
        when (v) {

            back -> onBackPressed()
            preview -> presenter.startPreview()

            list -> data?.run { this.attachment?.run { TeachMediaDialog.show(this@RobotCollectionActivity, this) } }
            // The position changes before the lookup, and the button is enabled only when position
            // > 0, so the index stays at 0 or above. setPlayItem then sets position to the found
            // index.
            previous -> {
                position--
                data?.run { this.attachment?.run { this.subjectList?.get(position)?.run { setPlayItem(this) } } }
            }
            // Toggles between stopping and starting playback of the current item based on the
            // button's selected state.
            control -> {
                if (control.isSelected) {
                    sendPlayStop()
                } else {
                    sendPlayData()
                }
            }
            next -> {
                // Mirrors previous: the button is enabled only below the last index, so the
                // incremented position stays within the list.
                position++
                data?.run { this.attachment?.run { this.subjectList?.get(position)?.run { setPlayItem(this) } } }
            }
            // The selected state flips before the message is sent and is reverted in onError, so
            // the button shows the requested mode at once. Without network only a toast appears.
            sleep -> {
                if (isNetWork()) {
                    if (v.isSelected) {
                        v.isSelected = false
                        RobotUtil.sendSleep(false, object : TimClient.SendMessageCallback {
                            override fun onSuccess() {
                                showToast("机器人切换为正常模式")
                            }

                            override fun onError() {
                                v.isSelected = true
                                showToast("网络开小差了，请稍后再试")
                            }
                        })
                    } else {
                        v.isSelected = true
                        RobotUtil.sendSleep(true, object : TimClient.SendMessageCallback {
                            override fun onSuccess() {
                                showToast("机器人切换为勿扰模式")
                            }

                            override fun onError() {
                                v.isSelected = false
                                showToast("网络开小差了，请稍后再试")
                            }
                        })
                    }
                }
            }
            // The dialog callback gets true on confirm, and only then is the unbind requested.
            unbind -> {
                CommonDialog.show(this, R.string.robot_setting_operation_title) {
                    if (it) {
                        presenter.unbindRobot()
                    }
                }
            }
            // Changes only the local player volume and voiceOn; nothing is sent to the robot.
            closeVolumeBox -> {
                if (isNetWork()) {
                    if (v.isSelected) {
                        v.isSelected = false
                        voiceOn = 1
                        setVoice(voiceOn)
                    } else {
                        v.isSelected = true
                        voiceOn = 0
                        setVoice(voiceOn)
                    }
                }
            }

            // Selected means turning is off, so a press asks for PATROL_ON, otherwise PATROL_OFF.
            // The button flips only in sendMsgToRobotSuccess. Without data nothing is sent.
            stopTurn -> {
                if (isNetWork()) {
                    data?.run {
                        if (v.isSelected) {
                            presenter.sendMsgToRobot(robotInfo.uniqueCode, RobotUtil.Act.PATROL_ON.action, "")
                        } else {
                            presenter.sendMsgToRobot(robotInfo.uniqueCode, RobotUtil.Act.PATROL_OFF.action, "")
                        }
                    }
                }
            }
            full -> {
                // videoUrl is empty if nothing has played yet.
                VideoActivity.start(this, "", videoUrl, voiceOn)
            }
            // Selected means live is on. Turning it off unselects at once and closes the current
            // play URL; with no stream info no request is made. Turning it on passes 0 for muted
            // or turning stopped, otherwise 1.
            openLive -> {
                Common.log.e("v.isSelected", "" + v.isSelected)
                if (v.isSelected) {
                    v.isSelected = false
                    mVideoUrlBean?.let {
                        it.playUrl?.let {
                            presenter.closeLive(it)
                        }
                    }
                } else {
                    v.isSelected = true
                    presenter.openLive("", false,
                            if (closeVolumeBox.isSelected) 0 else 1,
                            if (stopTurn.isSelected) 0 else 1)
                }
            }
        }
    }

    /**
     * Last URL this screen handed to playVideo, reused for full screen.
     */
    private var videoUrl = ""
    override fun openPreviewSuccess(url: String) {
        notOpen.visibility = View.GONE
        playVideo(url)
        videoUrl = url

        // Saved so a later launch resumes this preview from initData.
        LocalData.savePreviewUrl(url)
    }

    /**
     * Dismisses the chat room keyed by the class id, or an empty id when there is no user or
     * class, then restores the preview voice layout and the start-class title.
     */
    override fun closeLiveSuccess() {
        stopVideo()
        TimClient.dismissChatRoom(UserConfig.userInfo?.classId?.toString() ?: "")
        notOpen.visibility = View.VISIBLE
        voiceLayoutUnderPreview.visibility = View.VISIBLE
        voiceLayoutUnderLive.visibility = View.GONE
        liveStateTitle.setText("开启课堂")
    }

    /**
     * The chat room is created only once the stream is prepared, and its callbacks do nothing.
     * With null data the live layout is still shown but nothing plays. The saved preview URL is
     * cleared so later launches don't replay the preview.
     */
    override fun getVideoUrlSuccess(data: VideoUrlBean?) {
        videoView.setOnPreparedListener(object : tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener {
            override fun onPrepared(p0: IMediaPlayer?) {
                TimClient.creatChatRoom(UserConfig.userInfo?.classId?.toString() ?: "",
                        object : TIMValueCallBack<String> {
                            override fun onSuccess(p0: String?) {
                            }

                            override fun onError(p0: Int, p1: String?) {
                            }
                        },
                        object : TimClient.ReceiveNewTimMsg<Any> {

                            override fun onReceive(msg: Any, senderId: String) {

                            }

                        }
                )
            }

        })
        mVideoUrlBean = data
        voiceLayoutUnderPreview.visibility = View.GONE
        voiceLayoutUnderLive.visibility = View.VISIBLE
        voiceImageButtonUnderLive.isSelected = (data?.voiceOn == 0)
        notOpen.visibility = View.GONE
        mVideoUrlBean?.let {
            var url = it.playUrl
            if (url != null) {
                playVideo(url)
                videoUrl = url
                liveStateTitle.setText("结束课堂")
            }
        }
        LocalData.savePreviewUrl("")
    }

    /**
     * Flips the turning button only after the robot message succeeded, so it changes only when the
     * send went through.
     */
    override fun sendMsgToRobotSuccess() {
        super.sendMsgToRobotSuccess()
        if (stopTurn.isSelected) {
            stopTurn.isSelected = false
        } else {
            stopTurn.isSelected = true
        }
    }

    override fun getRobotInfoSuccess(data: RobotInfoBean) {
        super.getRobotInfoSuccess(data)
    }

    /**
     * Shows a toast and returns false when there is no network, so callers only need to bail out.
     */
    private fun isNetWork(): Boolean {
        if (isNetworkAvailable(this@RobotCollectionActivity)) {
            return true
        } else {
            showToast("当前网络不可用，请检查后重试")
            return false
        }
    }

    /**
     * Stops the stream so playback does not continue after the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopVideo()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val id = v.id
        if (currentId != id) {
            if (currentId != 0) {
                return true  //同一时间只能有一个动作
            }
        }
        val act = when (v) {
            invisibleAdvance -> RobotUtil.Act.BODY_ADVANCE
            invisibleLeft -> RobotUtil.Act.BODY_LEFT
            invisibleRight -> RobotUtil.Act.BODY_RIGHT
            invisibleRetreat -> RobotUtil.Act.BODY_RETREAT

            turnLeft -> RobotUtil.Act.HEAD_LEFT
            turnRight -> RobotUtil.Act.HEAD_RIGHT
            zoomIn -> RobotUtil.Act.ZOOM_IN
            zoomOut -> RobotUtil.Act.ZOOM_OUT
            else -> RobotUtil.Act.BODY_STOP
        }
        when (event.action) {
            // Zoom is sent once with a toast, while body and head movements repeat until release.
            MotionEvent.ACTION_DOWN -> {
                currentId = id
                if (act == RobotUtil.Act.ZOOM_IN) {
                    RobotUtil.control(act)
                    showPlayToast("画面放大中")
                } else if (act == RobotUtil.Act.ZOOM_OUT) {
                    RobotUtil.control(act)
                    showPlayToast("画面缩小中")
                } else {
                    sendRobotAct(act)
                }
                // The invisible touch areas swap the images of the visible direction buttons.
                if (v == invisibleAdvance) {
                    directionAdvance.setImageResource(R.mipmap.main_robot_top_selected_new)
                } else if (v == invisibleLeft) {
                    directionLeft.setImageResource(R.mipmap.main_robot_left_selected_new)
                } else if (v == invisibleRight) {
                    directionRight.setImageResource(R.mipmap.main_robot_right_selected_new)
                } else if (v == invisibleRetreat) {
                    directionRetreat.setImageResource(R.mipmap.main_robot_bottom_selected_new)
                } else if (v == turnLeft) {
                    turnLeft.setImageResource(R.mipmap.main_robot_turn_left_selected_new)
                } else if (v == turnRight) {
                    turnRight.setImageResource(R.mipmap.main_robot_turn_right_selected_new)
                }
            }
            // CANCEL is handled like UP, so a gesture taken over by a parent still stops the
            // robot.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                currentId = 0
                if (v == invisibleAdvance) {
                    directionAdvance.setImageResource(R.mipmap.main_robot_top_normal_new)
                } else if (v == invisibleLeft) {
                    directionLeft.setImageResource(R.mipmap.main_robot_left_normal_new)
                } else if (v == invisibleRight) {
                    directionRight.setImageResource(R.mipmap.main_robot_right_normal_new)
                } else if (v == invisibleRetreat) {
                    directionRetreat.setImageResource(R.mipmap.main_robot_bottom_normal_new)
                } else if (v == turnLeft) {
                    turnLeft.setImageResource(R.mipmap.main_robot_turn_left_normal_new)
                } else if (v == turnRight) {
                    turnRight.setImageResource(R.mipmap.main_robot_turn_right_normal_new)
                }
                // Zoom stops immediately; movements stop through the delayed sendRobotStop.
                if (act == RobotUtil.Act.ZOOM_IN || act == RobotUtil.Act.ZOOM_OUT) {
                    RobotUtil.control(RobotUtil.Act.ZOOM_STOP)
                } else {
                    sendRobotStop()
                }
            }
        }
        // Consuming every event, including ACTION_DOWN, is what makes Android deliver the later UP
        // or CANCEL to this listener.
        return true
    }

    /**
     * Shows the tip text and hides it after the delay, 3 seconds by default; an older timer can
     * hide a newer tip early.
     */
    private fun showPlayToast(msg: String, delay: Long = 3000) {
        tips.text = msg
        tips.visibility = View.VISIBLE
        Handler().postDelayed({
            tips.visibility = View.GONE
        }, delay)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Only the load callbacks do anything: showLoad shows the loading view, and hideLoad hides it
     * and shows the tips and zoom buttons for 10 seconds.
     */
    inner class MediaController : IMediaController {
        override fun setMediaPlayer(player: android.widget.MediaController.MediaPlayerControl?) {
        }

        override fun showLoad() {
            Common.log.e("showLoad")
            loading.visibility = View.VISIBLE
        }

        override fun hide() {
        }

        override fun setEnabled(enabled: Boolean) {
        }

        override fun show(timeout: Int) {
        }

        override fun show() {
        }

        override fun setAnchorView(view: View?) {
        }

        override fun isShowing(): Boolean {
            return false
        }

        override fun showOnce(view: View?) {

        }

        override fun hideLoad() {
            Common.log.e("hideLoad")
            loading.visibility = View.GONE
            tips.visibility = View.VISIBLE
            zoomLayout.visibility = View.VISIBLE
            Handler().postDelayed({
                tips.visibility = View.GONE
            }, 10000)
            Handler().postDelayed({
                zoomLayout.visibility = View.GONE
            }, 10000)
        }

    }

    companion object {
        /**
         * Opens the screen without a preview URL, so only a cached robot or a saved preview
         * decides what loads.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RobotCollectionActivity::class.java))
        }
        fun start(context: Context, liveUrl: String) {
            // The URL is saved before launch, so initData finds it in both the extra and
            // LocalData.
            LocalData.savePreviewUrl(liveUrl)
            val intent = Intent(context, RobotCollectionActivity::class.java)
            intent.putExtra("preview_url", liveUrl)
            context.startActivity(intent)
        }

        /**
         * Shared across instances. other is true when the current item was picked from outside the
         * list, which lets setPlayData keep it after a refresh.
         */
        private var mediaItem: CoursePictureBean? = null
        private var position = -1
        private var other = false

        fun getCurrentItem(): CoursePictureBean? {
            // Finds the open instance through ActivityManager; the result is null when the screen
            // is not open or nothing is playing.
            val activity = ActivityManager.findActivity(RobotCollectionActivity::class.java) as RobotCollectionActivity?
            return activity?.getCurrentItem()
        }

        /**
         * A non-null item starts playback and returns whether the robot accepted it. Null stops
         * playback and returns false, as does any call while the screen is not open.
         */
        fun setCurrentItem(item: CoursePictureBean?): Boolean {
            val activity = ActivityManager.findActivity(RobotCollectionActivity::class.java) as RobotCollectionActivity?
            return if (item != null) {
                activity?.setPlayItem(item) ?: false
            } else {
                activity?.sendPlayStop()
                false
            }
        }

        /** Property form of getCurrentItem/setCurrentItem, as the media lists read and set it. */
        var currentItem: CoursePictureBean?
            @JvmName("currentItemValue") get() = getCurrentItem()
            /**
             * Assignment drops setCurrentItem's result, so callers that need to know whether
             * playback started must call setCurrentItem directly.
             */
            @JvmName("currentItemAssign") set(value) { setCurrentItem(value) }
    }
}
