/*
 * Plays one audio file whose path and title arrive as intent extras, showing elapsed time, total
 * time and a seek bar. initData wires the controls and delays creating the MediaPlayer until the
 * main thread's queue goes idle. When async preparation finishes, playAudio starts playback and a
 * runnable that refreshes the time labels and seek bar every 200 ms. The play/pause button toggles
 * the player, and the stop button resets it and prepares the same path again at position zero. The
 * single mediaPlayer field is shared by all these paths; onDestroy removes the refresh runnable,
 * then releases the player and sets the field to null.
 */
package com.rensatro.wd.library.ui.media

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.rensatro.wd.library.R
import com.rensatro.wd.library.util.bindView
import com.luck.picture.lib.tools.DateUtils

class AudioActivity(override val contentLayout: Int = R.layout.activity_audio_play) : MediaActivity(), View.OnClickListener {

    companion object {
        /**
         * Launches the screen with the extras that audioPath and audioName read back under the
         * same keys.
         */
        fun start(context: Context, path: String, name: String) {
            val intent = Intent(context, AudioActivity::class.java)
            intent.putExtra("audio_path",path)
            intent.putExtra("audio_name",name)
            context.startActivity(intent)
        }
    }

    private val titleView: TextView by bindView(R.id.tv_title)
    private val musicTime: TextView by bindView(R.id.tv_musicTime)
    private val musicSeekBar: SeekBar by bindView(R.id.musicSeekBar)
    private val musicTotal: TextView by bindView(R.id.tv_musicTotal)
    private val playPause: ImageView by bindView(R.id.tv_PlayPause)
    private val stop: TextView by bindView(R.id.tv_Stop)



    /**
     * Lazy, so the extra is read on first access, which is in initData for the name and the idle
     * handler for the path.
     */
    private val audioPath:String by lazy { intent.getStringExtra("audio_path") }

    private val audioName:String by lazy { intent.getStringExtra("audio_name") }


    override fun initData(savedInstanceState: Bundle?) {
        titleView.text = audioName
        musicTime.text = DateUtils.timeParse(0)
        musicTotal.text = DateUtils.timeParse(0)
        playPause.setOnClickListener(this)
        stop.setOnClickListener(this)
        musicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only user drags seek, so progress set by the refresh runnable does not feed
                    // back into seekTo. The max is the duration in milliseconds, so progress maps
                    // straight to a player position.
                    mediaPlayer?.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // Returning false removes the idle handler after one run, so the player is created only
        // once.
        Looper.myQueue().addIdleHandler {
            initPlayer(audioPath)
            false
        }
    }
    private var mediaPlayer: MediaPlayer?=null
    /**
     * 初始化播放器，path 为音频播放的路径
     */
    private fun initPlayer(path:String) {
        mediaPlayer= MediaPlayer()
        try {
            mediaPlayer?.apply {
                // playAudio runs when the asynchronous preparation started below completes.
                setOnPreparedListener {
                    playAudio()
                }
                setDataSource(path)
                prepareAsync()
                isLooping = true
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onClick(v: View) {
        when(v){
            playPause -> {
                playOrPause()
            }
            stop -> {
                playPause.setImageResource(R.mipmap.audio_play_start)
                stop(audioPath)
            }
        }
    }

    private fun playAudio(){
        mediaPlayer?.apply {
            // Seeds the seek bar from the freshly prepared player before the first refresh tick.
            musicSeekBar.progress = currentPosition
            musicSeekBar.max = duration
        }
        playOrPause()
        // The flag keeps the runnable from being posted twice, which would double the refresh
        // rate.
        if(!isPlayAudio){
            handler.post(runnable)
            isPlayAudio = true
        }
    }
    private var isPlayAudio = false

    /**
     * 对MediaPlayer播放进行暂停或播放
     */
    private fun playOrPause(){
        try {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.apply {
                    pause()
                    playPause.setImageResource(R.mipmap.audio_play_start)
                }
            } else {
                mediaPlayer?.apply {
                    start()
                    playPause.setImageResource(R.mipmap.audio_play_pause)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    var handler = Handler()
    var runnable: Runnable = object:Runnable{
        override fun run() {
            // Inside apply, this means the MediaPlayer, so the runnable is captured here to repost
            // itself.
            val self = this
            try {
                mediaPlayer?.apply {
                    musicTime.text = DateUtils.timeParse(currentPosition.toLong())
                    musicSeekBar.progress = currentPosition
                    musicSeekBar.max = duration
                    musicTotal.text = DateUtils.timeParse(duration.toLong())
                    // The repost sits inside apply, so ticking stops once mediaPlayer is null.
                    handler.postDelayed(self, 200)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private fun stop(path:String){
        mediaPlayer?.apply {
            try {
                stop()
                // reset returns the player to its idle state, which setDataSource needs before it
                // can be called again.
                reset()
                setDataSource(path)
                prepare()
                seekTo(0)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // Stops the refresh ticks before the delayed stop resets the player.
        handler.removeCallbacks(runnable)
        Handler().postDelayed({
            stop(audioPath)
        },30)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.apply {
            handler.removeCallbacks(runnable)
            release()
            mediaPlayer = null
        }
    }

}
