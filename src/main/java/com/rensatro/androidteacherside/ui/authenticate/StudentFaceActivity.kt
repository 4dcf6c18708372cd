/*
 * Opens the face capture screen and passes its result string to a caller's lambda. The lambda goes
 * through a callback stored in the base class's shared static field, not through an activity
 * result.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.Activity
import android.content.Intent

import com.rensatro.wd.library.face.ui.CommonFaceActivity

class StudentFaceActivity : CommonFaceActivity() {

    override fun getFacing() = 0

    companion object {
        fun startActivityForResult(activity: Activity, body: (result: String) -> Unit) {
            // The callback lives in a static field shared by all face screens, so it is set before
            // launching, and each call replaces the previous one.
            CommonFaceActivity.mCallback = object : CommonFaceActivity.Companion.Callback {
                override fun onSuccess(url: String) {
                    body(url)
                }

                override fun onFailure() {

                }

            }
            activity.startActivity(Intent(activity, StudentFaceActivity::class.java).apply {
                putExtra("title", "")
                putExtra("top",   true)
            })
        }
    }
}
