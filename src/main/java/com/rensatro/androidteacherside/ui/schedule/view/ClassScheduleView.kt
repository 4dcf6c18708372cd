/*
 * Declares the result callbacks a course schedule screen can receive from its presenter. Every
 * method has an empty default body, so an implementing view overrides only the results it cares
 * about and ignores the rest.
 */
package com.rensatro.androidteacherside.ui.schedule.view

import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface ClassScheduleView : MvpView {

    /**
     * Each data parameter is nullable, so any override must handle a null result.
     */
    fun getOnDayCourseSuccess(data: CourseDayBean?){}

    fun searchCourseNameSuccess(data: List<String>?){}

    fun searchCourseLibraryKeySuccess(data: List<String>?){}

    fun getMediaCategorySuccess(data: List<CourseLibraryCategoryBean>?){}

    fun searchCourseLibrarySuccess(data: CourseLibraryBean?){}

    fun getCourseDetailSuccess(data: CourseDetailBean?){}

    fun updateCourseSuccess(){}

    /**
     * Passes only an Int position and no response data.
     */
    fun deleteCourseSuccess(position: Int){}
}
