/*
 * Runs the teacher's live-class screen: it plays a robot's video stream in an IjkVideoView, lets
 * the teacher preview, start and end a broadcast, and drives the robot's patrol, zoom and volume
 * while showing a class chat room and its viewer count. Becoming visible or resuming either
 * replays a stored preview URL or asks MainPresenter for the stream URL, and getVideoUrlSuccess
 * then starts, restarts or stops playback. Once the player is prepared, the fragment creates or
 * joins the chat room keyed by the class id and reloads its members on demand. Ending a broadcast
 * captures a frame, uploads it as the cover and closes the live through the presenter.
 * closeLiveSuccess then resets the shared fields videoUrl, playUrl, isPreview and the chat list.
 */
package com.rensatro.androidteacherside.ui.main.fragment.video

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.androidteacherside.ui.main.VideoActivity
import com.rensatro.androidteacherside.ui.main.dialog.LiveOnlineDialog
import com.rensatro.androidteacherside.ui.main.fragment.ClassFragment
import com.rensatro.androidteacherside.ui.main.popup.LiveEditPopupWindow
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotControlActivity
import com.rensatro.androidteacherside.ui.robot.dialog.RobotControlDialog
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.androidteacherside.weidget.LivePhotoLayout
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.tim.ImMsgWraper
import com.rensatro.wd.library.tim.MyCustomEle
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.privatro.ijkplayer.widget.IjkVideoView
import com.tencent.imsdk.TIMGroupMemberInfo
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Locale

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * desc:直播
 */
