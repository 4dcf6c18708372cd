/*
 * Carries playback data: the stream URL, class and course names, and the is_live flag.
 */
package com.rensatro.androidteacherside.model

/**即看直播播放的model*/
class VideoUrlBean() {
    var playUrl: String? =null
    var voiceOn = 1
    var className: String? = null
    var courseName: String? = null
    var classId = 0
    var is_live = false
}
