/*
 * Holds mutable fields for a publish request; teacherId is read from UserConfig once, when each
 * instance is built.
 */
package com.rensatro.androidteacherside.model

import com.rensatro.androidteacherside.config.UserConfig

class CirclePublishBean {

    var teacherId: Int = UserConfig.getUserId()
    var content :String?= null
    var width :Float? = null
    var height :Float? = null
    var title :String? = null
    var articleType : Int = 1
    var targetIds:List<String>? = null
    var imageUrls:ArrayList<String>? = null
    var videoUrl :String? = null
    /**
     * This class does not tie it to videoUrl.
     */
    var isVideo = false
}
