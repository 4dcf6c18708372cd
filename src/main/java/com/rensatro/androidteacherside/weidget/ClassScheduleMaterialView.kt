package com.rensatro.androidteacherside.weidget

import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CoursePictureBean

/**
 * A missing name or content becomes the placeholder "无"; url is copied as it is, even when null.
 */
fun CircleBean.Item.Subject.toBean(): CoursePictureBean {
    return CoursePictureBean().apply {
        this.name = this@toBean.name ?: "无"
        this.url = this@toBean.url
        this.content = this@toBean.content ?: "无"
    }
}
