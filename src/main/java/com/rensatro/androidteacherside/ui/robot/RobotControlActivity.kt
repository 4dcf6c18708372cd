/*
 * Plays a video stream from the "url" extra in an IjkVideoView full screen, over a cover image
 * passed in through start. start stores the bitmap in a companion field and then launches with a
 * shared-element transition. initData reads that bitmap back, so the cover only appears when the
 * screen is opened through start. initData also subscribes to RobotEvent on the rx bus and closes
 * the screen when an event reports bind as false. That subscription is held in disposable and
 * released in onDestroy.
 */
package com.rensatro.androidteacherside.ui.robot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.StatusBarUtil
import com.privatro.ijkplayer.widget.IjkVideoView
import io.reactivex.disposables.CompositeDisposable

class RobotControlActivity(override val contentLayout: Int = R.layout.activity_robot_control)
    : BaseActivity() {

    override val isTitleBar = false

    private val failed: View by bindView(R.id.ll_failed_home)
    private val loading: View by bindView(R.id.ll_loading_home_act)
    private val mVideoView: IjkVideoView by bindView(R.id.PLVideoView)
    private val schoolName:TextView by bindView(R.id.tv_school_name)
    private val cover:ImageView by bindView(R.id.cover)
    private val close:View by bindView(R.id.close)

    /**
     * Read lazily from the extra that start puts under "url", so the intent is only consulted once
     * initData calls playVideo.
     */
    private val videoUrl by lazy { intent.getStringExtra("url") }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this)
        StatusBarUtil.immersive(this)
        /** 监听连接中断*/
        disposable.add(Common.rxBus.register(RobotEvent::class.java){
            // Only an event whose bind flag is false ends the screen; events with bind true are
            // ignored.
            if (!it.bind){
                finish()
            }
        })

        schoolName.text = UserConfig.getUserInfo()?.schoolName

        close.setOnClickListener {
            onBackPressed()
        }

        // Shows whatever bitmap start last stored in the companion field, which may be null.
        cover.setImageBitmap(bitmap)
        // 播放视频
        playVideo(videoUrl)
    }

    /** 加载视频*/
    private fun playVideo(url: String) {
        mVideoView.setVideoPath(url)
        mVideoView.start()
    }

    /** 重新加载*/
    private fun refreshVideo() {
        failed.visibility = View.GONE
        playVideo(videoUrl)
    }

    /** 停止播放*/
    private fun stopVideo() {
        mVideoView.stopPlayback()
    }

    /**
     * Puts the still cover back in front of the video before the normal back handling, so the exit
     * transition runs over the image.
     */
    override fun onBackPressed() {
        cover.setImageBitmap(bitmap)
        cover.visibility = View.VISIBLE
        super.onBackPressed()
    }

    private val disposable = CompositeDisposable()

    companion object{
        // Carries the cover from start to initData of the new screen, because the bitmap is not
        // put in the Intent.
        private var bitmap : Bitmap? = null

        fun start(context: Activity,view: View,url: String,bitmap: Bitmap?) {
            RobotControlActivity.bitmap = bitmap
            // Pairs the caller's view with the shared-element name taken from the app_name string
            // resource.
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context,view,context.getString(R.string.app_name))
            val intent = Intent()
            intent.putExtra("url",url)
            intent.setClass(context,RobotControlActivity::class.java)
            ActivityCompat.startActivity(context, intent, compat.toBundle())
        }
    }

    /**
     * Disposes the RobotEvent subscription first, then finishes destruction and stops playback.
     */
    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
        mVideoView.stopPlayback()
    }
}
