/*
 * Shows one course library entry passed in the launching intent and lets the teacher pick an
 * action for it. The start helper opens the screen for a result, and the entry and its list
 * position are read lazily from the intent. Picking an option in the dialog returns the position
 * and the chosen option index to the caller, then closes the screen. Tapping a photo in the
 * material view opens the recognition screen for that entry's pictures.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CoursePermissionEnum
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.weidget.ClassScheduleMaterialView
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.ui.dialog.CommonChooseDialog
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load

/**
 * The layout id goes to BaseActivity through the overridden contentLayout property.
 */
class ClassScheduleLibraryDetailsActivity(
    override val contentLayout: Int = R.layout.activity_class_schedule_library_details
) : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 3000
        const val KEY_POSITION = "position"
        const val KEY_TYPE = "type"

        /**
         * The caller should check REQUEST_CODE in its result handler and read KEY_POSITION and
         * KEY_TYPE from the returned intent. The "data" key must match the one read by the bean
         * property.
         */
        fun start(activity: Activity, bean: CourseDetailBean, index: Int) {
            val intent = Intent(activity, ClassScheduleLibraryDetailsActivity::class.java)
            intent.putExtra("data", bean)
            intent.putExtra(KEY_POSITION, index)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private val avatar: ImageView by bindView(R.id.avatar)
    private val teacherName: TextView by bindView(R.id.t_name)
    private val permissionLayout: View by bindView(R.id.permission_layout)
    private val permission: TextView by bindView(R.id.permission)
    private val name: TextView by bindView(R.id.name)
    private val themeText: TextView by bindView(R.id.theme)
    private val content: TextView by bindView(R.id.content)
    private val number: TextView by bindView(R.id.material_number)
    private val csmv: ClassScheduleMaterialView by bindView(R.id.csmv)

    /**
     * The screen must be opened through start. If the extra is missing, the cast to a non-null
     * type fails the first time bean is read.
     */
    private val bean: CourseDetailBean by lazy {
        intent.getSerializableExtra("data") as CourseDetailBean
    }

    val position: Int by lazy {
        // Falls back to 0 when no position was passed.
        intent.getIntExtra(KEY_POSITION, 0)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.class_schedule_library_details_title)
        setRightTextListener(R.string.class_schedule_library_details_action) {
            CommonChooseDialog.show(
                supportFragmentManager,
                getString(R.string.class_schedule_library_dialog_title),
                resources.getStringArray(R.array.class_schedule_library_dialog_content).toList() as ArrayList<String>
            ) { index, _ ->
                // Return the chosen action together with the item's position to the caller
                val intent = Intent()
                // position is the activity property, while index is the chosen dialog row. For
                // example, picking the second option for the entry at position 4 returns position
                // 4 and type 1.
                intent.putExtra(KEY_POSITION, position)
                intent.putExtra(KEY_TYPE, index)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // A null photo becomes an empty string, and the placeholder avatar is shown.
        avatar.load(bean.photo ?: "", placeholder = R.mipmap.default_avatar)
        teacherName.text = bean.userName
        // The permission row is hidden for entries of this publisher
        permissionLayout.visibility = if (bean.userName == "微豆") View.GONE else View.VISIBLE
        // setValue may return null, and then the permission text is left empty.
        permission.text = CoursePermissionEnum.setValue(bean.permission)?.title
        name.text = bean.courseName ?: "无"
        themeText.text = bean.theme ?: "无"
        content.text = bean.content ?: "无"
        number.text = getString(R.string.class_schedule_edit_material_number, bean.attachmentCount)

        csmv.setData(bean, false)
        csmv.setListener(object : ClassScheduleMaterialView.OnChangeListener {
            // Here position is the index of the tapped photo. It hides the activity's list
            // position.
            override fun onPhotoItemClick(data: List<CoursePictureBean>, position: Int) {
                // Each picture gets the entry's theme as its name before the list is passed on.
                data.forEach {
                    it.name = bean.theme ?: ""
                }
                ClassScheduleOcrActivity.start(this@ClassScheduleLibraryDetailsActivity, data, position)
            }
        })
    }
}
