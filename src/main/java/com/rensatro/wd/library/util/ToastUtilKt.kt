/*
 * Shows one-off toasts from any thread by posting their creation to the main looper. Each call
 * makes a new Toast on the application context.
 */
@file:JvmName("ToastUtilKt")

package com.rensatro.wd.library.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

@JvmOverloads
fun Context.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(this.applicationContext, text, duration).show()
    }
}

@JvmOverloads
fun Context.showToast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(this.applicationContext, resId, duration).show()
    }
}

fun Context.cancelToast() {
    ToastUtil.cancel()
}

/**
 * Both overloads share one Java name. A null context shows nothing, and cancelToast cancels only
 * the ToastUtil toast, not these.
 */
@JvmName("showToastTo")
fun showToast(context: Context?, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    context?.showToast(text, duration)
}

@JvmName("showToastTo")
fun showToast(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    context?.showToast(resId, duration)
}
