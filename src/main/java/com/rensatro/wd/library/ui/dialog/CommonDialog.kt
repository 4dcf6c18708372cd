/*
 * A modal two-button confirmation dialog whose texts come from constructor arguments and whose
 * button taps go to one DialogInterface.OnClickListener. The companion show() overloads build it
 * from plain strings or a string resource, turn the tapped button into a Boolean and show it at
 * once. Neither back-press nor outside taps can cancel it, so the buttons are the only way it
 * closes.
 */
package com.rensatro.wd.library.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.rensatro.wd.library.R
import com.rensatro.wd.library.util.bindView

/**
 * 通用对话框
 */
class CommonDialog(
        context: Context,
        private val titleStr: CharSequence,
        private val messageStr: CharSequence,
        private val leftStr: CharSequence,
        private val rightStr: CharSequence,
        private val single: Boolean = false,
        private val listener: DialogInterface.OnClickListener
) : Dialog(context, R.style.CommonDialog), View.OnClickListener {

    private val titleTxt: TextView by bindView(R.id.title)
    private val contentTxt: TextView by bindView(R.id.content)
    private val cancelTxt: TextView by bindView(R.id.cancel)
    private val submitTxt: TextView by bindView(R.id.determine)

    init {
        // Blocks dismissal by back press; together with setCanceledOnTouchOutside(false) in
        // onCreate, this leaves the buttons as the only exit.
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog)
        setCanceledOnTouchOutside(false)
        // Runs after setContentView, since the views it touches belong to the layout set just
        // above.
        initView()
    }

    private fun initView() {
        submitTxt.setOnClickListener(this)
        cancelTxt.setOnClickListener(this)
        contentTxt.text = messageStr
        if (!TextUtils.isEmpty(titleStr)) {
            titleTxt.text = titleStr
            titleTxt.visibility = View.VISIBLE
        }
        // Empty button texts keep whatever label the layout defines.
        if (!TextUtils.isEmpty(leftStr)) {
            cancelTxt.text = leftStr
        }
        if (!TextUtils.isEmpty(rightStr)) {
            submitTxt.text = rightStr
        }
        // Single mode leaves only the confirm button visible.
        if (single) {
            cancelTxt.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        if (v == cancelTxt) {
            listener.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        } else if (v == submitTxt) {
            listener.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
        // Dismisses after any click, even from a view that is neither button.
        dismiss()
    }


    companion object {
        fun show(context: Context, title: String, contentStr: String, leftStr: String, rightStr: String,
                 single: Boolean = false, body: (Boolean) -> Unit): CommonDialog {
            val listener = object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Cancel maps to false and confirm to true; tapping the confirm button calls
                    // body(true).
                    body(which == DialogInterface.BUTTON_POSITIVE)
                }
            }
            val dialog = CommonDialog(context, title, contentStr, leftStr, rightStr, single, listener)
            dialog.show()
            return dialog
        }

        fun show(context: Context, content: String, single: Boolean = false, body: (Boolean) -> Unit): CommonDialog {
            // Passes an empty title and empty button labels, so the title stays in its layout
            // state and both buttons keep their layout text.
            return show(context, "", content, "", "", single, body)
        }

        fun show(context: Context, content: Int, single: Boolean = false, body: (Boolean) -> Unit): CommonDialog {
            val string = context.getString(content)
            return show(context, "", string, "", "", single, body)
        }
    }
}
