/*
 * Row data for a status line: an icon drawable, text as a resource id or a string, and a color
 * resource.
 */
package com.rensatro.androidteacherside.ui.attendance.adapter

data class AbnormalItem(val photo: Int, val content: Any, val contentColor: Int) : Item()