class VideoLiveFragment : MvpFragment<MainPresenter>(), MainView, View.OnClickListener,
    View.OnTouchListener {

    override val contentLayout: Int = R.layout.fragment_video_live

    /**
     * Wall-clock millis of the last URL request that getVideoUrl let through; 0 means none has
     * been made yet, which lets the first call pass the 3-second throttle.
     */
    private var time = 0L
    private val exit: View by bindView(R.id.tv_exit)

    private val startPlayerLayout: View by bindView(R.id.layout_start)
    private val startPlayer: View by bindView(R.id.startPlayer)
    private val contentLive: TextView by bindView(R.id.et_content_live_act)
    private val saveBox: CheckBox by bindView(R.id.save_box)
    private val closeVolumeBox: CheckBox by bindView(R.id.frag_video_live_close_volume)
    private val stopTurn: CheckBox by bindView(R.id.frag_video_live_stop_turn)

    private val startPreview: TextView by bindView(R.id.frag_video_live_start_preview) // 开始预览
    private val previewLayout: View by bindView(R.id.ll_preview) // 预览

    private val courseName: TextView by bindView(R.id.coure_name_text)

    private val failed: View by bindView(R.id.ll_failed_home)
    private val loading: View by bindView(R.id.ll_loading_home_act)

    private val mVideoView: IjkVideoView by bindView(R.id.PLVideoView)
    private val full: View by bindView(R.id.ib_full_home_act)
    private val schoolName: TextView by bindView(R.id.tv_school_name)
    private val liveMessage: TextView by bindView(R.id.tv_live_message)

    private val videoLayout: View by bindView(R.id.rl_video_view_layout)
    private val videoTitle: View by bindView(R.id.ll_title)
    private val zoomIn: View by bindView(R.id.frag_video_live_zoom_in)
    private val zoomOut: View by bindView(R.id.frag_video_live_zoom_out)
    private val zoomLayout: View by bindView(R.id.frag_video_live_zoom_layout)
    private val shadeView: View by bindView(R.id.frag_video_live_shade)

    private val onlineLayout: View by bindView(R.id.fl_online_layout)
    private val photoLayout: LivePhotoLayout by bindView(R.id.ll_online_photo_layout)
    private val photoTitle: TextView by bindView(R.id.tv_online_title)

    private val comment: RecyclerView by bindView(R.id.rv_comment_home) // 聊天界面

    private val controlBtn: View by bindView(R.id.control_btn)
    private val controlBtn2: View by bindView(R.id.control_btn1)
    private val chatBtn: View by bindView(R.id.frag_video_live_chat)

    private lateinit var mAdapter: BaseRcQuickAdapter<ImMsgWraper>

    private lateinit var validator: EditTextValidator

    /**
     * True while the screen is in preview mode rather than live. It decides whether hiding the
     * fragment closes the preview or only pauses, and whether becoming visible fetches a URL.
     */
    private var isPreview = false
    /**
     * The live stream URL being played; blank means no live playback, which sends
     * getVideoUrlSuccess down the first-play path and makes onPause skip pausing.
     */
    private var videoUrl = ""
    /**
     * The URL last played, live or preview, handed to the full-screen and robot-control screens.
     */
    private var playUrl = ""
    /**
     * PNG bytes of the frame captured when ending the live, held between exitLive and the upload;
     * cleared when a new live starts or a live closes.
     */
    private var coverPng: ByteArray? = null

    override fun onFragmentFirstVisible() {
        // Registers contentLive with a validator bound to startPlayer and evaluates it once
        // straight away.
        validator = EditTextValidator(context, startPlayer)
        validator.add(
            EditTextValidator.ValidationModel(
                contentLive,
                EditTextValidator.ValidationExecutor()
            )
        )
        validator.execute()

        schoolName.text = UserConfig.getUserInfo()?.schoolName

        mAdapter = object : BaseRcQuickAdapter<ImMsgWraper>(R.layout.recycle_item_main_class) {
            override fun convert(helper: BaseRcViewHolder, item: ImMsgWraper) {
                // Messages with a sender show as "sender：message" with the sender part tinted;
                // messages without a sender show the bare text.
                if (!item.sender.isBlank())
                    helper.setText(R.id.tv_chat_content, setFont("${item.sender}：${item.msg}"))
                else
                    helper.setText(R.id.tv_chat_content, item.msg)
            }

            // Colours from index 0 up to and including the full-width colon. For "Ann：hi" the
            // colon sits at index 3, so the span covers 0 to 4, which is the name plus the colon.
            private fun setFont(s: String): SpannableString {
                val sp = SpannableString(s)
                sp.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(this@VideoLiveFragment.context, R.color.theme_col)
                    ),
                    0, s.indexOf('：') + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                return sp
            }
        }

        comment.layoutManager = LinearLayoutManager(context)
        comment.adapter = mAdapter

        // The record checkbox starts from the stored switch, and the listener below writes each
        // change back.
        saveBox.isChecked = LocalData.getRecordSwitch()

        exit.setOnClickListener(this)
        failed.setOnClickListener(this)
        startPlayer.setOnClickListener(this)
        full.setOnClickListener(this)
        onlineLayout.setOnClickListener(this)
        controlBtn.setOnClickListener(this)
        controlBtn2.setOnClickListener(this)
        chatBtn.setOnClickListener(this)
        startPreview.setOnClickListener(this)

        zoomIn.setOnTouchListener(this)
        zoomOut.setOnTouchListener(this)

        videoTitle.visibility = View.GONE
        // The empty listener makes the start layout clickable, so taps on it are absorbed instead
        // of reaching views underneath.
        startPlayerLayout.setOnClickListener {
        }

        // Tapping the shade reveals the zoom buttons and hides them again 10 seconds later.
        shadeView.setOnClickListener {
            zoomLayout.visibility = View.VISIBLE
            Handler().postDelayed({
                zoomLayout.visibility = View.GONE
            }, 10000)
        }

        saveBox.setOnCheckedChangeListener { _, isChecked ->
            LocalData.saveRecordSwitch(isChecked)
        }

        // Checked means mute: setVoice gets 0, while unchecked restores sound with 1.
        closeVolumeBox.setOnCheckedChangeListener { _, isChecked ->
            if (mVideoView != null)
                setVoice(if (isChecked) 0 else 1)
        }

        // Checked stops the robot's patrol and unchecked resumes it; onClick applies the same rule
        // when a preview starts.
        stopTurn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                RobotUtil.control(RobotUtil.Act.PATROL_OFF)
            else
                RobotUtil.control(RobotUtil.Act.PATROL_ON)
        }

        CommonProgressDialog.show(context)

        // The volume and patrol toggles start hidden.
        stopTurn.visibility = View.GONE
        closeVolumeBox.visibility = View.GONE
    }

    override fun loadData() {
        CommonProgressDialog.show(context)
    }

    /**
     * Shows a message over the video and hides it after delay milliseconds, 3000 by default.
     */
    private fun showPlayToast(message: String, delay: Long = 3000) {
        liveMessage.text = message
        liveMessage.visibility = View.VISIBLE
        Handler().postDelayed({ liveMessage.visibility = View.GONE }, delay)
    }

    /**
     * Does nothing before the view exists. When visible and not previewing, it replays a stored
     * preview URL if there is one and otherwise requests the stream URL. When hidden, a preview is
     * closed through the presenter and stopped with the preview panel restored, while a live
     * stream is only paused.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (view == null)
            return

        if (isVisible) {
            if (!isPreview) {
                if (!LocalData.getPreviewUrl().isBlank()) {
                    reopenPreview()
                } else {
                    getVideoUrl()
                }
            }
        } else {
            if (isPreview) {
                presenter.closePreview()

                mVideoView.stopPlayback()
                previewLayout.visibility = View.VISIBLE
            } else {
                mVideoView.pause()
            }
            // Unchecking fires the toggles' listeners when their state changes, so volume is
            // restored through setVoice(1) and patrol is switched back on as the fragment leaves
            // view.
            closeVolumeBox.isChecked = false
            stopTurn.isChecked = false
        }
    }

    // 设置机器人信息
    fun setRobotInfo(data: RobotInfoBean?) {
        // A known robot triggers a URL request; a null robot stops and resets playback.
        if (data != null) {
            getVideoUrl()
        } else {
            stopVideo()
        }
    }

    // 处理聊天室消息
    fun receiveMessage(msg: ImMsgWraper) {
        // Appends to the chat list and scrolls to the newest item. mAdapter must already have been
        // built in onFragmentFirstVisible.
        mAdapter.addData(msg)
        comment.scrollToPosition(mAdapter.itemCount - 1)
    }

    /**
     * Sends the request only when both this fragment and its parent are visible and at least 3000
     * ms have passed since the last accepted request. For example, calls at 0 ms and 2500 ms send
     * one request, and a third call at 3100 ms sends another.
     */
    private fun getVideoUrl() {
        if (!userVisibleHint)
            return

        if (parentFragment?.userVisibleHint == false)
            return

        if (time != 0L && System.currentTimeMillis() - time < 3000)
            return
        time = System.currentTimeMillis()
        presenter.getVideoUrl()
    }

    // 创建并加入聊天室
    private fun creatAndJoinChatRoom() {
        // The room id is the class id as text, or an empty string when no user info is stored.
        TimClient.creatChatRoom(UserConfig.getUserInfo()?.classId?.toString() ?: "",
            object : TIMValueCallBack<String> {
                override fun onSuccess(s: String) {
                    Common.log.i("create tim chatroom succ, groupId:$s")

                    getChatRoomMembers()
                }

                override fun onError(code: Int, desc: String) {
                    Common.log.e("create tim chatroom failed. code: $code errmsg: $desc")

                    // Error code 10025 is handled like success and still loads the member list;
                    // other errors are only logged.
                    if (code == 10025)
                        getChatRoomMembers()
                }

            },

            object : TimClient.ReceiveNewTimMsg<Any> {
                override fun onReceive(msg: Any, senderId: String) {
                    // Text messages are shown under the sender's nickname after a profile lookup.
                    // Only the first returned profile is used, and a failed lookup drops the
                    // message.
                    if (msg is String) {
                        TimClient.getSenderUserInfo(listOf(senderId),
                            object : TIMValueCallBack<List<TIMUserProfile>> {
                                override fun onSuccess(profile: List<TIMUserProfile>?) {
                                    if (profile != null)
                                        receiveMessage(ImMsgWraper(msg, profile[0].nickName))
                                }

                                override fun onError(code: Int, desc: String?) {}
                            })

                    } else if (msg is MyCustomEle
                        && TextUtils.equals(msg.title, "refrshChatRoom")
                    ) {
                        // A custom element titled "refrshChatRoom" only triggers a reload of the
                        // member list.
                        getChatRoomMembers()
                    }
                }
            }
        )
    }

    /**
     * Viewer count shown in the title and passed to the online dialog.
     */
    private var userTotal = 0
    /**
     * Profiles of members with role 200, built for the online dialog.
     */
    private var users = emptyList<UserListBean.User>()

    private fun getChatRoomMembers() {
        TimClient.getChatRoomMembers("${UserConfig.getUserInfo()?.classId}",
            object : TIMValueCallBack<List<TIMGroupMemberInfo>> {
                override fun onSuccess(list: List<TIMGroupMemberInfo>) {
                    // The count is one less than the member count, with 0 as the floor: 5 members
                    // show 4 viewers, and 0 members show 0.
                    userTotal = if (list.size > 0) list.size - 1 else 0
                    photoTitle.text = String.format(
                        Locale.getDefault(), "有%d人正在观看", userTotal
                    )

                    val imgInfos = ArrayList<String>()
                    for (info in list) {
                        Common.log.i(
                            "user: " + info.user
                                    + "  join time: " + info.joinTime
                                    + "  role: " + info.role
                        )
                        // Only members whose role equals 200 are collected for the profile lookup.
                        if (info.role == 200) {
                            imgInfos.add(info.user)
                        }
                    }
                    if (imgInfos.size >= 1) {
                        // users is replaced only when this lookup succeeds; on failure the
                        // previous list stays.
                        TimClient.getSenderUserInfo(imgInfos,
                            object : TIMValueCallBack<List<TIMUserProfile>> {
                                override fun onSuccess(list: List<TIMUserProfile>) {
                                    val datas = arrayListOf<UserListBean.User>()
                                    for (temp in list) {
                                        val data = UserListBean.User().apply {
                                            name = temp.nickName
                                            id = temp.identifier
                                            photo = temp.faceUrl
                                        }
                                        datas.add(data)
                                    }
                                    users = datas
                                }

                                override fun onError(code: Int, desc: String?) {
                                    Common.log.e("getSenderUserInfo failed. code: $code errmsg: $desc")
                                }
                            })
                    } else if (imgInfos.size == 0) {
                        // With no role-200 members the title is set to zero viewers and the list
                        // is cleared, overriding the count set above.
                        photoTitle.text = String.format(Locale.getDefault(), "有%d人正在观看", 0)
                        users = emptyList()
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    Common.log.e("getChatRoomMembers failed. code: $code errmsg: $desc")
                }
            }
        )
    }

    /**
     * Sends the title and record flag, plus two flags from the checkboxes where 0 means muted or
     * patrol stopped and 1 means on.
     */
    private fun openLive() {
        presenter.openLive(
            contentLive.text.toString(),
            saveBox.isChecked,
            if (closeVolumeBox.isChecked) 0 else 1,
            if (stopTurn.isChecked) 0 else 1
        )
    }

    // 播放视频
    private fun playVideo(url: String) {
        videoTitle.visibility = View.VISIBLE
        exit.visibility = View.VISIBLE
        mVideoView.setVideoPath(url)

        // The notice with a fixed sender is posted only while the chat list is empty, so restarts
        // do not repeat it.
        if (mAdapter.itemCount == 0)
            receiveMessage(ImMsgWraper(getString(R.string.main_class_chatroom_notice), "微豆"))

        // A code1 of -1004 triggers a new URL request, which is still subject to the 3-second
        // throttle, and a code1 of 1 shows the failed panel; other codes are only logged.
        // Returning true marks every error as handled.
        mVideoView.setOnErrorListener { _, code1, code2 ->
            Common.log.e("VideoLiveFragment ijk play failed. code1: $code1， code2: $code2")
            when (code1) {
                -1004 -> getVideoUrl()
                1 ->
                    failed.visibility = View.VISIBLE
            }
            true
        }

        // The chat room is joined only after the stream is prepared, and the preview panel is
        // hidden at the same moment.
        mVideoView.setOnPreparedListener {
            loading.visibility = View.GONE

            // 创建并加入聊天室
            creatAndJoinChatRoom()
            previewLayout.visibility = View.GONE
        }

        mVideoView.start()
    }

    // 刷新视频
    private fun refreshVideo() {
        // Swaps the failed panel for the loading one before refetching.
        failed.visibility = View.GONE
        loading.visibility = View.VISIBLE

        getVideoUrl()
    }


    // 停止视频
    private fun stopVideo() {
        // Clearing videoUrl makes the next successful URL response go through playVideo again
        // rather than the restart branch.
        videoUrl = ""

        mVideoView.stopPlayback()

        startPlayerLayout.visibility = View.VISIBLE
        previewLayout.visibility = View.VISIBLE

        exit.visibility = View.GONE
    }

    // 退出直播
    private fun exitLive(url: String = "") {
        // The first call takes the live picture as the cover, as the recorder does.
        if (url.isBlank()) coverPng = mVideoView.captureImage()?.let { ByteArrayOutputStream().apply { it.compress(Bitmap.CompressFormat.PNG, 80, this) }.toByteArray() }
        // With no URL yet but a captured bitmap, upload first; onUploadSucceed calls back here
        // with a non-blank URL, which reaches closeLive. The coverPng!! in upload() relies on this
        // null check.
        if (url.isBlank() && coverPng != null) {
            upload()
        } else presenter.closeLive(url)
    }

    /**
     * Shows progress while the cover uploads; a failed upload closes the live with an empty cover
     * URL.
     */
    private fun upload() {
        CommonProgressDialog.show(context)
        QiniuUploadHelper.uploadFile(coverPng!!, object : QiniuUploadHelper.IUploadCallBack {
            override fun onProgressUpdate(filePath: String, key: String, percent: Double) {
                super.onProgressUpdate(filePath, key, percent)
            }

            override fun onUploadFailed() {
                super.onUploadFailed()
                presenter.closeLive("")
            }

            override fun onUploadSucceed(imageUrl: String) {
                exitLive(imageUrl)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun getVideoUrlSuccess(data: VideoUrlBean?) {
        if (data != null) {
            // Responses that arrive after this fragment or its parent has left view are ignored.
            if (!userVisibleHint)
                return

            if (parentFragment?.userVisibleHint == false)
                return

            // Builds the default title. A class name alone gives "<class>的精彩课堂已经开始啦！", and class
            // plus course give "<class>的<course>已经开始啦！". Without a class name the fixed text is
            // used only when the field is empty, so a typed title is kept.
            if (data.courseName.isNullOrBlank() && !data.className.isNullOrBlank()) {
                contentLive.text = "${data.className}的精彩课堂已经开始啦！"
            } else if (!data.courseName.isNullOrBlank() && !data.className.isNullOrBlank()) {
                contentLive.text = "${data.className}的${data.courseName}已经开始啦！"
            } else if (isBlank(contentLive)) {
                contentLive.text = "精彩课堂已经开始啦！"
            }

            // A live stream hides the start layout and leaves preview mode; a blank play URL shows
            // the failed panel and stops playback.
            if (data.is_live) {
                exit.visibility = View.VISIBLE
                startPlayerLayout.visibility = View.GONE
                courseName.text = data.courseName ?: "当前还没有课程"
                isPreview = false
                if (data.playUrl.isNullOrBlank()) {
                    failed.visibility = View.VISIBLE
                    mVideoView.stopPlayback()
                    loading.visibility = View.GONE
                    return
                }

                // First play after a reset: the response's URL is stored, any old cover is
                // dropped, and playVideo sets the listeners and starts the stream.
                if (videoUrl.isBlank()) {
                    failed.visibility = View.GONE
                    videoUrl = data.playUrl!!
                    playUrl = videoUrl
                    coverPng = null

                    playVideo(videoUrl)
                    // Applies the server's voice setting. setVoice has no effect while the player
                    // object is null.
                    voiceOn = data.voiceOn
                    setVoice(voiceOn)

                    showPlayToast("如果画面模糊，请点击屏幕左下角按钮进行调整", 10000)
                } else {
                    // When something is already playing, the stored videoUrl is restarted with a
                    // listener that also clears the failed panel, and playUrl is reset to it.
                    mVideoView.setOnPreparedListener {
                        loading.visibility = View.GONE
                        failed.visibility = View.GONE
                        // 创建并加入聊天室
                        creatAndJoinChatRoom()
                        previewLayout.visibility = View.GONE
                    }

                    videoTitle.visibility = View.VISIBLE

                    mVideoView.stopPlayback()
                    mVideoView.setVideoPath(videoUrl)
                    mVideoView.start()

                    voiceOn = data.voiceOn
                    setVoice(voiceOn)

                    showPlayToast("如果画面模糊，请点击屏幕左下角按钮进行调整", 10000)

                    playUrl = videoUrl
                }
            } else {
                // A response that is not live stops playback and shows the start controls.
                stopVideo()
            }
        } else {
            // A null response is treated like a failure.
            failed.visibility = View.VISIBLE
            mVideoView.stopPlayback()
            loading.visibility = View.GONE
        }
    }

    /**
     * Last voice setting received from the server, forwarded to the full-screen player.
     */
    private var voiceOn = 1

    /**
     * A value of 0 mutes both channels; any other value sets both channels to 15.
     */
    private fun setVoice(voiceOn: Int) {
        val ijkMediaPlayer = mVideoView.mediaPlayer
        if (ijkMediaPlayer != null) {
            if (voiceOn == 0)
                ijkMediaPlayer.setVolume(0f, 0f)

            else
                ijkMediaPlayer.setVolume(15f, 15f)
        }
    }

    override fun getVideoUrlFailed(code: Int, msg: String) {
        // Code 37 is posted as RobotEvent(false) on the rx bus instead of showing the failed
        // panel.
        if (code == 37) {
            Common.rxBus.post(RobotEvent(false))
        } else {
            failed.visibility = View.VISIBLE
            mVideoView.stopPlayback()
            loading.visibility = View.GONE
        }
    }

    // 显示引导页面
    private fun showGuide() {
        // Shows the guide only when a robot is known. It highlights the title field and the start
        // button, at most once under the class-name label.
        if (RobotUtil.robotInfo == null)
            return
        NewbieGuide.with(activity)
            .setLabel(javaClass.name)
            .setShowCounts(1)
            .alwaysShow(false)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(contentLive, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                    .addHighLight(startPlayer, HighLight.Shape.ROUND_RECTANGLE, 35, 0, null)
                    .setLayoutRes(R.layout.guide_main_video_live, R.id.guide_btn)
                    .setEverywhereCancelable(false)
            )
            .show()
    }

    /**
     * After a successful close, the counts, cover and chat list are cleared, the room is dismissed
     * and the fragment enters preview mode, so hiding it later calls closePreview.
     */
    override fun closeLiveSuccess() {
        showToast("已停止直播")

        exit.visibility = View.GONE
        videoTitle.visibility = View.GONE
        userTotal = 0
        users = emptyList()

        stopVideo()
        coverPng = null

        // 销毁聊天室
        TimClient.dismissChatRoom(UserConfig.getUserInfo()?.classId?.toString() ?: "")
        mAdapter.setNewData(null)

        previewLayout.visibility = View.VISIBLE
        isPreview = true

        // Unchecking fires the toggles' listeners when their state changes, which restores patrol
        // and volume.
        stopTurn.isChecked = false
        closeVolumeBox.isChecked = false
    }

    /**
     * Enters preview mode, remembers the preview URL for the control screens and opens the
     * collection screen with it.
     */
    override fun openPreviewSuccess(previewUrl: String) {
        super.openPreviewSuccess(previewUrl)
        mVideoView.setOnPreparedListener {
            loading.visibility = View.GONE
        }
        isPreview = true
        playUrl = previewUrl
        RobotCollectionActivity.start(context, previewUrl)
    }

    /**
     * Leaves preview mode and, when asked, goes straight on to open the live with the current
     * settings.
     */
    override fun closePreviewSuccess(nextOpenLive: Boolean) {
        super.closePreviewSuccess(nextOpenLive)
        isPreview = false
        if (nextOpenLive)
            openLive()
    }

    override fun onClick(v: View) {
        when (v) {
            // Starting a preview also sends the patrol state that matches the toggle.
            startPreview -> {
                presenter.startPreview()
                if (stopTurn.isChecked)
                    RobotUtil.control(RobotUtil.Act.PATROL_OFF)
                else
                    RobotUtil.control(RobotUtil.Act.PATROL_ON)
            }
            exit -> {
                // Ending needs confirmation; on confirm, exitLive captures the cover.
                CommonDialog.show(context, "您确定要结束直播吗？") {
                    if (it)
                        exitLive()
                }
            }
            failed -> refreshVideo()
            // A stored preview URL is stopped and cleared first, so later resumes fetch the live
            // URL instead of reopening the preview.
            startPlayer -> {
                if (!LocalData.getPreviewUrl().isBlank()) {
                    mVideoView.pause()
                    mVideoView.stopPlayback()
                    LocalData.savePreviewUrl("")
                }
                openLive()
            }
            // Full screen gets the course title, the current playUrl and the voice setting.
            full -> VideoActivity.start(context, courseName.text.toString(), playUrl, voiceOn)
            onlineLayout -> {
                // The dialog opens only when profiles were collected and the title does not read
                // zero viewers.
                if (!users.isEmpty() && !TextUtils.equals(photoTitle.text, "有0人正在观看"))
                    LiveOnlineDialog.show(this, "$userTotal", ArrayList(users))
                else
                    showToast("当前没有观看的家长")
            }
            // The control screen receives the video view, the current URL and a freshly captured
            // frame.
            controlBtn -> activity?.let { RobotControlActivity.start(it, mVideoView, playUrl, mVideoView.captureImage()) }
            controlBtn2 -> RobotControlDialog.show(childFragmentManager)
            // Dismissing the chat popup scrolls the list to the last message.
            chatBtn -> LiveEditPopupWindow.show(v, this,
                PopupWindow.OnDismissListener { comment.scrollToPosition(mAdapter.itemCount - 1) })
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var act: RobotUtil.Act? = null
        Common.log.e("点击的id ${v.id}， event.action: ${event.action}")
        var s = ""
        when (v) {
            zoomIn -> {
                act = RobotUtil.Act.ZOOM_IN
                s = "画面放大中"
            }
            zoomOut -> {
                act = RobotUtil.Act.ZOOM_OUT
                s = "画面缩小中"
            }
            else -> RobotUtil.Act.ZOOM_STOP
        }
        // Pressing a zoom button starts zooming and shows a notice. Releasing or cancelling on
        // either touched view sends ZOOM_STOP. Returning true keeps the later UP and CANCEL events
        // coming to this listener.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (act != null) {
                RobotUtil.control(act)
                showPlayToast(s)
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            RobotUtil.control(RobotUtil.Act.ZOOM_STOP)
            Common.log.e("焦距变化停止")
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Resuming replays the stored preview URL if there is one; otherwise it requests the live
        // URL under the same visibility and throttle checks.
        if (LocalData.getPreviewUrl().isBlank()) {
            getVideoUrl()
        } else {
            reopenPreview()
        }
    }

    /**
     * Replays the stored preview URL directly, without asking the presenter, and shows loading
     * until the player is prepared.
     */
    private fun reopenPreview() {
        loading.visibility = View.VISIBLE
        previewLayout.visibility = View.GONE
        failed.visibility = View.GONE
        mVideoView.setOnPreparedListener {
            loading.visibility = View.GONE
        }
        mVideoView.setVideoPath(LocalData.getPreviewUrl())
        mVideoView.start()
    }

    override fun onPause() {
        super.onPause()
        // Only a live stream is paused; preview playback is left as it is.
        if (!videoUrl.isBlank() && !isPreview)
            mVideoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions from stopping the player are swallowed so destruction can finish.
        try {
            mVideoView.stopPlayback()
        } catch (e: Exception) {
        }

    }

    companion object {
        private var isShowFocus = false

        /**
         * Returns a new fragment on each call.
         */
        fun getInstance(): VideoLiveFragment {
            return VideoLiveFragment()
        }
    }
}
