package com.rensatro.androidteacherside.ui.dynamic

import android.app.AlertDialog
import android.view.View

// Lets the user pick which host the detail page is loaded from.
private class UrlChooserClick(private val activity: DynamicDetailActivity) : (View) -> Unit {
    /**
     * Picking an entry replaces host and reloads at once with the same notice and user.
     */
    override fun invoke(it: View) {
        AlertDialog.Builder(activity)
                .setTitle("请选择")
                .setItems(activity.urls) { _, which ->
                    activity.host = activity.urls[which]
                    activity.load(activity.host, activity.webView)
                }
                .create().show()
    }
}
