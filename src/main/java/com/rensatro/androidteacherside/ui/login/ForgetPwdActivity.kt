/*
 * Screen where the user types and confirms a new password. start() passes a user id and face url
 * as extras, and initData reads them before wiring listeners. Watchers on both fields enable the
 * next button only when the two entries match. Pressing next passes userId, faceUrl and the
 * password to the presenter. The failure and success callbacks each show a toast and close the
 * screen.
 */
package com.rensatro.androidteacherside.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.login.presenter.ForgetPwdPresenter
import com.rensatro.androidteacherside.ui.login.view.ForgetPwdView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.ClearTextWatcher

/**
 * 忘记密码-输入新密码
 */
class ForgetPwdActivity(override val contentLayout: Int = R.layout.activity_forget_pwd) : MvpActivity<ForgetPwdPresenter>(),  ForgetPwdView {

    override val isTitleBar = false

    /**
     * Only this first field has the show/hide toggle; the confirm field keeps its layout input
     * type.
     */
    private val pwd by bindView<EditText>(R.id.et_pwd_new)
    private val pwdClear by bindView<View>(R.id.iv_pwd_new_clear)
    private val pwdSee by bindView<ImageView>(R.id.iv_see_pwd)
    private val pwdConfirm by bindView<EditText>(R.id.et_pwd_confirm)
    private val pwdConfirmClear by bindView<View>(R.id.iv_pwd_confirm_clear)
    private val next by bindView<View>(R.id.btn_input_pwd_next)

    private var faceUrl=""
    private var userId=""

    override fun initData(savedInstanceState: Bundle?) {
        // Keys must match those written in start(): "url" for the face url and "user_id" for the
        // id.
        faceUrl= intent.getStringExtra("url")
        userId= intent.getStringExtra("user_id")
        initView()
        initEvent()
    }

    private fun initEvent() {
        pwd.addTextChangedListener(PwdTextChangedListener(pwdClear,pwd))
        pwdConfirm.addTextChangedListener(PwdTextChangedListener(pwdConfirmClear,pwdConfirm))
        pwdSee.setOnClickListener {
            val index = pwd.selectionStart
            it.isSelected = !it.isSelected
            if (it.isSelected) { //显示密码
                pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                pwdSee.setImageResource(R.mipmap.login_eye_open)
            } else { // 隐藏密码
                pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                pwdSee.setImageResource(R.mipmap.login_eye)
            }
            pwd.setSelection(index)
        }
        next.setOnClickListener {
            // Only the first field's text is sent; the button can only be enabled when it equals
            // the confirmation.
            presenter.modifyPwd(userId,faceUrl,pwd.text.toString())
        }
    }

    private fun initView() {
    }

    /**
     * An inner class so it can read both fields and the button. Each field gets its own instance,
     * but every instance checks both fields, so editing either one updates the button.
     */
    private inner class PwdTextChangedListener(view: View, editText: EditText) : ClearTextWatcher(view, editText) {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            // Examples: "abcdef" twice enables the button; "abcde" twice fails the length rule;
            // "abcdef" against "abcdeg" has equal lengths but different text, so it stays
            // disabled.
            next.isEnabled = pwd.length()>=6 && pwdConfirm.length()>=6 && pwd.length()==pwdConfirm.length() && pwd.text.toString()==pwdConfirm.text.toString()
        }
    }

    /**
     * 识别人脸失败
     */
    override fun getUserIdByFaceFailed(message: String) {
        // After a face-recognition failure this screen is closed, not left for another try.
        showToast(message)
        finish()
    }
    override fun getUserIdByFaceSuccess(userId: String) {
    }

    companion object {
        /**
         * The extras written here are the ones initData reads, so the two must stay in step.
         */
        fun start(activity: Activity, userId: String, faceurl: String) {
            val intent = Intent(activity, ForgetPwdActivity::class.java)
            intent.putExtra("user_id", userId)
            intent.putExtra("url", faceurl)
            activity.startActivity(intent)
        }
    }

    /**
     * 修改密码成功
     */
    override fun modifySuccess() {
        // Closes the screen once the presenter reports the new password was saved.
        showToast("密码修改成功")
        finish()
    }
}
