/*
 * Shows a settings screen that displays the current cache size and sends each tapped row either to
 * another screen or to a confirmation dialog. initData sets the title, fills in the cache size and
 * then registers this activity as the one click listener for every row. onClick tells the rows
 * apart by reference identity. Clearing the cache runs on a background thread and updates the size
 * label back on the UI thread. Logout goes through the presenter, and UserConfig.logout runs only
 * when the logoutSuccess callback arrives.
 */
package com.rensatro.androidteacherside.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ClassInfoBean
import com.rensatro.androidteacherside.ui.setting.presenter.SettingPresenter
import com.rensatro.androidteacherside.ui.setting.view.SettingView
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.DataCleanManager
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

/**
 * Because the constructor parameter has a default value, Kotlin also generates a no-argument
 * constructor, which Android needs in order to create the activity.
 */
class SettingActivity(override val contentLayout: Int = R.layout.activity_settings) : MvpActivity<SettingPresenter>(), SettingView, View.OnClickListener {


    private val attendanceTime by bindView<TextView>(R.id.tv_attendance_time)
    private val auditCircle by bindView<View>(R.id.switch_audit_circle_state)
    private val classroomPlayback by bindView<TextView>(R.id.tv_classroom_playback)
    private val clearCache by bindView<LinearLayout>(R.id.ll_clear_cache)
    /**
     * Set once at start-up and again after each successful cache clear.
     */
    internal val cacheSize by bindView<TextView>(R.id.tv_cache_size)
    private val checkVersion by bindView<View>(R.id.tv_check_version)
    private val logout by bindView<View>(R.id.tv_logout)

    private var bean: ClassInfoBean? = null

    companion object {
        /**
         * Starts the screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.setting_title)
        setCacheSize()
        initEvent()
    }

    /**
     * If the size lookup throws, the error is only printed, and the label keeps whatever text the
     * layout gave it.
     */
    private fun setCacheSize() {
        try {
            cacheSize.text = DataCleanManager.getTotalCacheSize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initEvent() {
        attendanceTime.setOnClickListener(this)
        auditCircle.setOnClickListener(this)
        classroomPlayback.setOnClickListener(this)
        clearCache.setOnClickListener(this)
        checkVersion.setOnClickListener(this)
        logout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Rows are matched with ===, so only the exact bound view instances count. A view that
        // matches none of the branches does nothing.
        when {
            v === attendanceTime -> SettingAttendanceActivity.start(this, bean)
            v === auditCircle -> SettingCircleActivity.start(this)
            v === classroomPlayback -> SettingClassroomPlaybackActivity.start(this)
            // The dialog callback receives a Boolean, and only true goes on to clear the cache.
            v === clearCache -> CommonDialog.show(this, R.string.setting_cache_dialog_title) {
                if (it) {
                    // Clear the cache off the main thread, then refresh the size on the UI thread
                    Thread(Runnable {
                        // If clearAllCache throws, the size is not refreshed and no toast is
                        // shown.
                        try {
                            DataCleanManager.clearAllCache(this)
                            runOnUiThread {
                                cacheSize.text = DataCleanManager.getTotalCacheSize(this)
                                showToast(R.string.setting_cache_toast)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }).start()
                }
            }
            v === checkVersion -> VersionActivity.start(this)
            // Confirming the dialog only sends the request. Local logout waits for the presenter
            // to call back.
            v === logout -> CommonDialog.show(this, R.string.setting_logout_dialog_title) {
                if (it) {
                    presenter.logout()
                }
            }
        }
    }

    /**
     * This activity calls UserConfig.logout nowhere else, so the local logout depends entirely on
     * this callback being invoked.
     */
    override fun logoutSuccess() {
        UserConfig.logout()
    }
}
