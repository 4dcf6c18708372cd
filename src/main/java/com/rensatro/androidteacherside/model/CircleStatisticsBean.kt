/*
 * Holds per-student entries pairing an article count with the student's id, name and photo.
 */
package com.rensatro.androidteacherside.model

data class CircleStatisticsBean(
        var list: List<Item> = listOf()) {
    data class Item(
            var articleCount: Int = 0,
            var photo: String = "",
            var studentId: Int = 0,
            var studentName: String = ""
    )
}
