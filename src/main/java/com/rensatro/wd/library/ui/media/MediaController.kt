/*
 * Video control strip for the IMediaController interface. It holds a play/pause button, a position
 * text, a seek bar and a load spinner, all fed from the MediaPlayerControl given in
 * setMediaPlayer. show makes the strip and the title bar visible, starts a progress loop that
 * refreshes every 500 ms, and schedules hide. hide stops the loop. Dragging the seek bar pauses
 * both timers until the drag ends.
 */
package com.rensatro.wd.library.ui.media

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.privatro.ijkplayer.media.IMediaController
import com.luck.picture.lib.tools.DateUtils

/**
 * Play/pause, position and seek bar for a video view; shown on a tap for a few seconds together
 * with the title bar, and a spinner while the video loads.
 */
class MediaController(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), IMediaController {

    private val handler = Handler(Looper.getMainLooper())
    private val playPause = ImageView(context)
    private val time = TextView(context)
    private val seekBar = SeekBar(context)
    private val loading = ProgressBar(context)
    private var player: android.widget.MediaController.MediaPlayerControl? = null
    private var titleBar: View? = null
    private val hideRunnable = Runnable { hide() }
    /**
     * Reposts itself only while the strip is visible. hide removes it, so the loop stops there.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
            if (isShowing()) handler.postDelayed(this, 500)
        }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(playPause)
        addView(time)
        // A weight of 1 with zero width makes the seek bar take all the room the button and the
        // text leave.
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(loading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        loading.visibility = View.GONE
        playPause.setOnClickListener {
            // Toggles playback, then show() restarts the three-second hide timer.
            player?.run { if (isPlaying) pause() else start() }
            show()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Seeks only for changes the user makes. updateProgress also sets progress every
                // 500 ms, and without this check each of those updates would seek the player.
                if (fromUser) player?.seekTo(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                // Stops the hide timer and the progress loop during a drag, so the thumb is not
                // pulled back to the playing position and the strip does not vanish mid-drag.
                handler.removeCallbacks(hideRunnable)
                handler.removeCallbacks(progressRunnable)
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                show()
            }
        })
    }

    /**
     * The title bar shows and hides with the controls.
     */
    fun setTitleBar(view: View) {
        titleBar = view
    }

    private fun updateProgress() {
        // Does nothing until a player has been set.
        val p = player ?: return
        // Max and progress are both in the player's milliseconds. For example, 30000 of 120000
        // puts the thumb at a quarter.
        seekBar.max = p.duration
        seekBar.progress = p.currentPosition
        time.text = "${DateUtils.timeParse(p.currentPosition.toLong())}/${DateUtils.timeParse(p.duration.toLong())}"
        playPause.setImageResource(if (p.isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    override fun hide() {
        // INVISIBLE keeps the space the views take, so the layout around them does not shift.
        visibility = View.INVISIBLE
        titleBar?.visibility = View.INVISIBLE
        handler.removeCallbacks(progressRunnable)
    }

    override fun isShowing() = visibility == View.VISIBLE

    override fun setAnchorView(view: View?) {}

    override fun setMediaPlayer(player: android.widget.MediaController.MediaPlayerControl?) {
        this.player = player
    }

    override fun show() = show(3000)

    /**
     * Shows the controls; they hide again after timeout ms (0 keeps them).
     */
    override fun show(timeout: Int) {
        visibility = View.VISIBLE
        titleBar?.visibility = View.VISIBLE
        // Removed before it is posted again, so repeated show calls never run two progress loops
        // at once.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
        handler.removeCallbacks(hideRunnable)
        // For example, show(3000) hides the strip 3 s after the last show. Each call cancels the
        // earlier timer first.
        if (timeout > 0) handler.postDelayed(hideRunnable, timeout.toLong())
    }

    override fun showOnce(view: View?) = show()

    override fun showLoad() {
        loading.visibility = View.VISIBLE
    }

    override fun hideLoad() {
        loading.visibility = View.GONE
        // Refreshes at once after loading, since the duration may only be known then.
        updateProgress()
    }
}
