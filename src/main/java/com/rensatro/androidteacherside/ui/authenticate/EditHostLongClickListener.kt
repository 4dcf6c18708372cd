/*
 * Shows a titled dialog listing two fixed share page hosts on long press and stores the tapped one
 * in the activity's host property.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.AlertDialog
import android.view.View

// Lets the user pick which share page host the activity uses
internal class EditHostLongClickListener(
        private val activity: StudentDetailForEditActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {

        val items = arrayOf("https://h5online.school.example/student_auth/?",
                "https://h5test.school.example/student_auth/?")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("请选择")
        // which is the index of the tapped row, so it always falls inside items.
        builder.setItems(items) { _, which -> activity.host = items[which].toString() }
        builder.create().show()
        // Returning true consumes the long press.
        return true
    }
}
