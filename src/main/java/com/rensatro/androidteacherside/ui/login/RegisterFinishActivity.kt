/*
 * Shows the last registration screen, which can be left only through its button, because back
 * presses are swallowed.
 */
package com.rensatro.androidteacherside.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView

class RegisterFinishActivity(override val contentLayout: Int =
                                     R.layout.activity_register_finish) : BaseActivity() {

    private val btn: View by bindView(R.id.btn)

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RegisterFinishActivity::class.java))
            // Finishes the caller so it is not left beneath this screen.
            activity.finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        btn.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        // Runs on every destruction, including the button's finish(), before the superclass
        // teardown.
        ActivityManager.finishOthersActivity(LoginActivity::class.java)
        super.onDestroy()
    }

    override fun onBackPressed() {}
}
