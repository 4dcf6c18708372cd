/*
 * Wraps a list of course records, empty by default.
 */
package com.rensatro.androidteacherside.model

class CourseLibraryBean {

    var list = listOf<CourseDetailBean>()
}
