/*
 * Entry record row: optional photo, time text, and status text, empty by default.
 */
package com.rensatro.androidteacherside.ui.attendance.adapter

data class IntoItem(val photo: String?, val time: String, val status: String = "") : Item()
