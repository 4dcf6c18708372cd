/*
 * Shows one subject's materials: start packs a count and a subject into the launching Intent, and
 * initData reads them back to fill the number label and the material view, whose photo taps open
 * ClassScheduleOcrActivity.
 */
package com.rensatro.androidteacherside.ui.circle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleOcrActivity
import com.rensatro.androidteacherside.weidget.ClassScheduleMaterialView
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView

class CircleLibraryActivity(override val contentLayout: Int = R.layout.activity_circle_library) :
    BaseActivity() {
    companion object {
        /**
         * The extras use the keys "count" and "data", which the lazy fields below must read with
         * the same keys.
         */
        fun start(context: Context, count: Int, bean: CircleBean.Item.SubjectList) {
            val intent = Intent(context, CircleLibraryActivity::class.java)
            intent.putExtra("count", count)
            intent.putExtra("data", bean)
            context.startActivity(intent)
        }
    }

    private val number: TextView by bindView(R.id.number)
    private val csmv: ClassScheduleMaterialView by bindView(R.id.csmv)

    /**
     * Lazy, so the intent is read only on first use, once the activity has it; a missing count
     * gives 0.
     */
    private val count by lazy { intent.getIntExtra("count", 0) }
    private val bean by lazy { intent.getSerializableExtra("data") as CircleBean.Item.SubjectList }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.class_schedule_edit_material_title)
        // The count fills the placeholder in the formatted string resource.
        number.text = getString(R.string.class_schedule_edit_material_number, count)
        csmv.setListener(object : ClassScheduleMaterialView.OnChangeListener {
            override fun onPhotoItemClick(data: List<CoursePictureBean>, position: Int) {
                // Passes the tapped picture list and its index on unchanged.
                ClassScheduleOcrActivity.start(this@CircleLibraryActivity, data, position)
            }
        })
        csmv.setData(bean, false)
    }
}
