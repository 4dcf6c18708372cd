/*
 * Carries a post's title, content and target ids.
 */
package com.rensatro.androidteacherside.model

import com.rensatro.androidteacherside.config.UserConfig

/**
 *@path com.rensatro.androidteacherside.model
 *@des 班级动态发布bean
 */
class ClassDynamicPublishBean {

    /**
     * Copied from UserConfig when the bean is constructed, not read again later.
     */
    var teacherId: Int = UserConfig.userId
    var content: String? = null
    var title: String? = null
    var articleType: Int = 3//代表班级动态
    var targetIds: List<String>? = null
}
