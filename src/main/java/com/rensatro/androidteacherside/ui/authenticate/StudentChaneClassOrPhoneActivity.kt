/*
 * Screen for editing one student: either the parent phone number or the student's class, chosen by
 * the type extra that start puts in the launching Intent. initData lays out the views for that
 * mode and installs the save action, which validates input and calls the presenter. In class mode
 * the class label opens a picker filled from presenter.getClassForChange, and a pick stores
 * classBean and enables saving. The presenter's success callbacks copy the new value into the
 * student, return it in the result Intent with a flag extra, and close the screen.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.ui.authenticate.presenter.StudentDetailPresenter
import com.rensatro.androidteacherside.ui.authenticate.view.StudentDetailView
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

import unnamed.PhoneUtil

class StudentChaneClassOrPhoneActivity(
        override val contentLayout: Int = R.layout.activity_student_change_class_or_phone
) : MvpActivity<StudentDetailPresenter>(), StudentDetailView {

    /**
     * Extra names for the result Intent: KEY carries the updated student, UPDATE_KEY marks a phone
     * change and EDIT_CLASS marks a class change.
     */
    companion object {
        const val KEY = "data"
        const val UPDATE_KEY = "update"
        const val EDIT_CLASS = "edit_class"

        //modifyType:1:修改手机号 2:学生换班
        fun start(activity: Activity,
                  modifyType: Int,
                  studentId: Int,
                  studentClass: String,
                  phone: String,
                  student: StudentListBean.Item) {
            // These extra names must match the ones read by the lazy properties below; the result
            // comes back to the caller under request code 200.
            val intent = Intent(activity, StudentChaneClassOrPhoneActivity::class.java)
            intent.putExtra("type", modifyType)
            intent.putExtra("student_id", studentId)
            intent.putExtra("student_class", studentClass)
            intent.putExtra("parent_phone", phone)
            intent.putExtra("student", student)
            activity.startActivityForResult(intent, 200)
        }
    }

    private val modifyPhone by bindView<EditText>(R.id.act_student_change_class_textview_phone)
    private val modifyClass by bindView<TextView>(R.id.act_student_change_class_textview_class)
    private val modifyClassLayout by bindView<LinearLayout>(R.id.act_student_change_class_textview_class_layout)
    private val modifyClassIcon by bindView<ImageView>(R.id.act_student_change_class_textview_show_class)
    private val textTips by bindView<TextView>(R.id.act_student_change_class_textview_tips)

    /**
     * A missing extra gives 0, which matches neither branch in initData or in the save action, so
     * saving then does nothing.
     */
    val type by lazy { intent.getIntExtra("type", 0) }
    val studentId by lazy { intent.getIntExtra("student_id", 0) }
    val studentClass by lazy { intent.getStringExtra("student_class") }
    val parentPhone by lazy { intent.getStringExtra("parent_phone") }
    /**
     * The cast allows null; if the extra is absent, the result Intent carries a null student.
     */
    private val student by lazy { intent.getSerializableExtra("student") as StudentListBean.Item? }
    /**
     * Set only by the picker callback, so it stays null until a class is picked.
     */
    private var classBean: Class.Item? = null
    private var classDialogBuilder: OptionsPickerView<IPickerViewData>? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        when (type) {
            1 -> {
                setTitle("手机修改")
                modifyPhone.setText(parentPhone)
                modifyClassLayout.visibility = View.GONE
            }
            2 -> {
                // Saving stays disabled until the picker selects a class whose name differs from
                // the one shown.
                rightText?.isClickable = false
                rightText?.isEnabled = false
                modifyPhone.visibility = View.GONE
                modifyClass.text = studentClass
                setTitle("更换班级")
                textTips.text = "学生换班需要选择新的班级，并且需要对方教师同意后，换班才会成功。换班后原班级将不再更新学生信息。"

            }
        }
        setRightTextListener("保存", {

            when (type) {
                1 -> {
                    val modifyPhoneText = modifyPhone.text.toString()
                    // Checks run in order: empty or blank input, then the unchanged number, then
                    // the phone format; only input passing all three reaches the presenter.
                    if (modifyPhoneText.isNotBlank()) {
                        if (modifyPhoneText == parentPhone) {
                            showToast(this@StudentChaneClassOrPhoneActivity, "请输入新号码")
                        } else {
                            if (PhoneUtil.isPhone(modifyPhoneText)) {
                                presenter.studentEditPhone(studentId.toString(), modifyPhoneText)
                            } else {
                                showToast(this@StudentChaneClassOrPhoneActivity, "请输入正确的手机号码")
                            }
                        }
                    } else {
                        showToast(this@StudentChaneClassOrPhoneActivity, "请输入手机号码")
                    }
                }
                2 -> {
                    // Classes are compared by name, so picking a class named like the current one
                    // does nothing and shows no message.
                    if (classBean != null && classBean?.name != studentClass) {
                        CommonDialog.show(this@StudentChaneClassOrPhoneActivity, R.string.exchange_class_tip) {
                            if (it)
                                // The request is sent only if the user confirms the dialog.
                                presenter.postExchangeClass(studentId, classBean?.id!!.toInt())
                        }
                    }
                }
            }
        })

        // Each tap fetches the class list again and builds a new picker.
        modifyClass.setOnClickListener {
            presenter.getClassForChange()
        }

    }

    override fun getClassForChangeSuccess(bean: Class?) {
        if (bean != null) {
            // An empty list gets the same toast as a null result, and no picker is built.
            if (bean.list.isEmpty()) {
                showToast(this, R.string.register_no_class_toast)
                return
            }
            classDialogBuilder = OptionsPickerBuilder(this@StudentChaneClassOrPhoneActivity, { options1, _, _, _ ->
                classBean = bean.list[options1]
                // Re-picking the class already shown leaves the label and button as they are. If
                // the user later picks back the original class, the button stays enabled, but the
                // save check on the name blocks the request.
                if (!TextUtils.equals(classBean?.name, modifyClass.text.toString())) {
                    modifyClass.text = classBean?.name
                    rightText?.isClickable = true
                    rightText?.isEnabled = true
                }
            }).apply {
                setSubmitColor(ContextCompat.getColor(this@StudentChaneClassOrPhoneActivity, R.color.theme_col))
                setCancelColor(ContextCompat.getColor(this@StudentChaneClassOrPhoneActivity, R.color.theme_col))
            }.build()
            // The class items are handed to the picker as IPickerViewData.
            classDialogBuilder?.setPicker((bean.list as List<IPickerViewData>?))
            classDialogBuilder?.show()
        } else {
            showToast(this, R.string.register_no_class_toast)
        }
    }

    override fun studentEditPhoneSuccess(result: Boolean) {
        super.studentEditPhoneSuccess(result)
        // finish runs either way; on failure no result is set, so the caller receives
        // RESULT_CANCELED.
        if (result) {
            val intent = Intent()
            // The field still holds the number that was sent to the presenter, so it is written
            // back to the student.
            student?.parentPhone = modifyPhone.text.toString()
            intent.putExtra(KEY, student)
            intent.putExtra(UPDATE_KEY, true)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun exchangeClass(result: Boolean) {
        if (result) {
            val intent = Intent()
            // The label was set to the picked class name by the picker callback, so it names the
            // new class.
            student?.newClassName = modifyClass.text.toString()
            intent.putExtra(KEY, student)
            intent.putExtra(EDIT_CLASS, true)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }
}
