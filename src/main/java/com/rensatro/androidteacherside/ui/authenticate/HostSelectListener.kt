/*
 * Long-pressing the view opens a two-item dialog of share link prefixes, and the chosen one is
 * stored in the activity's host for later share links.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.AlertDialog
import android.view.View

internal class HostSelectListener(private val activity: StudentNewAddActivity) : View.OnLongClickListener {
    override fun onLongClick(p0: View?): Boolean {
        val items = arrayOf(
                "https://h5online.school.example/student_auth/?",
                "https://h5test.school.example/student_auth/?"
        )

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("请选择")
        // The index points back into items, so the tapped entry becomes host. Returning true marks
        // the long click as handled.
        builder.setItems(items) { _, which ->
            activity.host = items[which]
        }
        builder.create().show()
        return true
    }
}
