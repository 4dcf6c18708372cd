/*
 * Maps fastjson keys to a tips flag, held as text rather than a boolean, and per-student article
 * counts with ids, names and photos.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

data class CircleStudentCountBean(
        @JSONField(name = "has_tips") var hasTips: String = "", // false
        @JSONField(name = "list") var list: List<Item> = listOf()
) {
    /**
     * Only the entries implement Serializable; the outer bean does not.
     */
    data class Item(
            @JSONField(name = "articleCount") var articleCount: Int = 0,
            @JSONField(name = "photo") var photo: String = "",
            @JSONField(name = "studentId") var studentId: Int = 0,
            @JSONField(name = "studentName") var studentName: String = ""
    ) : Serializable
}
