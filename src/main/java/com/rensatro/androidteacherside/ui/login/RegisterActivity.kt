/*
 * Runs the first step of registration, which only collects a phone number. initData sets up a
 * validator over the phone field tied to the next button. A tap on next moves on only when
 * validation passes. It then passes the number from getPhoneText to RegisterCodeActivity.
 */
package com.rensatro.androidteacherside.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.login.presenter.RegisterPresenter
import com.rensatro.androidteacherside.ui.login.view.RegisterView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.PhoneEditText

class RegisterActivity(override val contentLayout: Int = R.layout.activity_register) : MvpActivity<RegisterPresenter>(), RegisterView {

    companion object {
        /**
         * Unlike LoginActivity.start, this does not finish the caller, so back returns to the
         * login screen.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    override val isTitleBar: Boolean = false

    private lateinit var validator: EditTextValidator

    private val phone by bindView<PhoneEditText>(R.id.et_name)
    private val phoneClear by bindView<View>(R.id.iv_name_clear)
    private val mBtnNext by bindView<TextView>(R.id.btn_next)

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        initEvent()
    }

    private fun initView() {
        validator = EditTextValidator(this, mBtnNext)
        validator.add(EditTextValidator.ValidationModel(phone, EditTextValidator.ValidationExecutor(13)))
        validator.execute()
    }

    private fun initEvent() {
        mBtnNext.setOnClickListener {
            onClickNext()
        }
    }

    /**
     * When validate fails, nothing is launched and the user stays on this screen.
     */
    private fun onClickNext() {
        if (validator.validate()) {
            RegisterCodeActivity.start(this, phone.getPhoneText())
        }
    }


}
