/*
 * Asks the user to confirm or cancel and reports the choice through a callback. show() stores the
 * callback in the companion and displays a full-width dialog at the bottom of the screen. onClick
 * maps the determine view to false and the cancel view to true, while close reports nothing, and
 * every tap dismisses the dialog.
 */
package com.rensatro.androidteacherside.ui.robot.dialog

import android.content.DialogInterface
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

class VideoCollectionDialog : DialogFragment(), View.OnClickListener {

    companion object {

        /**
         * One callback is shared by all instances. Each show() overwrites it, so only the callback
         * of the most recently shown dialog is reached.
         */
        private var listener: OnClickListener? = null

        /**
         * body receives true when cancel is tapped and false when determine is tapped.
         */
        fun show(manager: FragmentManager, body: (cancel: Boolean) -> Unit) {
            this.listener = object : OnClickListener {
                override fun onClick(cancel: Boolean) {
                    body.invoke(cancel)
                }
            }
            val dialog = VideoCollectionDialog()
            dialog.show(manager, "tag")
        }

    }

    internal interface OnClickListener {
        fun onClick(cancel: Boolean)
    }

    private val determine by bindView<View>(R.id.determine)
    private val cancel by bindView<View>(R.id.cancel)
    private val close by bindView<View>(R.id.close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window settings are applied before inflating, so the animation, gravity and full width
        // take effect when the dialog appears.
        dialog?.window?.run {
            run {
                attributes.windowAnimations = R.style.BottomDialogAnimation
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0, 0, 0, 0)
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        return inflater.inflate(R.layout.dialog_video_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        determine.setOnClickListener(this)
        cancel.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == determine) {
            // The callback runs before dismiss(), since dismissal leads to onDismiss, which clears
            // listener.
            listener?.onClick(false)
        } else if (v == cancel) {
            listener?.onClick(true)
        }
        dismiss()
    }

    /**
     * The listener is cleared on dismissal other than a configuration change, so each show() must supply a new callback.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (activity?.isChangingConfigurations != true) listener = null
    }
}
