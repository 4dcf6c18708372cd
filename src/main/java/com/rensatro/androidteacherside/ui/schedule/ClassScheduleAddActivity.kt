/*
 * Screen for adding a class schedule entry, reusing the base class's schedule form and showing it
 * in detailed view.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.util.showToast

class ClassScheduleAddActivity(override val contentLayout: Int = R.layout.activity_class_schedule_add) :
    BaseClassScheduleActivity() {

    private var editSuccess = false

    companion object {
        const val requestCode = 2000
        fun start(
                fragment: Fragment,
                firstDetermineTime: Double,
                secondDetermineTime: Double,
                data: String
        ) {
            // Launched from a fragment for a result, so that fragment receives request code 2000
            // in its result callback.
            fragment.startActivityForResult(getIntent(fragment.context, ClassScheduleAddActivity::class.java, firstDetermineTime, secondDetermineTime, data), requestCode)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setTitle(R.string.class_schedule_edit_title)
        showDetailedView()
    }

    /**
     * After a successful save, this returns RESULT_OK to the caller and closes the screen.
     */
    override fun updateCourseSuccess() {
        showToast("添加成功")
        editSuccess = true
        setResult(Activity.RESULT_OK)
        finish()
    }

}
