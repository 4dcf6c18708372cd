/*
 * Shows a dialog pinned to the bottom of the screen with WeChat, QQ and close buttons. A WeChat or
 * QQ tap asks the hosting StudentNewAddActivity's presenter for a share link for that platform.
 * Every tap, close included, then dismisses the dialog.
 */
package com.rensatro.androidteacherside.ui.authenticate.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.authenticate.StudentNewAddActivity
import com.rensatro.wd.library.util.bindView
import com.umeng.socialize.bean.SHARE_MEDIA

class StudentShareDialog : DialogFragment(), View.OnClickListener {
    private val wechat: View by bindView(R.id.viewWX)

    private val qq: View by bindView(R.id.viewQQ)

    private val close: View by bindView(R.id.share_close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the back key or a touch outside the dialog dismiss it.
        isCancelable = true

        setStyle(0, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sets up the window here, where the dialog already exists, so the sheet fills the full
        // width with no decor padding and slides in from the bottom.
        dialog?.window?.let { win ->
            win.attributes.windowAnimations = R.style.BottomDialogAnimation

            win.setGravity(Gravity.BOTTOM)

            win.decorView.setPadding(0, 0, 0, 0)

            win.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        return inflater.inflate(R.layout.dialog_student_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        wechat.setOnClickListener(this)

        qq.setOnClickListener(this)

        close.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Matches the clicked view against the bound views by identity, and close matches neither
        // branch.
        when (v) {
            // The cast requires the dialog's context to be StudentNewAddActivity, and any other
            // host throws ClassCastException.
            wechat -> {
                (context as StudentNewAddActivity).presenter.getShareLink(SHARE_MEDIA.WEIXIN)
            }

            qq -> {
                (context as StudentNewAddActivity).presenter.getShareLink(SHARE_MEDIA.QQ)
            }
        }

        dismiss()
    }

    companion object {
        fun show(manager: FragmentManager) {
            // Each call adds a new instance under the same fixed tag.
            StudentShareDialog().show(manager, "tag")
        }
    }
}
