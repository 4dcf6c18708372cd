/*
 * Shows the class's saveLiveRecord setting as a switch and saves each change through the
 * presenter. initData fetches the class info, and the switch is checked only when saveLiveRecord
 * equals "1", so null data leaves it off.
 */
package com.rensatro.androidteacherside.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ClassInfoBean
import com.rensatro.androidteacherside.ui.setting.presenter.SettingPresenter
import com.rensatro.androidteacherside.ui.setting.view.SettingView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

/**
 * === 设置 课堂回放 ===
 */
class SettingClassroomPlaybackActivity(override val contentLayout: Int = R.layout.activity_setting_classroom_playback) :
    MvpActivity<SettingPresenter>(), SettingView,
    View.OnClickListener {

    private val saveLiveRecord by bindView<Switch>(R.id.switch_classroom_playback_state)
    private var bean: ClassInfoBean? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingClassroomPlaybackActivity::class.java))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.classroom_playback_title)
        presenter.getClassInfo()
        saveLiveRecord.setOnClickListener(this)
    }

    override fun getClassInfoSuccess(data: ClassInfoBean?) {
        bean = data
        saveLiveRecord.isChecked = bean?.saveLiveRecord == "1"
    }

    override fun updateSaveLiveRecord(success: Boolean) {
        if (!success) {
            // The switch had already toggled when onClick ran, so inverting it after a failure
            // restores the value it held before the click.
            saveLiveRecord.isChecked = !saveLiveRecord.isChecked
            showToast("保存失败")
        } else {
            showToast("保存成功")
        }
    }

    override fun onClick(v: View) {
        // Unlike the stored "1" text, this sends the new position to the presenter as a Boolean.
        presenter.updateSaveLiveRecord(saveLiveRecord.isChecked)
    }
}
