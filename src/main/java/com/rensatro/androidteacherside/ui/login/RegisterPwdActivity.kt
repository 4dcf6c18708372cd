/*
 * Collects the name and password for one registration step, filling them into the RegisterPostBean
 * that arrives in the intent extra "data" and forwarding that same bean to RegisterInfoActivity.
 * initData runs initView before initEvent, so the validator and the bean exist before any click
 * listener can read them. The validator links both text fields to the next button, and a tap on
 * next goes on only when validate() passes.
 */
package com.rensatro.androidteacherside.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.RegisterPostBean
import com.rensatro.androidteacherside.ui.login.presenter.RegisterPresenter
import com.rensatro.androidteacherside.ui.login.view.RegisterView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.MD5Utils
import com.rensatro.wd.library.util.bindView

/**
 * 描述：注册设置密码与姓名页面
 */
class RegisterPwdActivity(override val contentLayout: Int = R.layout.activity_register_pwd) : MvpActivity<RegisterPresenter>(), RegisterView {

    private val name by bindView<EditText>(R.id.et_name)

    private val nameClear by bindView<View>(R.id.iv_name_clear)

    private val pwd by bindView<EditText>(R.id.et_pwd)

    private val pwdClear by bindView<View>(R.id.iv_pwd_clear)

    private val pwdSee by bindView<ImageView>(R.id.iv_see_pwd)

    private val next by bindView<View>(R.id.btn_next)


    override val isTitleBar = false

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        initEvent()
    }

    private lateinit var validator: EditTextValidator

    private fun initView() {
        validator = EditTextValidator(this, next)
        validator.add(EditTextValidator.ValidationModel(name, EditTextValidator.ValidationExecutor(2)))
        validator.add(EditTextValidator.ValidationModel(pwd, EditTextValidator.ValidationExecutor(6)))
        validator.execute()
        // The cast throws if the extra is missing or is not a RegisterPostBean, so this screen
        // must be opened through start(), which puts the bean under the same key.
        mRegisterPostBean = intent.getSerializableExtra("data") as RegisterPostBean
    }

    private fun initEvent() {
        pwdSee.setOnClickListener {
            // The cursor position is saved first because changing inputType can move it, and
            // setSelection below puts it back.
            val index = pwd.selectionStart
            // The view's selected state is the visibility flag: selected means the password is
            // shown as plain text.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                pwdSee.setImageResource(R.mipmap.login_eye_open)
            } else {
                pwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                pwdSee.setImageResource(R.mipmap.login_eye)
            }
            pwd.setSelection(index)
        }
        next.setOnClickListener {
            // When validation fails, nothing in this listener runs, so the bean keeps the values
            // it arrived with.
            if (validator.validate()) {
                mRegisterPostBean.name = name.text.toString()
                // Only the MD5 hash goes into the bean. LoginPresenter.login hashes with the same
                // call, so the server gets the password in the same form both times.
                mRegisterPostBean.password = MD5Utils.getInstance().MD5Encode(pwd.text.toString())
                RegisterInfoActivity.start(this, mRegisterPostBean)
            }
        }
    }

    /**
     * lateinit: reading this before initView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mRegisterPostBean : RegisterPostBean

    companion object {
        fun start(context: Context, bean: RegisterPostBean) {
            val intent = Intent(context, RegisterPwdActivity::class.java)
            // The bean is sent as a Serializable extra, since it is read back with
            // getSerializableExtra.
            intent.putExtra("data", bean)
            context.startActivity(intent)
        }
    }
}
