package com.rensatro.wd.library.util

import android.app.Activity
import android.app.Dialog
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rensatro.wd.library.config.Constants

/**
 * Views looked up on first use (after the content view is set); a missing id throws.
 */
fun <V : View> Activity.bindView(@IdRes id: Int): Lazy<V> = lazy { required<V>(id, findViewById(id)) }

/** In a fragment the lookup runs in its view, for a DialogFragment without one in its dialog. */
fun <V : View> Fragment.bindView(@IdRes id: Int): Lazy<V> =
        lazy { required<V>(id, view?.findViewById(id) ?: (this as? DialogFragment)?.dialog?.findViewById(id)) }

fun <V : View> Dialog.bindView(@IdRes id: Int): Lazy<V> = lazy { required<V>(id, findViewById(id)) }

fun <V : View> View.bindView(@IdRes id: Int): Lazy<V> = lazy { required<V>(id, findViewById(id)) }

@JvmName("bindViewIn")
fun <V : View> bindView(activity: Activity, @IdRes id: Int): Lazy<V> = activity.bindView(id)

@JvmName("bindViewIn")
fun <V : View> bindView(fragment: Fragment, @IdRes id: Int): Lazy<V> = fragment.bindView(id)

/** A view inside the given parent. */
fun <V : View> bindView(@IdRes id: Int, parent: View): Lazy<V> = parent.bindView(id)

private fun <V : View> required(id: Int, view: View?): V {
    @Suppress("UNCHECKED_CAST")
    return view as? V ?: throw IllegalStateException("View ID $id not found")
}

/**
 * Loads a picture (URL, file path, Uri, resource id...) with Glide; compress asks the image host
 * for its 200x200 thumbnail, placeholder also shows on error, cropCircle crops it round.
 */
fun ImageView.load(url: Any?, compress: Boolean = false, @DrawableRes placeholder: Int = 0, cropCircle: Boolean = false) {
    val model = if (compress && url is String && url.startsWith("http")) url + Constants.QINIU_COMPRESS_AVATAR_PICTURE else url
    var options = RequestOptions().placeholder(placeholder).error(placeholder)
    if (cropCircle) options = options.circleCrop()
    Glide.with(context).load(model).apply(options).into(this)
}

/** True when the text is empty or only white space. */
fun TextView.isBlank(): Boolean = text.isNullOrBlank()

@JvmName("isBlankText")
fun isBlank(view: TextView): Boolean = view.isBlank()
