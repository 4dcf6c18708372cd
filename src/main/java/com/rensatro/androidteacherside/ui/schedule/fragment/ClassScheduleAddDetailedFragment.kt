/*
 * Edits one course entry of a class schedule. It fills the form from `courseItem` and writes each
 * user edit straight back into that same object. It also merges in material taken from the
 * library, the camera or the album. `onFragmentFirstVisible` sets visibility and installs
 * listeners once, then hands off to `onFragmentVisibleChange`, which refills the fields every time
 * the page is shown. Results from other screens come back through `onActivityResult`, split by
 * request code. The `bean` field remembers which library course the entry is linked to, and the
 * material view's `onChange` drops that link once no linked material remains.
 */
package com.rensatro.androidteacherside.ui.schedule.fragment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CoursePermissionEnum
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleLibraryActivity
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleOcrActivity
import com.rensatro.androidteacherside.weidget.ClassScheduleMaterialView
import com.rensatro.wd.library.ui.dialog.CommonChooseDialog
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.gotoCamera
import com.rensatro.wd.library.util.gotoSinglePhotoPicker
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.luck.picture.lib.PictureSelector
import java.util.Calendar

/**
 * Form fragment for the detailed add/edit page; layout fields are bound lazily by `bindView`.
 */
class ClassScheduleAddDetailedFragment : BaseClassScheduleAddFragment() {
    override val contentLayout = R.layout.fragment_class_schedule_add_detailed
    private val library: ImageView by bindView(R.id.library)
    private val libraryWord: View by bindView(R.id.library_word)
    private val timeLayout: View by bindView(R.id.time_layout)
    private val timeArrow: View by bindView(R.id.time_arrow)
    private val theme: EditText by bindView(R.id.theme)
    private val permissionLayout: View by bindView(R.id.permission_layout)
    private val permission: TextView by bindView(R.id.permission)
    private val permissionArrow: View by bindView(R.id.permission_arrow)
    private val content: EditText by bindView(R.id.content)
    private val materialHint1: TextView by bindView(R.id.material_hint1)
    private val materialHint2: TextView by bindView(R.id.material_hint2)
    private val csmv: ClassScheduleMaterialView by bindView(R.id.csmv)
    /**
     * Library course this entry is currently linked to, or null when the entry holds only the
     * user's own material; `onChange` reads it to decide whether `subjectId` must be reset.
     */
    private var bean: CourseDetailBean? = null

    override fun onFragmentFirstVisible() {
        // In edit mode the library entry point is hidden and the second material hint takes its
        // place.
        if (edit) {
            library.visibility = View.GONE
            libraryWord.visibility = View.GONE
            materialHint2.visibility = View.VISIBLE
        }
        // Listeners are installed only when editing is allowed. Otherwise every entry point is
        // hidden and the text fields are disabled, which also overrides the hint made visible just
        // above.
        if (canEnable) {
            initEvent()
        } else {
            library.visibility = View.GONE
            libraryWord.visibility = View.GONE
            materialHint2.visibility = View.GONE
            timeArrow.visibility = View.GONE
            permissionArrow.visibility = View.GONE
            theme.isEnabled = false
            content.isEnabled = false
        }
        // The first display reuses the normal visibility path, so the fields are filled by one
        // code path only.
        onFragmentVisibleChange(true)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            courseItem?.let {
                // A nonzero `subjectId` means the item already came from the library, so the link
                // is restored into `bean`.
                if (it.subjectId != 0) {
                    bean = it
                }
                name.setText(it.courseName)
                time.text = it.time
                try {
                    // Only hour and minute are taken from the `HH:mm` text; the date and second
                    // are fixed values. For example, "08:30" sets hour 8 and minute 30 on the
                    // picker. A non-numeric part is caught and the picker keeps its previous
                    // value.
                    if (!TextUtils.isEmpty(it.time)) {
                        val arr = it.time.split(":")
                        val instance = Calendar.getInstance()
                        instance.set(2000, 1, 1, arr[0].toInt(), arr[1].toInt(), 1)
                        timePicker.setDate(instance)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                theme.setText(it.theme)
                val cpe = CoursePermissionEnum.setValue(it.permission)
                permission.text = cpe?.title
                content.setText(it.content)

                csmv.setData(it, canEnable)
            }
            showGuide()
        }
    }

    /**
     * Overlays a one-page guide over the library button and the first material hint.
     * `setShowCounts(1)` under a label made from the class name limits how often it appears, even
     * though this is called on every visible change.
     */
    private fun showGuide() {
        NewbieGuide.with(this)
                .setLabel(javaClass.name)
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(library, HighLight.Shape.ROUND_RECTANGLE, 15, 0, null)
                        .addHighLight(materialHint1, HighLight.Shape.ROUND_RECTANGLE, 16, 0, null)
                        .setLayoutRes(R.layout.guide_class_schedule, R.id.guide_btn)
                        .setEverywhereCancelable(false))
                .show()
    }

