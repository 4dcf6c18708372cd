/*
 * Sealed base for the row types that AttendanceDetailFlagAdapter switches over.
 */
package com.rensatro.androidteacherside.ui.attendance.adapter

sealed class Item
