package com.rensatro.androidteacherside.ui.dynamic

import android.app.AlertDialog
import android.view.View

// Lets the user pick which H5 host the detail page is loaded from
internal class UrlChooserClick(
    private val activity: SystemDynamicDetailActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("请选择")
        val items: MutableList<CharSequence> = mutableListOf()
        for (url in activity.urls) {
            items.add(url)
        }
        builder.setItems(items.toTypedArray()) { _, which ->
            activity.apply {
                host = activity.urls[which]
                load(host, webView)
            }
        }
        builder.create().show()
    }
}
