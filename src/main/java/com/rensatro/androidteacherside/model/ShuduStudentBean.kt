/*
 * Holds a list of student entries, each with id, photo, name and an integer videoSwitch defaulting
 * to 0.
 */
package com.rensatro.androidteacherside.model

data class ShuduStudentBean(
        var switchList: List<Item> = listOf()) {
    data class Item(var id: Int = 0,
                    var photo: String = "",
                    var studentName: String = "",
                    var videoSwitch: Int = 0)
}
