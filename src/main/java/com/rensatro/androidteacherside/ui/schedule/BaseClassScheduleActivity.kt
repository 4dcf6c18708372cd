/*
 * Base activity for adding or editing one class-schedule entry. It hosts a simple, detailed or
 * name fragment in R.id.content and keeps one shared CourseDetailBean that the right-hand action
 * checks and hands to ClassSchedulePresenter.updateCourse. The Intent from getIntent supplies two
 * Double values and a canEnable flag, which are read lazily and passed to both the simple and
 * detailed fragments. getClassSchedule and setClassSchedule let other code read or swap the shared
 * entry.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CoursePermissionEnum
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.ui.schedule.fragment.ClassScheduleAddDetailedFragment
import com.rensatro.androidteacherside.ui.schedule.fragment.ClassScheduleAddSimpleFragment
import com.rensatro.androidteacherside.ui.schedule.fragment.ClassScheduleNameFragment
import com.rensatro.androidteacherside.ui.schedule.presenter.ClassSchedulePresenter
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.wd.library.ui.dialog.CommonChooseDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.showToast

abstract class BaseClassScheduleActivity : MvpActivity<ClassSchedulePresenter>(), ClassScheduleView {

    override val presenter = ClassSchedulePresenter()

    /**
     * Read lazily on first use, so the intent must already be set. The default applies when the
     * activity was started without this extra.
     */
    private val first by lazy {
        intent.getDoubleExtra("firstDetermineTime",12.0)
    }

    private val second by lazy {
        intent.getDoubleExtra("secondDetermineTime",17.3)
    }

    /**
     * When false, initData registers no right-hand action and does not copy the "data" extra into
     * item.date.
     */
    private val canEnable by lazy {
        intent.getBooleanExtra("canEnable",true)
    }

    /**
     * Tags are looked up with findFragmentByTag. The name tag is also used as the back-stack entry
     * name.
     */
    private val nameFragmentTag = "课程名"
    private val simpleFragment by lazy {
        ClassScheduleAddSimpleFragment.getInstance(first, second,canEnable)
    }
    private val simpleFragmentTag = "精简"
    /**
     * Built once and reused on every showDetailedView call. It is protected so subclasses can
     * reach it.
     */
    protected val detailedFragment: ClassScheduleAddDetailedFragment by lazy {
        ClassScheduleAddDetailedFragment.getInstance(first, second,canEnable)
    }
    private val detailedFragmentTag = "详细"
    /**
     * Starts as an empty bean. The click handler reads this field fresh on each click, so a
     * replacement from setClassSchedule is what gets validated and sent.
     */
    private var item = CourseDetailBean()


    override fun initData(savedInstanceState: Bundle?) {
        if(canEnable){
            setRightTextListener(R.string.class_schedule_detail_action) {

                val classSchedule = item
                // If the name fragment is present, its save() runs and no course update is sent.
                val nameFragment = supportFragmentManager.findFragmentByTag(nameFragmentTag)
                if (nameFragment != null) {
                    //保存当前页面
                    (nameFragment as ClassScheduleNameFragment).save()
                } else {
                    // The detailed path applies only when that fragment is added and visible. If
                    // neither content fragment is shown, the simple path is taken.
                    val isDetailedMod = detailedFragment.isAdded && !detailedFragment.isHidden

                    if (isDetailedMod) {

                        // Checks run in order: name, then time, then that the name differs from
                        // theme. Example: courseName "Reading" with theme "Reading" shows a toast
                        // and nothing is sent.
                        if(classSchedule.courseName.isNullOrBlank()){
                            showToast(R.string.class_schedule_edit_name_error)
                            return@setRightTextListener
                        }

                        if (classSchedule.time.isBlank()) {
                            showToast(R.string.class_schedule_edit_time_error)
                            return@setRightTextListener
                        }

                        if(classSchedule.courseName == classSchedule.theme){
                            showToast("作息内容与学习主题不能相同")
                            return@setRightTextListener
                        }

                        // updateCourse runs only inside the dialog callback, after a permission is
                        // picked. The return stops a second, immediate update.
                        if(classSchedule.subjectId == 0){
                            // No subject yet: the entry goes into the course library, so ask for its permission first
                            CommonChooseDialog.show(
                                supportFragmentManager,
                                "这条作息内容保存后将进入课件库，请选择权限",
                                CoursePermissionEnum.titleList
                            ) { _, permission ->
                                classSchedule.permission = CoursePermissionEnum.setValue(permission).permission
                                presenter.updateCourse(classSchedule,true)
                            }
                            return@setRightTextListener
                        }

                        presenter.updateCourse(classSchedule,true)

                        return@setRightTextListener

                    } else {

                        if(classSchedule.courseName.isNullOrBlank()){
                            showToast(R.string.class_schedule_edit_name_error)
                            return@setRightTextListener
                        }

                        if (classSchedule.time.isBlank()) {
                            showToast(R.string.class_schedule_edit_time_error)
                            return@setRightTextListener
                        }
                    }

                    // Only the simple path reaches this line, so the flag passed is false.
                    presenter.updateCourse(classSchedule, false)
                }
            }
            // This runs after the listener is registered, but the listener reads item on each
            // click, so the date is in place when it fires.
            item.date = intent.getStringExtra("data")
        }
    }

    /**
     * replace clears whatever is in R.id.content, including the name fragment. The change is not
     * put on the back stack.
     */
    fun showSimpleView() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, simpleFragment, simpleFragmentTag)
            .commit()
    }

    fun showDetailedView() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, detailedFragment, detailedFragmentTag)
            .commit()
    }

    /**
     * The tag check prevents adding a second copy. The fragment is stacked on top with add and put
     * on the back stack, so Back removes it and shows the fragment beneath.
     */
    fun showNameView() {
        if (supportFragmentManager.findFragmentByTag(nameFragmentTag) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, ClassScheduleNameFragment.getInstance(), nameFragmentTag)
                .addToBackStack(nameFragmentTag)
                .commit()
        }

    }

    fun getClassSchedule(): CourseDetailBean {
        return item

    }

    /**
     * After swapping the reference, onFragmentVisibleChange(true) is called on the detailed
     * fragment. This also creates that fragment lazily if it did not yet exist.
     */
    fun setClassSchedule(item: CourseDetailBean) {
        this.item = item
        detailedFragment.onFragmentVisibleChange(true)
    }

    companion object {
        /**
         * The extra keys must match the lazy reads above. The data string becomes item.date only
         * when canEnable is true.
         */
        fun getIntent(context: Context?, cls: Class<*>, first: Double, second: Double,data:String,canEnable:Boolean = true): Intent {
            val intent = Intent(context, cls)
            intent.putExtra("firstDetermineTime", first)
            intent.putExtra("secondDetermineTime", second)
            intent.putExtra("data", data)
            intent.putExtra("canEnable", canEnable)
            return intent
        }
    }


}
