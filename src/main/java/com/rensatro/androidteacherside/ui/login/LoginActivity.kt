/*
 * Runs the login screen. initData sets up a validator over the phone and password fields tied to
 * the login button, attaches the click handlers, and subscribes to LoginEvent on the shared rx
 * bus. Password login goes through the validator to the presenter. The face options hand the
 * captured face result to the presenter. The presenter reports back through the LoginView
 * callbacks at the bottom. Both a presenter success and a bus event end in loginSuccess. The bus
 * subscription lives in a CompositeDisposable that onDestroy releases.
 */
package com.rensatro.androidteacherside.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.event.LoginEvent
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.login.presenter.LoginPresenter
import com.rensatro.androidteacherside.ui.login.view.LoginView
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.ui.common.AgreementActivity
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.PhoneEditText

import io.reactivex.disposables.CompositeDisposable

class LoginActivity(override val contentLayout: Int = R.layout.activity_login) : MvpActivity<LoginPresenter>(), LoginView {

    companion object {
        /**
         * Finishes the calling activity after launching this one, so pressing back from login does
         * not return to the screen that sent the user here.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            activity.finish()
        }
    }

    override val isTitleBar: Boolean = false

    private lateinit var validator: EditTextValidator

    private val phone by bindView<PhoneEditText>(R.id.et_name)
    private val phoneClear by bindView<View>(R.id.iv_clear_phone)
    private val pwd by bindView<EditText>(R.id.tv_address_name)
    private val pwdClear by bindView<View>(R.id.iv_clear_pwd)
    private val pwdSee by bindView<ImageView>(R.id.iv_see_pwd)
    private val login by bindView<View>(R.id.btn_login)
    private val register by bindView<View>(R.id.tv_register)
    private val forget by bindView<View>(R.id.tv_forget)
    private val face by bindView<View>(R.id.tv_face_login)
    private val agreenment by bindView<TextView>(R.id.privacy_statement)

    /**
     * Holds the LoginEvent subscription so onDestroy can dispose it and the handler cannot fire on
     * a destroyed activity.
     */
    private val disposable = CompositeDisposable()

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        // Any LoginEvent posted on Common.rxBus while this activity is alive runs the same
        // loginSuccess path as a presenter-driven login.
        disposable.add(Common.rxBus.register(LoginEvent::class.java) {
            loginSuccess(it.user)
        })
    }

    private fun initView() {
        validator = EditTextValidator(this, login)
        validator.add(EditTextValidator.ValidationModel(phone, EditTextValidator.ValidationExecutor(13)))
        validator.add(EditTextValidator.ValidationModel(pwd, EditTextValidator.ValidationExecutor(6)))
        // Runs only after both fields have been added, so the validator covers phone and password
        // together.
        validator.execute()
        var string = SpannableString(resources.getString(R.string.privacy))
        // Colours the text from index 10 to the end. The string resource must be at least 10
        // characters long, or setSpan throws.
        string.setSpan(ForegroundColorSpan(Color.parseColor("#3EB1FF")),
                10,string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        agreenment.text = string

    }

    private fun initEvent() {
        pwdSee.setOnClickListener {
            // Changing inputType can move the cursor, so the position is saved here and restored
            // by setSelection once the type is switched.
            val index = pwd.selectionStart
            // The selected state is the toggle: selected means plain visible text with the
            // open-eye icon, unselected means masked text.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                pwdSee.setImageResource(R.mipmap.login_eye_open)
            } else {
                pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                pwdSee.setImageResource(R.mipmap.login_eye)
            }
            pwd.setSelection(index)
        }

        login.setOnClickListener {
            // The presenter is called only when validate passes; an invalid form does nothing
            // here.
            if (validator.validate()) {
                presenter.login(phone.getPhoneText(), pwd.text.toString())
            }
        }

        register.setOnClickListener {
            RegisterActivity.start(this)
        }

        forget.setOnClickListener {
            // The face capture result goes to checkFace; the failure message later comes back
            // through getUserIdByFaceFailed as a toast.
            CommonFaceActivity.startActivityForResult(this, R.string.face_verification,
                    true) {presenter.checkFace(it)}
        }
        face.setOnClickListener {
            CommonFaceActivity.startActivityForResult(this, R.string.face_hint,
                    false, false){presenter.loginByFace(it)}

        }

        agreenment.setOnClickListener {
            AgreementActivity.start(this)
        }
    }

    /**
     * A null user is ignored silently. A non-null user is stored in UserConfig before MainActivity
     * is opened.
     */
    override fun loginSuccess(user: UserBean?) {
        user?.let {
            UserConfig.login(user)
            MainActivity.start(this)
        }
    }

    override fun getUserIdByFaceSuccess(userId: String, faceUrl: String) {
        ForgetPwdActivity.start(this, userId, faceUrl)
    }

    override fun getUserIdByFaceFailed(message: String) {
        showToast(message)
    }

    override fun onDestroy() {
        // Disposes the bus subscription before the base class tears down the activity.
        disposable.dispose()
        super.onDestroy()
    }
}
