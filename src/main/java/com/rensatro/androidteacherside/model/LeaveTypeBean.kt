/*
 * Wraps a list of leave-type entries, each holding only a name.
 */
package com.rensatro.androidteacherside.model

data class LeaveTypeBean(val list: List<LeaveTypeInnerBean>) {
    data class LeaveTypeInnerBean(val name: String)
}
