/*
 * Shows a full-width dialog anchored to the bottom of the screen that offers only a close button.
 * show() creates a new instance each time and adds it under a fixed tag. The window is styled in
 * onCreateView before the layout is inflated, and onViewCreated wires the close view to onClick,
 * which dismisses the dialog.
 */
package com.rensatro.androidteacherside.ui.robot.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.util.bindView

class RobotControlDialog : DialogFragment(), View.OnClickListener {

    companion object {
        fun show(manager: FragmentManager) {
            val robotControlDialog = RobotControlDialog()
            robotControlDialog.show(manager, "tag")
        }
    }

    private val close by bindView<View>(R.id.close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs after the dialog has been created, so the window exists and its animation,
        // gravity and width apply when it appears.
        dialog?.window?.run {
            run {
                attributes.windowAnimations = R.style.BottomDialogAnimation
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0, 0, 0, 0)
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        return inflater.inflate(R.layout.dialog_roboot_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        close.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The click is compared by reference against the bound view, since close is the only view
        // wired to this listener.
        if (v == close) {
            dismiss()
        }
    }

}
