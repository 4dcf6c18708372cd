/*
 * Keeps one shared Toast that callers fill with text, view and duration and then show. init must
 * run first. Until its posted block runs on the main looper, mToast stays null and each setter,
 * show and cancel does nothing.
 */
package com.rensatro.wd.library.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

object ToastUtil {
    private var mToast: Toast? = null
    internal var isCustomView = false

    @SuppressLint("ShowToast")
    internal fun init(context: Context) {
        Handler(Looper.getMainLooper()).post {
            // A toast marked as custom-view is replaced by a fresh text toast, and the flag is
            // cleared.
            if (null == mToast || isCustomView) {
                isCustomView = false
                mToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
            }
        }
    }

    internal fun setText(resId: Int) {
        mToast?.setText(resId)
    }

    internal fun setText(content: CharSequence) {
        mToast?.setText(content)
    }

    internal fun setView(contentView: View) {
        mToast?.let {
            it.view = contentView
        }
    }

    internal fun setDuration(duration: Int) {
        mToast?.duration = duration
    }

    internal fun show() {
        mToast?.show()
    }

    fun cancel() {
        mToast?.cancel()
    }
}
