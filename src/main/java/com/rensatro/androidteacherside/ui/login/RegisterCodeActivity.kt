/*
 * Runs the verification-code step of registration for the phone number passed in the launching
 * intent. On start it wires the buttons and fires the send button once, so a code is requested at
 * once. The presenter's success callback disables the button and runs a one-second countdown that
 * grows with each send. A code that passes validation is checked by the presenter, and a
 * successful check opens the password step.
 */
package com.rensatro.androidteacherside.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CheckPhoneBean
import com.rensatro.androidteacherside.model.RegisterPostBean
import com.rensatro.androidteacherside.ui.login.presenter.RegisterPresenter
import com.rensatro.androidteacherside.ui.login.view.RegisterView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.PhoneCodeView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.MessageFormat
import java.util.concurrent.TimeUnit

class RegisterCodeActivity(override val contentLayout: Int =
                                   R.layout.activity_register_code) : MvpActivity<RegisterPresenter>(), RegisterView {

    companion object {
        /**
         * Stores the phone under the "phone" extra, which the lazy phone property reads back.
         */
        fun start(context: Context, phone: String) {
            val intent = Intent(context, RegisterCodeActivity::class.java)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }
    override val isTitleBar = false

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        // Must follow initEvent, or the click would reach no listener and no code would be
        // requested on opening.
        mBtnSendCode.performClick()
    }

    private fun initView() {
        validator = EditTextValidator(this, mBtnNext)
        validator.add(EditTextValidator.ValidationModel(code.edit))
        validator.execute()
    }

    private fun initEvent() {

        mBtnSendCode.setOnClickListener {
            // Each successful send doubles codeTimes (30 → 60 → 120 → 240 → 480), so every resend
            // waits twice as long. Sending is refused once it reaches 480.
            if (codeTimes >= 480) {
                showToast("验证码每天限制发送4次")
                mBtnSendCode.isEnabled = false
            } else {
                mSentMsg = false
                presenter.sendVerifyCode(phone)
            }
        }
        mBtnNext.setOnClickListener { onClickNext() }

    }

    /**
     * 点击下一步事件
     *
     *
     * 校验通过后请求服务器校验验证码
     */
    private fun onClickNext() {
        if (validator.validate()) {
            val verifyCode = code.phoneCode
            presenter.checkVerifyCode(phone, verifyCode)
        }
    }

    override fun sendVerifyCodeSuccess() {
        showToast("验证码已发送")
        code.showSoftInput()
        mSentMsg = true
        mBtnSendCode.isEnabled = false
        // Doubled before the timer starts, so the first countdown is 60 seconds, not the initial
        // 30.
        codeTimes *= 2

        // Emits 1 through codeTimes, the first at once and then one per second; with codeTimes 60
        // the label reads 59 down to 0, then onComplete re-enables the button.
        Observable.intervalRange(1, codeTimes, 0, 1,
                TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
            override fun onSubscribe(d: Disposable) {
                // Kept so onDestroy can stop the countdown; the button stays disabled while it
                // runs, so only one timer is live at a time.
                mSendMsgTimer = d
            }

            override fun onNext(aLong: Long) {
                mBtnSendCode.text = MessageFormat.format("重新发送（{0}）s",
                        codeTimes - aLong)
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
                mBtnSendCode.setText(R.string.register_code_btn)
                mBtnSendCode.isEnabled = true
            }
        })
    }

    /**
     * The returned bean is ignored; only the phone number is carried to the next step.
     */
    override fun checkVerifyCodeSuccess(bean: CheckPhoneBean?) {
        val registerPostBean = RegisterPostBean()
        registerPostBean.phone = phone
        RegisterPwdActivity.start(this, registerPostBean)
    }

    private val code: PhoneCodeView by bindView(R.id.et_pwd)
    private val codeClear: View by bindView(R.id.iv_pwd_clear)
    private val mBtnSendCode: TextView by bindView(R.id.btn_send_code)
    private val mBtnNext: TextView by bindView(R.id.btn_next)
    private lateinit var validator: EditTextValidator
    private var mSentMsg: Boolean = false
    private var mSendMsgTimer: Disposable? = null
    private var codeTimes: Long = 30
    private val phone by lazy { intent.getStringExtra("phone") }


    override fun onDestroy() {
        // Stops the timer before teardown so no later tick updates a view of a destroyed activity.
        mSendMsgTimer?.dispose()
        super.onDestroy()
    }
}
