/*
 * Exit record row: optional photo, time text, and a name formatted into the accept-name string.
 */
package com.rensatro.androidteacherside.ui.attendance.adapter

data class OutItem(val photo: String?, val time: String, val name: String) : Item()
