/*
 * Gathers small Android helpers: unit conversion, soft keyboard control, text-change callbacks,
 * file copying, a connectivity check and a cache lookup. Several come as a Context, View or
 * Activity extension plus a top-level form under its own JvmName, so Java callers see distinct
 * static names. The top-level forms delegate to, or repeat, the same work.
 */
@file:JvmName("UtilKt")

package com.rensatro.wd.library.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSON

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

/**
 * The reified type supplies the class token fastjson needs.
 */
private inline fun <reified T> jsonParseObject(json: String): T = JSON.parseObject(json, T::class.java)

private inline fun <reified T> jsonParseArray(json: String): List<T> = JSON.parseArray(json, T::class.java)


/**
 * applyDimension multiplies by density and toInt truncates, so 1dp at density 2.75 gives 2, not 3.
 */
fun Context.dp2px(dpVal: Float): Int {
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal,
            this.resources.displayMetrics).toInt()
}

/** Without a context the system metrics are used. */
@JvmName("dp2pxOf")
fun dp2px(context: Context?, dpVal: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, (context?.resources ?: Resources.getSystem()).displayMetrics).toInt()

@JvmName("sp2pxOf")
fun sp2px(context: Context?, spVal: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, (context?.resources ?: Resources.getSystem()).displayMetrics).toInt()

fun Context.sp2px(spVal: Float): Int {
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spVal, this.resources.displayMetrics).toInt()
}


/**
 * Plain division by density, so 300px at density 3.0 is 100dp.
 */
fun Context.px2dp(pxVal: Float): Float {
    val scale = this.resources.displayMetrics.density
    return pxVal / scale
}

/**
 * scaledDensity includes the user's font scale, so the same pixels give fewer sp when large text
 * is set.
 */
fun Context.px2sp(pxVal: Float): Float {
    return pxVal / this.resources.displayMetrics.scaledDensity
}

//弹出键盘
fun openSoftKeyboard(view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, 0)
}

//隐藏键盘
fun hideSoftKeyboard(activity: Activity) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.let {
                // Hides only while some view has focus, using the decor view's window token. The
                // safe cast makes a missing service a no-op.
                if (activity.currentFocus?.windowToken != null) {
                    it.hideSoftInputFromWindow(activity.window.peekDecorView()!!.windowToken, 0)
                }
            }
}

@JvmName("openSoftKeyboardExt")
fun View.openSoftKeyboard() = openSoftKeyboard(this)

@JvmName("hideSoftKeyboardExt")
fun Activity.hideSoftKeyboard() = hideSoftKeyboard(this)

/**
 * Unlike the Activity form, this hides through the view's own window token even when nothing has
 * focus.
 */
fun View.hideSoftKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
}

fun hideSoftKeyboard(mEditText: EditText) {

    (mEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(mEditText.windowToken, 0)

}

/**
 * Forwards only onTextChanged. Each call adds another watcher, so calling it twice runs both
 * bodies on every change.
 */
fun TextView.setOnTextChangedListener(body: (s: CharSequence, start: Int, before: Int, count: Int) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            body(s, start, before, count)
        }
    })
}

/**
 * FileOutputStream creates or truncates dest, then the whole source length is requested from
 * position 0. The finally block closes whichever channels were opened, and any IOException still
 * reaches the caller.
 */
@Throws(IOException::class)
fun copyFileUsingFileChannels(source: File, dest: File) {
    var inputChannel: FileChannel? = null
    var outputChannel: FileChannel? = null
    try {
        inputChannel = FileInputStream(source).channel
        outputChannel = FileOutputStream(dest).channel
        outputChannel!!.transferFrom(inputChannel, 0, inputChannel!!.size())
    } finally {
        inputChannel?.close()
        outputChannel?.close()
    }
}


/**
 * Returns false when there is no active network or it is not connected.
 */
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

@JvmName("isNetworkAvailableOf")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

/**
 * The local copy of a video: the path itself when it is a file, or what Common.download saved in
 * the download folder; null when there is none.
 */
fun getCacheFile(context: Context, path: String): File? =
        File(path).takeIf { it.isFile } ?: File(PathUtils.getCache("DOWNLOAD_PATH"), File(path).name).takeIf { it.isFile }
