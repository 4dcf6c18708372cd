/*
 * Wraps one read-only list of CourseDayBean values as a data object.
 */
package com.rensatro.androidteacherside.model

data class CourseWeekBean(
    val list: List<CourseDayBean>
)
