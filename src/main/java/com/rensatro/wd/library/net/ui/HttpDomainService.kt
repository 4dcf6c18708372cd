/*
 * Keeps a floating launcher-icon button on screen that opens HttpDomainActivity. onCreate builds
 * the FloatLayout, attaches its listeners and asks FloatActionController to show it at (0, 0)
 * after five seconds. A tap opens the picker at most once per second, and a long press removes the
 * button. onDestroy cancels any pending start and removes the window. The service returns no
 * binder, so it can only be started, not bound.
 */
package com.rensatro.wd.library.net.ui

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder

import com.rensatro.wd.library.R
import com.rensatro.wd.library.widget.floatwindow.FloatActionController
import com.rensatro.wd.library.widget.floatwindow.view.FloatLayout

class HttpDomainService : Service() {

    private lateinit var floatLayout: FloatLayout

    private val handler = Handler()

    override fun onCreate() {
        super.onCreate()
        this.floatLayout = FloatLayout(this)
        floatLayout.setBackgroundResource(R.mipmap.ic_launcher)
        floatLayout.setOnClickListener {
            showDialog()
        }
        floatLayout.setOnLongClickListener {
            FloatActionController.stopFloatWindow(floatLayout)
            true
        }
        try {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    FloatActionController.startFloatWindow(this@HttpDomainService, floatLayout, 0, 0)
                }
            }, 5 * 1000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts at 0, so the first tap always passes the one-second check.
     */
    private var lastTime = 0L
    private fun showDialog() {
        val curTime = System.currentTimeMillis()
        // lastTime changes only when the activity is launched. Taps at 0 ms and 800 ms open it
        // once, and a tap at 1500 ms opens it again.
        if (curTime - lastTime > 1000) {
            startActivity(Intent(this, HttpDomainActivity::class.java).apply {
                // A Service has no task of its own, so starting an activity from it requires
                // FLAG_ACTIVITY_NEW_TASK.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
            lastTime = curTime
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the handler stops the delayed start from adding the float window after the
        // service is gone.
        handler.removeCallbacksAndMessages(null)
        FloatActionController.stopFloatWindow(floatLayout)
    }
}
