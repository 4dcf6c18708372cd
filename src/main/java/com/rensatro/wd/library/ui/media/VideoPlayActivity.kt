/*
 * Plays one video through IjkVideoView with a MediaController and optionally saves it to a device
 * directory or overlays a watermark text. Callers launch it with start or startWithWatermark,
 * which fill the intent extras read lazily by the fields. initData wires clicks and player
 * listeners, then starts playback from an idle handler. The first rendering-start event hides the
 * title bar and shows either the watermark or the save button. Saving goes through a storage
 * permission request, a confirmation dialog and download, which copies a cached local file or
 * fetches the path with OkGo.
 */
package com.rensatro.wd.library.ui.media

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.R
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.copyFileUsingFileChannels
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.getCacheFile
import com.rensatro.wd.library.util.showToast
import com.luck.picture.lib.dialog.CustomDialog
import com.luck.picture.lib.permissions.RxPermissions
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.ScreenUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.privatro.ijkplayer.widget.IjkVideoView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * The constructor default hands the activity_video_play layout to MediaActivity as contentLayout.
 */
class VideoPlayActivity constructor(override val contentLayout: Int = R.layout.activity_video_play) : MediaActivity(), View.OnClickListener {

    private val titleBar: View by bindView(this, R.id.title_bar)
    private val back: ImageView by bindView(this, R.id.picture_left_back)
    private val save: View by bindView(this, R.id.save)
    private val player: ImageView by bindView(this, R.id.iv_play)
    private val mWatermark: TextView by bindView(this, R.id.watermark)
    private val mVideoView: IjkVideoView by bindView(this, R.id.video_view)
    private val mMediaController: MediaController by bindView(this, R.id.controller)
    private val videoPath by lazy { intent.getStringExtra("video_path") }
    /**
     * Holds whatever getCacheFile returns for videoPath; download copies it when it is non-null
     * instead of fetching videoPath over the network.
     */
    private val localFile by lazy { getCacheFile(this, videoPath) }
    private val directoryPath by lazy { intent.getStringExtra("directory_path") }
    private val watermark by lazy { intent.getStringExtra("watermark") }
    /**
     * Defaults to 1, and only the value 0 mutes playback, in the idle handler of initData.
     */
    private val voice by lazy { intent.getIntExtra("voice_on", 1) }
    private val rxPermissions by lazy { RxPermissions(this@VideoPlayActivity) }

    companion object {
        /**
         * Sets directory_path but no watermark, so save becomes visible once rendering starts and
         * download writes into that directory.
         */
        fun start(context: Context, path: String, directory_path: String, voiceOn: Int = 1) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("video_path", path)
            intent.putExtra("directory_path", directory_path)
            intent.putExtra("voice_on", voiceOn)
            context.startActivity(intent)
        }

        /**
         * Sets no directory_path, so directoryPath is null and the save button stays hidden,
         * replaced by the watermark text when it is not blank.
         */
        fun startWithWatermark(context: Context, path: String, watermark: String, voiceOn: Int = 1) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("video_path", path)
            intent.putExtra("watermark", watermark)
            intent.putExtra("voice_on", voiceOn)
            context.startActivity(intent)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        back.setOnClickListener(this)
        save.setOnClickListener(this)
        player.setOnClickListener(this)

        mMediaController.setTitleBar(titleBar)

        mVideoView.setMediaController(mMediaController)
        mVideoView.setOnPreparedListener(IMediaPlayer.OnPreparedListener { })

