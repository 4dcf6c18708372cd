/*
 * Shows circle content text in a full-width dialog anchored to the bottom of the screen, or an
 * empty-state view when the text is blank. show() creates the dialog and hands it, with the
 * activity and id, to the presenter's getCircleContent. getCircleContentSuccess receives that
 * activity and dialog along with the content, stores the content in the dialog's arguments and
 * only then shows the dialog, so the text is in place before onViewCreated reads it.
 */
package com.rensatro.androidteacherside.ui.circle.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.ui.mvp.MvpDialogFragment
import kotlin.text.isBlank

class CircleLibraryContentDialog : MvpDialogFragment<CirclePresenter>(), CircleView {
    override val contentLayout: Int = R.layout.dialog_circle_library_content

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onStart() {
        dialog?.window?.run {
            attributes.windowAnimations = R.style.CommonDialog
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument becomes an empty string, which takes the empty-state branch.
        val date = arguments?.getString("date") ?: ""
        when {
            date.isBlank() -> {
                view.findViewById<TextView>(R.id.content)?.visibility = View.GONE
                view.findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
            }
            else -> {
                view.findViewById<TextView>(R.id.content)?.run {
                    text = date
                    // Lets text longer than the view scroll inside it.
                    movementMethod = ScrollingMovementMethod.getInstance()
                }
            }
        }
        view.findViewById<View>(R.id.close)?.setOnClickListener { dismiss() }
    }

    companion object {
        fun show(activity: AppCompatActivity, id: Int) {
            CircleLibraryContentDialog().run {
                // Called by hand because the new fragment has not been added, so none of its
                // lifecycle callbacks have run before presenter is used.
                initPresenter()
                presenter.getCircleContent(activity, this, id)
            }
        }
    }

    override fun getCircleContentSuccess(activity: AppCompatActivity, dialog: CircleLibraryContentDialog, content: String) {
        dialog.arguments = Bundle().apply {
            // Stored under "date", the key onViewCreated reads back with getString.
            putSerializable("date", content)
        }
        activity.supportFragmentManager?.run {
            dialog.show(this, "dialog")
        }
    }
}