    /**
     * Each text listener copies the edit into `courseItem` at once, so the shared item always
     * matches the form without any explicit save step.
     */
    private fun initEvent() {
        library.setOnClickListener { ClassScheduleLibraryActivity.start(this) }
        materialHint2.setOnClickListener { ClassScheduleLibraryActivity.start(this) }
        name.setOnClickListener {
            showNameView()
            activity?.hideSoftKeyboard()
        }
        name.setOnTextChangedListener { s, _, _, _ ->
            courseItem?.courseName = s.toString()
        }
        timeLayout.setOnClickListener {
            timePicker.show()
            activity?.hideSoftKeyboard()
        }
        theme.setOnTextChangedListener { s, _, _, _ ->
            courseItem?.theme = s.toString()
        }
        permissionLayout.setOnClickListener {
            fragmentManager?.let {
                // The chosen title is shown and also converted back into the enum's `permission`
                // value stored on the item.
                CommonChooseDialog.show(it, "", CoursePermissionEnum.titleList) { _, item ->
                    permission.text = item
                    courseItem?.permission = CoursePermissionEnum.setValue(item).permission
                }
            }
            activity?.hideSoftKeyboard()
        }
        content.setOnTextChangedListener { s, _, _, _ ->
            courseItem?.content = s.toString()
        }
        materialHint1.setOnClickListener {
            fragmentManager?.let {
                // Index 0 of the two options opens the camera; any other index opens the
                // single-photo picker.
                CommonChooseDialog.show(it, "", arrayListOf("拍照", "相册图片")) { index, _ ->
                    if (index == 0) gotoCamera(true)
                    else gotoSinglePhotoPicker(false, true)
                }
            }
        }
        csmv.setListener(object : ClassScheduleMaterialView.OnChangeListener {
            override fun onPhotoItemClick(data: List<CoursePictureBean>, position: Int) {
                activity?.hideSoftKeyboard()
                ClassScheduleOcrActivity.start(this@ClassScheduleAddDetailedFragment, data, position)
            }

            // Flattens all material types into one list, in map iteration order, and stores it as
            // JSON in `subjectUrl`. It then checks whether anything still ties the entry to the
            // library course.
            override fun onChange(subjectList: MutableMap<CoursePictureBean.TypeEnum, MutableList<CoursePictureBean>>) {
                val data = arrayListOf<CoursePictureBean>()
                for (entry in subjectList) {
                    data.addAll(entry.value)
                }
                courseItem?.subjectUrl = JSON.toJSONString(data)
                // While linked, any video, voice or text material keeps the link, and so does an
                // image carrying a nonzero `subjectId`. Each of these exits the whole method early
                // through `return`.
                if (bean != null) {
                    if (subjectList[CoursePictureBean.TypeEnum.VIDEO]?.isNotEmpty() == true) return
                    if (subjectList[CoursePictureBean.TypeEnum.VOICE]?.isNotEmpty() == true) return
                    if (subjectList[CoursePictureBean.TypeEnum.TXT]?.isNotEmpty() == true) return
                    if (subjectList[CoursePictureBean.TypeEnum.IMAGE]?.isNotEmpty() == true)
                        subjectList[CoursePictureBean.TypeEnum.IMAGE]!!.firstOrNull { it.subjectId != 0 }?.let { return }
                }
                // Reached when nothing linked remains, or when no link existed at all. For
                // example, deleting the last library image clears `bean` and sets `subjectId` to
                // 0.
                bean = null
                courseItem?.subjectId = 0
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Takes the compressed path of the first picked item, appends it to the view's
                // current photos and opens the OCR screen with the whole list, so the new photo is
                // edited alongside the existing ones.
                188 -> {
                    val listData = PictureSelector.obtainMultipleResult(data)
                    val bean = CoursePictureBean().apply {
                        url = listData[0].compressPath
                    }
                    val photoData = csmv.getPhotoData()
                    photoData.add(bean)
                    ClassScheduleOcrActivity.start(this@ClassScheduleAddDetailedFragment, photoData)
                }
                // The OCR screen returns the full edited photo list as JSON, which replaces the
                // course's and the view's photos.
                3000 -> {
                    csmv.setPhotoData(JSON.parseArray(data.getStringExtra("data"), CoursePictureBean::class.java).also { courseItem?.pictureJson = it })
                }
                4000 -> {
                    // Links the entry to the course returned from the library and copies its
                    // `subjectId` before deciding how much else to take from it.
                    val bean = data.getSerializableExtra("data") as CourseDetailBean
                    this.bean = bean
                    val type = data.getIntExtra("type", 0)
                    courseItem?.subjectId = bean.subjectId
                    //programme 整体添加
                    if (type == 0) {
                        // A whole-course add stamps every picture with the course's `subjectId`,
                        // so that `onChange` later treats those images as linked. It then
                        // overwrites all text fields and material.
                        bean.pictureJson.forEach {
                            it.subjectId = bean.subjectId
                        }
                        courseItem?.courseName = bean.courseName
                        courseItem?.theme = bean.theme
                        courseItem?.content = bean.content
                        courseItem?.pictureJson = bean.pictureJson
                        courseItem?.videoJson = bean.videoJson
                        courseItem?.audioJson = bean.audioJson
                        courseItem?.txtJson = bean.txtJson
                        name.setText(bean.courseName)
                        theme.setText(bean.theme)
                        content.setText(bean.content)
                        csmv.setData(bean, canEnable)
                    } else {
                        //part 部分添加
                        if (name.isBlank()) {
                            courseItem?.courseName = bean.courseName
                            name.setText(bean.courseName)
                        }
                        if (theme.isBlank()) {
                            courseItem?.theme = bean.theme
                            theme.setText(bean.theme)
                        }
                        if (content.isBlank()) {
                            courseItem?.content = bean.content
                            content.setText(bean.content)
                        }
                        // A partial add fills only what the user left empty: each text field
                        // separately, and the material only when the view holds none. Its pictures
                        // are not stamped with `subjectId`.
                        if (csmv.isEmpty()) {
                            courseItem?.pictureJson = bean.pictureJson
                            courseItem?.videoJson = bean.videoJson
                            courseItem?.audioJson = bean.audioJson
                            courseItem?.txtJson = bean.txtJson
                            csmv.setData(bean, canEnable)
                        }
                    }
                }
            }
        }
        // The base class still receives every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Builds the fragment with arguments from the base class's `getBundle`; `canEnable`
         * defaults to true, which gives an editable form.
         */
        fun getInstance(first: Double, second: Double, canEnable: Boolean = true):
                ClassScheduleAddDetailedFragment {
            return ClassScheduleAddDetailedFragment()
                    .apply {
                        arguments = BaseClassScheduleAddFragment.getBundle(first, second, canEnable)
                    }
        }
    }
}
