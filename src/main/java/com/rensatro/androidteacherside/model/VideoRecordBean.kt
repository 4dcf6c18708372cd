/*
 * Holds a list of replay items whose fields default to zero or empty values.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

/**即看回顾model*/
data class VideoRecordBean(var list: List<Item> = emptyList()){
    class Item{
        var id = 0
        var startTime = 0L
        var duration = ""   //上课时长
        /**
         * Maps the JSON key isCompleted onto completed.
         */
        @JSONField(name = "isCompleted")
        var completed = ""
        var coverUrl:String? =""
        var videoUrl = ""
        var voiceOn = 1
    }
}
