/*
 * Lets a long press on a view offer two share host URLs in a dialog and stores the selected one in
 * the activity's host field, which the share link starts from.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.AlertDialog
import android.view.View

internal class HostLongClickListener(private val activity: StudentDetailActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val hosts = arrayOf("https://h5online.example/student_auth/?", "https://h5test.example/student_auth/?")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("请选择")
        builder.setItems(hosts, { _, i ->
            activity.host = hosts[i]
        })
        builder.create().show()
        // Returning true consumes the long press, so no regular click follows.
        return true
    }
}
