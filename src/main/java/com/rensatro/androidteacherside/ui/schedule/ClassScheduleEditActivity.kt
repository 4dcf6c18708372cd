/*
 * Screen for viewing and editing an existing schedule entry. start packs the id and mode flag into
 * the launch intent. initData switches the form to edit mode, shows it and asks the presenter for
 * the entry. The reply arrives in getCourseDetailSuccess and fills the form, and a successful
 * update returns RESULT_OK and closes.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.wd.library.util.showToast

class ClassScheduleEditActivity(override val contentLayout: Int = R.layout.activity_class_schedule_edit) :
    BaseClassScheduleActivity() {

    private var editSuccess = false
    /**
     * Read lazily from the extras set in start, so these are only valid once the activity has its
     * intent.
     */
    private val id: String by lazy { intent.getStringExtra("id") }
    private val isDetailedMod: Boolean by lazy { intent.getBooleanExtra("isDetailedMod",false) }
    companion object {
        const val requestCode = 2000
        fun start(
                fragment: Fragment,
                id: String,
                first: Double,
                second: Double,
                data: String,
                isDetailedMod: Boolean,
                canEnable: Boolean
        ) {
            val intent = getIntent(fragment.context, ClassScheduleEditActivity::class.java, first, second, data,canEnable)
            intent.putExtra("id", id)
            intent.putExtra("isDetailedMod", isDetailedMod)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setTitle(R.string.class_schedule_detail_title)
        detailedFragment.edit = true
        showDetailedView()
        presenter.getCourseDetail(id)
    }

    override fun getCourseDetailSuccess(data: CourseDetailBean?) {
        data?.let {
            // Keeps the date the form already holds instead of the fetched one; a null reply
            // leaves the form unchanged.
            it.date = getClassSchedule().date
            if (it.pictureJson.isNotEmpty())
                // Copies the entry's subjectId onto each of its picture records.
                it.pictureJson.forEach { bean ->
                    bean.subjectId = it.subjectId
                }
            setClassSchedule(it)
        }
    }

    override fun updateCourseSuccess() {
        showToast("修改成功")
        editSuccess = true
        setResult(Activity.RESULT_OK)
        finish()
    }
}
