/*
 * Edits the user's display name and returns it to the caller. The current name arrives as the
 * NAME_KEY extra, and the title bar action sends the text to presenter.updateNickname.
 * updateNickNameSuccess then updates the cached user and finishes with RESULT_OK and the new name
 * under the same key.
 */
package com.rensatro.androidteacherside.ui.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.personal.presenter.PersonalPresenter
import com.rensatro.androidteacherside.ui.personal.view.PersonalView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.showToast

class PersonalNameActivity(override val contentLayout: Int = R.layout.activity_personal_name) :
    MvpActivity<PersonalPresenter>(), PersonalView {

    companion object {

        /**
         * PersonalActivity checks this value in onActivityResult to tell a name result from a
         * photo pick.
         */
        const val requestCode = 200
        const val NAME_KEY = "name"

        fun start(activity: Activity, name:String){
            val intent = Intent(activity, PersonalNameActivity::class.java)
            intent.putExtra(NAME_KEY, name)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val name by bindView<EditText>(R.id.name)

    override fun initData(savedInstanceState: Bundle?) {

        setTitle(R.string.personal_edit_name_title)

        setRightTextListener(R.string.personal_edit_name_action){
            presenter.updateNickname(name.text.toString())
        }

        name.setText(intent.getStringExtra(NAME_KEY))
        name.setSelection(name.length()) //将光标移至文字末尾

        // Whenever the text changes to empty or whitespace-only, the action is disabled and
        // hidden, so a blank name can't be submitted; typing text brings it back.
        name.setOnTextChangedListener { s, _, _, _ ->
            setRightTextEnabled(!s.isBlank())
            setRightTextHidden(s.isBlank())
        }

    }

    override fun updateNickNameSuccess(name: String) {
        val user = UserConfig.userInfo

        user?.let {
            it.userName = name
            UserConfig.saveUser(user)
        }

        showToast("修改成功")

        // The caller reads the name from this extra, so its label updates without rereading
        // UserConfig.
        val intent = Intent()
        intent.putExtra(NAME_KEY, name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
