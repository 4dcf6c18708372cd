/*
 * Works as a plain (View) -> Unit click handler. It lists an activity's candidate URLs in a
 * dialog. When the user taps one, the callback stores it as that activity's host and reloads its
 * web view.
 */
package com.rensatro.androidteacherside.ui.dynamic

import android.app.Activity
import android.app.AlertDialog
import android.view.View

// Lets the user pick which H5 host the detail page is loaded from (DynamicDetailActivity or
// SystemDynamicDetailActivity).
internal class UrlChooserClick private constructor(
    private val activity: Activity,
    private val urls: Array<String>,
    private val pick: (String) -> Unit
) : (View) -> Unit {

    /**
     * Both public constructors build the same callback for their activity type, and the private
     * one receives the list and callback already made.
     */
    constructor(activity: DynamicDetailActivity) : this(activity, activity.urls, {
        activity.host = it
        activity.load(activity.host, activity.webView)
    })

    constructor(activity: SystemDynamicDetailActivity) : this(activity, activity.urls, {
        activity.apply {
            host = it
            load(host, webView)
        }
    })

    override fun invoke(view: View) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("请选择")
        val items: MutableList<CharSequence> = mutableListOf()
        for (url in urls) {
            items.add(url)
        }
        // which is the index of the tapped row. Rows were added in urls order, so urls[which] is
        // the text the user chose.
        builder.setItems(items.toTypedArray()) { _, which ->
            pick(urls[which])
        }
        builder.create().show()
    }
}
