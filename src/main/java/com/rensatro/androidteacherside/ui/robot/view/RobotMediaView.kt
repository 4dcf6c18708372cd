/*
 * Callbacks for robot media results: categories, image search, search keywords and course library
 * details. Every method has an empty default body, so implementers override only what they need.
 */
package com.rensatro.androidteacherside.ui.robot.view

import android.support.v7.app.AppCompatActivity
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.robot.dialog.ImageTypeDialog
import com.rensatro.wd.library.ui.mvp.MvpView

interface RobotMediaView: MvpView {
        /**
         * Besides the nullable category list, this carries an activity, an ImageTypeDialog and an
         * ids string alongside the result.
         */
        fun getRobotMediaCategorySuccess(activity: AppCompatActivity,
                                         dialog: ImageTypeDialog,
                                         ids: String,
                                         data: MutableList<CourseLibraryCategoryBean>?){}
    fun searchRobotMediaImageListSuccess(data: List<CoursePictureBean>?){}
    fun searchRobotMediaKeySuccess(data: List<String>?){}
    fun searchCourseLibrarySuccess(data: CourseDetailBean?){}
}
