/*
 * Serializable attachment item whose attachmentType code decides how its short label is built.
 * Equality and hashing use only id, so two items with the same id match in sets and list searches.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class CoursePictureBean : Serializable {

    var id: String = ""

    var sourceType: String = ""

    @JSONField(name = "attachmentType")
    var type: Int = TypeEnum.IMAGE.type     // TypeEnum 里定义的格式

    var name: String? = ""

    var courseName: String = ""

    var theme: String = ""

    var content: String? = ""

    var url: String = ""

    var isRecognize: Boolean = false

    // 文档数
	var fileCount: Int = 0

    var subjectId: Int = 0

    /**
     * For images, content is cut to its first 10 characters, so a 15-character caption keeps 10; a
     * null content falls back to name, then "未知". Other types use name or "未知".
     */
    fun getShortName(): String {
        return when (type) {
            TypeEnum.IMAGE.type -> {
                if (content != null) {
                    if (content!!.length > 10) content!!.substring(0, 10) else content!!
                } else {
                    name ?: "未知"
                }
            }
            else -> name ?: "未知"
        }
    }

    enum class TypeEnum(val type: Int) {
        IMAGE(1), VIDEO(3), VOICE(2), TXT(4);

        companion object {
            /**
             * Throws NoSuchElementException for any code outside 1 to 4.
             */
            fun setValue(type: Int) = values().first { it.type == type }
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is CoursePictureBean) {
           other.id == id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
