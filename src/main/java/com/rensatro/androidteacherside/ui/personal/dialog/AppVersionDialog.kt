/*
 * Shows a centered dialog asking whether to upgrade the app. The static show packs the download
 * URL and version into the fragment's arguments and shows the dialog under the tag "dialog". Once
 * the view exists, both buttons send their clicks to this fragment, and the prompt text is filled
 * from the version argument. Either button first notifies the shared companion listener, if one is
 * set, and then closes the dialog; the download button also asks the hosting VersionActivity to
 * download. Dismissal clears the shared listener.
 */
package com.rensatro.androidteacherside.ui.personal.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.setting.VersionActivity
import com.rensatro.wd.library.util.bindView

class AppVersionDialog : DialogFragment(), View.OnClickListener {

    private val versionTip : TextView by bindView(R.id.dia_app_version_tip)
    private val cancel : View by bindView(R.id.versionchecklib_version_dialog_cancel)
    private val download : View by bindView(R.id.versionchecklib_version_dialog_commit)

    private interface OnClickListener {
        fun onClick(cancel : Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog's window is styled here, before the layout is inflated: it gets the bottom
        // animation style, is centered, loses its decor padding, and sizes its width to the
        // content.
        val window = dialog?.window
        window?.let {
            //设置动画
            it.attributes.windowAnimations = R.style.BottomDialogAnimation
            it.setGravity(Gravity.CENTER)
            it.decorView.setPadding(0, 0, 0, 0)
            it.attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return inflater.inflate(R.layout.dialog_app_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cancel.setOnClickListener(this)
        download.setOnClickListener(this)
        arguments?.let {
            val downloadUrl = it.getString("download_url","")
            val newVersion = it.getString("app_version","")
            // The version is stored with putSerializable, but it is a String, so getString reads
            // it back; a missing value gives an empty version. For example, "2.1.0" yields a
            // prompt containing "v2.1.0".
            versionTip.text = "微豆v" + it.getString("app_version","") + "，是否要立即升级到最新版本？"
        }
    }

    override fun onClick(v: View) {
        // The download path casts the context to VersionActivity, so this dialog must be shown
        // from that activity.
        if (v == download) {
            listener?.onClick(false)
            (context as VersionActivity).downloadApp()
        } else if (v == cancel) {
            listener?.onClick(true)
        }
        // The dialog closes after either button, and onDismiss then clears the listener.
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener = null
    }

    companion object {

        /**
         * The listener is held in the companion, so every instance of this dialog shares it.
         */
        private var listener : OnClickListener? = null

        fun show(activity: AppCompatActivity, download_url : String, app_version : String) {
            val bundle = Bundle()
            bundle.putString("download_url",download_url)
            bundle.putSerializable("app_version",app_version)
            val appDialog = AppVersionDialog()
            appDialog.arguments = bundle
            activity.supportFragmentManager?.let {
                appDialog.show(it,"dialog")
            }
        }
    }
}