        // The listener unregisters itself on the first rendering-start event, so the title bar and
        // save or watermark switch runs once; rotation events after that no longer reach this
        // block.
        mVideoView.setOnInfoListener(object : IMediaPlayer.OnInfoListener {
            override fun onInfo(player: IMediaPlayer, i: Int, i1: Int): Boolean {
                if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.setOnInfoListener(null)
                    titleBar.visibility = View.INVISIBLE
                    if (watermark.isNullOrBlank().not()) {
                        Common.log.e(watermark)
                        save.visibility = View.GONE
                        mWatermark.visibility = View.VISIBLE
                        mWatermark.text = watermark
                        setWatermarkPadding(true)
                    } else {
                        save.visibility = View.VISIBLE
                    }
                } else if (i == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    Common.log.i("rotate", i1.toString())
                    // Here i1 carries the rotation in degrees, and only exactly 90 changes the
                    // render and restarts playback.
                    if (i1 == 90) {
                        // switch to the texture view render
                        mVideoView.setRender(2)
                        mVideoView.start()
                    }
                }
                // Returning false leaves the info event unconsumed.
                return false
            }
        })
        // start playback once the layout is idle
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            mVideoView.setVideoPath(videoPath)
            mVideoView.start()
            if (voice == 0) {
                // Muting goes through the player created by the start call just above.
                mVideoView.mediaPlayer.setVolume(0f, 0f)
            }
            false
        })
    }

    /**
     * Pushes the watermark down with top padding; the shown code calls it only with portrait set
     * to true. On a 1080 px wide screen the portrait offset is 1080 × 0.5625 = 607.5 px, minus 26
     * dp converted to pixels.
     */
    private fun setWatermarkPadding(portrait: Boolean) {
        if (watermark.isNullOrBlank()) return
        if (portrait) {
            // bottom edge of a 16:9 video area across the screen width
            val screenWidth = ScreenUtils.getScreenWidth(this@VideoPlayActivity) * 0.5625f
            mWatermark.setPadding(0, (screenWidth - dp2px(this@VideoPlayActivity, 26f)).toInt(), 0, 0)
        } else {
            // In landscape the offset is the screen height minus the status bar and another 4 dp.
            mWatermark.setPadding(0, (ScreenUtils.getScreenHeight(this@VideoPlayActivity)
                    - ScreenUtils.getStatusBarHeight(this@VideoPlayActivity) - dp2px(this@VideoPlayActivity, 4f)).toInt(), 0, 0)
        }
    }

    private fun showDownLoadDialog(path: String) {
        // The dialog is three quarters of the screen width by a quarter of its height, using
        // integer division, for example 1080 × 3 / 4 = 810 px.
        val dialog = CustomDialog(this, ScreenUtils.getScreenWidth(this) * 3 / 4, ScreenUtils.getScreenHeight(this) / 4,
                R.layout.picture_wind_base_dialog_xml, R.style.Theme_dialog)
        dialog.findViewById<TextView>(R.id.tv_title).text = getString(R.string.picture_prompt)
        dialog.findViewById<TextView>(R.id.tv_content).text = "是否保存视频至手机？"
        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        // Confirming starts download with the path passed in, which onClick takes from videoPath,
        // and then closes the dialog.
        dialog.findViewById<View>(R.id.btn_commit).setOnClickListener {
            download(path)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun download(urlPath: String) {
        // directoryPath is passed to createDir, and the result is created with mkdirs if it does
        // not yet exist.
        val path = PictureFileUtils.createDir(this, "", directoryPath)
        val dir = File(path)
        if (dir.exists().not()) {
            dir.mkdirs()
        }
        // The target name is the last segment of the URL or path plus ".mp4", as the download
        // saves it; if that name already exists nothing is copied or downloaded.
        val filePath = File(dir, "${File(urlPath).name}.mp4")
        // For a path ending in /videos/clip, the target is clip.mp4, and a path already ending in
        // .mp4 gains a second .mp4.
        if (filePath.exists()) {
            showToast(this, "文件已存在")
        } else {
            if (localFile != null) {
                CommonProgressDialog.show(this, 0)
                CommonProgressDialog.setLoadingText(this, "开始保存")
                // The copy runs on a new thread to keep file I/O off the main thread, and the
                // dialog and toast go back to it through runOnUiThread.
                Thread {
                    copyFileUsingFileChannels(localFile!!, filePath)
                    runOnUiThread {
                        CommonProgressDialog.loadingDismiss(this@VideoPlayActivity)
                        showToast(this@VideoPlayActivity, "视频保存成功至\n${filePath.path}")
                    }
                }.start()
                // Returning here keeps the network download below from also running after a local
                // copy.
                return
            }
            // Playback is paused while the file downloads and resumed in onSuccess or onError;
            // both dismiss the dialog.
            OkGo.get<File>(urlPath).execute(object : FileCallback(path, "${File(urlPath).name}.mp4") {
                override fun onStart(request: Request<File, out Request<*, *>>?) {
                    super.onStart(request)
                    CommonProgressDialog.show(this@VideoPlayActivity, 0)
                    CommonProgressDialog.setLoadingText(this@VideoPlayActivity, "开始保存")
                    mVideoView.pause()
                }

                override fun onSuccess(response: Response<File>) {
                    CommonProgressDialog.loadingDismiss(this@VideoPlayActivity)
                    val file = response.body()
                    showToast(this@VideoPlayActivity, "视频保存成功至\n${file.path}")
                    mVideoView.resume()
                }

                override fun onError(response: Response<File>) {
                    super.onError(response)
                    CommonProgressDialog.loadingDismiss(this@VideoPlayActivity)
                    showToast(this@VideoPlayActivity, "视频保存失败")
                    mVideoView.resume()
                }
            })
        }
    }

    /**
     * Views are matched by identity, and clicks on player fall through to the empty else branch.
     */
    override fun onClick(v: View) {
        when (v) {
            back -> finish()
            save -> rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : Observer<Boolean> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        // The value tells whether WRITE_EXTERNAL_STORAGE was granted, and only
                        // then is the save dialog shown for videoPath.
                        override fun onNext(aBoolean: Boolean) {
                            if (aBoolean) {
                                showDownLoadDialog(videoPath)
                            } else {
                                showToast(this@VideoPlayActivity, R.string.picture_jurisdiction)
                            }

                        }

                        override fun onError(e: Throwable) {

                        }

                    })
            else -> {
            }
        }
    }

    /**
     * Resumes playback paused in onPause or by the download's onStart.
     */
    override fun onResume() {
        super.onResume()
        mVideoView.resume()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onStop() {
        super.onStop()
        // The player is released whenever the activity stops, not only when it finishes.
        mVideoView.release(true)
    }
}
