/*
 * Shows the class circle's audit state as a switch and saves each change through the presenter.
 * initData asks for the class info, and getClassInfoSuccess checks the switch only when auditState
 * equals "1", so a null result leaves it off.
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
 * === 设置 设置圈子 ===
 */
class SettingCircleActivity(override val contentLayout: Int = R.layout.activity_setting_circle) :
    MvpActivity<SettingPresenter>(), SettingView,
    View.OnClickListener {

    private val auditCircle by bindView<Switch>(R.id.switch_audit_circle_state)
    private var bean: ClassInfoBean? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingCircleActivity::class.java))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.setting_circle_title)
        presenter.getClassInfo()
        auditCircle.setOnClickListener(this)
    }

    override fun getClassInfoSuccess(data: ClassInfoBean?) {
        bean = data
        auditCircle.isChecked = bean?.auditState == "1"
    }

    override fun saveAuditCircleState(success: Boolean) {
        if (!success) {
            // The click has already flipped the switch by the time onClick sends it, so a failed
            // save flips it back to the stored state.
            auditCircle.isChecked = !auditCircle.isChecked
            showToast("保存失败")
        } else {
            showToast("保存成功")
        }
    }

    override fun onClick(v: View) {
        // Sends the new position as 1 for on and 0 for off.
        presenter.saveAuditCircleState(if (auditCircle.isChecked) 1 else 0)
    }
}
