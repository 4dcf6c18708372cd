/*
 * Shows one student's details, taken from the launching intent, and enables or locks editing based
 * on the audit extra and the student's exchange flags. initData first builds the birthday picker,
 * then fills the views, then wires listeners; that order matters because filling the views sets
 * the picker's date. Button taps go through a confirm dialog to the presenter. Its
 * StudentDetailView callbacks then show a toast, set RESULT_OK (often with the updated student
 * under KEY and UPDATE_KEY) and finish. Edits made in StudentChaneClassOrPhoneActivity come back
 * through onActivityResult, which updates the shown fields and the pending result without closing
 * the screen.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.interfaces.IPickerViewData
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.ui.authenticate.presenter.StudentDetailPresenter
import com.rensatro.androidteacherside.ui.authenticate.view.StudentDetailView
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.dialog.CommonTimePicker
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.showToast
import com.umeng.socialize.UMShareAPI
import java.util.Calendar

/**
 * Every constructor parameter has a default, so Kotlin also emits the no-argument constructor that
 * Android needs to create the activity.
 */
class StudentDetailForEditActivity(override val contentLayout: Int = R.layout.activity_student_detail_for_edit)
    : MvpActivity<StudentDetailPresenter>(), StudentDetailView {

    private val head by bindView<ImageView>(R.id.head_img)
    private val name by bindView<TextView>(R.id.student_name_text)
    private val sex by bindView<TextView>(R.id.sex_text)
    private val birthday by bindView<TextView>(R.id.birth_text)
    private val relation by bindView<TextView>(R.id.relation_text)
    private val phone by bindView<TextView>(R.id.parent_phone_edit)
    private val buttonGraduate by bindView<TextView>(R.id.act_student_detail_modify_leave_button)
    private val buttonTransfer by bindView<TextView>(R.id.act_student_detail_modify_transfer_button)
    private val buttonStopService by bindView<TextView>(R.id.act_student_detail_modify_stop_service_button)
    private val tips by bindView<TextView>(R.id.act_student_detail_for_edit_tips)

    private val tvPhotoChangeTip by bindView<TextView>(R.id.act_student_detail_modify_photo_tip)
    private val iconEditClass by bindView<ImageView>(R.id.icon_edit_class)
    private val iconEditPhone by bindView<ImageView>(R.id.icon_edit_phone)
    private val iconEditClassWord by bindView<View>(R.id.icon_edit_class_word)
    private val iconEditPhoneWord by bindView<View>(R.id.icon_edit_phone_word)

    private val serviceLayout by bindView<View>(R.id.act_student_detail_for_edit_service_layout)
    private val agreeLayout by bindView<View>(R.id.act_student_detail_for_edit_agree_layout)
    private val agreeTextView by bindView<View>(R.id.act_student_detail_modify_agree_button)
    private val disagreeTextView by bindView<View>(R.id.act_student_detail_modify_disagree_button)

    /**
     * Assigned in initDatePicker; initData reads it through setDate, so reading it before
     * initDatePicker runs throws UninitializedPropertyAccessException.
     */
    private lateinit var birthdayPickerView: TimePickerView
    /**
     * Stays null until getClassForChangeSuccess receives a non-empty class list, and is rebuilt on
     * each such call.
     */
    private var classDialogBuilder: OptionsPickerView<IPickerViewData>? = null
    /**
     * Holds the class last picked in the picker; exchangeClass shows its name when the change
     * succeeds.
     */
    var classBean: Class.Item? = null


    /**
     * Starts as the student's current photo and is replaced by the path returned from
     * StudentFaceActivity; validator needs it non-blank.
     */
    private var photoPath: String? = null
    // Set when the student's service is paused; the stop-service button then restores it
    private var underPauseService = false

    /**
     * Read once from the intent; it is false when the extra is missing.
     */
    val audit by lazy { intent.getBooleanExtra("audit", false) }
    /**
     * Null when the screen is opened by the one-argument start, which puts no KEY extra; then no
     * fields are filled and every student?.let action does nothing.
     */
    val student: StudentListBean.Item? by lazy { intent.getSerializableExtra(KEY) as StudentListBean.Item? }

    val tvClassName by bindView<TextView>(R.id.class_name_text)
    private val layoutClass by bindView<View>(R.id.class_layout)

    // Base address of the share page
    var host = SHARE_URL_DEMO


    companion object {

        private const val SHARE_URL_TEST = "https://h5test.school.example/student_auth/?"
        private const val SHARE_URL_DEMO = "https://h5online.school.example/student_auth/?"

        /**
         * The same key carries the student into the screen and back out in result intents.
         */
        const val KEY = "data"
        /**
         * Marks a result whose student fields were changed here.
         */
        const val UPDATE_KEY = "update"

        /**
         * Both launchers use request code 200 and hand the result to the fragment.
         */
        fun start(fragment: Fragment) {
            val intent = Intent(fragment.context, StudentDetailForEditActivity::class.java)
            intent.putExtra("audit", false)
            fragment.startActivityForResult(intent, 200)
        }

        fun start(fragment: Fragment, audit: Boolean, item: StudentListBean.Item?) {
            val intent = Intent(fragment.context, StudentDetailForEditActivity::class.java)
            intent.putExtra("audit", audit)
            intent.putExtra(KEY, item)
            fragment.startActivityForResult(intent, 200)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.student_detail)
        initDatePicker()
        initData()
        initEvent()
    }

    private fun initDatePicker() {
        // The type flags enable year, month and day only; each pick rewrites the birthday text and
        // re-runs validator.
        birthdayPickerView = CommonTimePicker.build(this, selectedDate = Calendar.getInstance(),
                type = booleanArrayOf(true, true, true, false, false, false)) {
            birthday.text = Handler_Time.getInstance(it).yyyymmdd
            validator()
        }
    }

    private fun initData() {
        student?.let {
            photoPath = it.photo
            head.load(it.photo, placeholder = R.mipmap.default_avatar)
            name.text = it.name
            // Only "1" gives the first label; any other value, null included, gives the second.
            sex.text = if (it.sex == "1") "男" else "女"
            birthday.text = it.birthday
            relation.text = it.relation
            phone.text = it.parentPhone
            tvClassName.text = it.className

            val time = Handler_Time.getInstance(it.birthday)
            // The safe call passes null to setDate when Handler_Time yields no instance for the
            // stored birthday.
            birthdayPickerView.setDate(time?.calendar)

            // Phone and class become editable only in audit mode and only while classExchangeFlag
            // is 0; every other case falls into the read-only branch.
            if (audit && it.classExchangeFlag == 0) {
                iconEditPhone.visibility = View.VISIBLE
                iconEditClass.visibility = View.VISIBLE
                iconEditPhoneWord.visibility = View.VISIBLE
                iconEditClassWord.visibility = View.VISIBLE
                phone.isClickable = true
                tvClassName.isClickable = true
            } else {
                head.isEnabled = false
                phone.isEnabled = false
                tvClassName.isEnabled = false
                layoutClass.isEnabled = false
                tvPhotoChangeTip.visibility = View.GONE
                iconEditPhone.visibility = View.GONE
                iconEditClass.visibility = View.GONE
                iconEditPhoneWord.visibility = View.GONE
                iconEditClassWord.visibility = View.GONE

                // With exchangeFlag 2 the service buttons' row is hidden and the separate
                // agree/disagree row is shown instead; the relabelled buttons sit inside the
                // hidden row.
                if (it.exchangeFlag == 2) {
                    buttonGraduate.text = resources.getText(R.string.student_detail_agree)
                    buttonStopService.text = resources.getText(R.string.student_detail_disagree)
                    serviceLayout.visibility = View.GONE
                    agreeLayout.visibility = View.VISIBLE
                } else {
                    buttonGraduate.visibility = View.GONE
                    buttonTransfer.visibility = View.GONE
                    buttonStopService.visibility = View.GONE
                    buttonStopService.text = "恢复服务"
                    tips.visibility = View.VISIBLE
                    tips.text = "该学生正在申请从${it.oldClassName}换至${it.newClassName}，无法进行编辑操作"
                }

                // This runs after the else above. So for exchangeFlag 0 the three buttons are
                // hidden, then shown again, and the class-change tip is replaced by the reminder.
                // The "恢复服务" label set above stays on the stop-service button.
                if (it.exchangeFlag == 0) {
                    buttonGraduate.visibility = View.VISIBLE
                    buttonTransfer.visibility = View.VISIBLE
                    buttonStopService.visibility = View.VISIBLE
                    underPauseService = true
                    tips.visibility = View.VISIBLE
                    tips.text = resources.getText(R.string.tip_remind_open_service)
                }

                // Checked last, so a pending class change overrides any tip set above and hides
                // the service row whatever exchangeFlag is.
                if (it.classExchangeFlag == 1) {
                    tips.visibility = View.VISIBLE
                    tips.text = "该学生正在申请从${it.oldClassName}换至${it.newClassName}，无法进行编辑操作"
                    serviceLayout.visibility = View.GONE
                }
            }
        }
        // Runs even with no student; photoPath is then null, so the graduate button ends up
        // disabled.
        validator()
    }

    private fun initEvent() {
        agreeTextView.setOnClickListener {
            student?.let {
                // 1 and 2 are the two audit decisions passed to the presenter; its
                // auditExchangeClass callback closes the screen.
                presenter.auditExchangeClass(it.id, 1)
            }
        }
        disagreeTextView.setOnClickListener {
            student?.let {
                presenter.auditExchangeClass(it.id, 2)
            }
        }

        phone.setOnTextChangedListener { _, _, _, _ ->
        }
        head.setOnClickListener {
        }
        tvPhotoChangeTip.setOnClickListener {
            // The callback gets the new photo path. It is stored first so that studentEditFace can
            // load it once the server confirms.
            StudentFaceActivity.startActivityForResult(this) {
                photoPath = it
                student?.let { s -> presenter.studentEditFace(s.id, it) }
            }
        }

        buttonGraduate.setOnClickListener {
            // In audit mode graduating always asks for confirmation. Otherwise it only acts when
            // underPauseService was set, that is, when exchangeFlag was 0; in every other case the
            // tap does nothing.
            if (audit) {
                CommonDialog.show(this@StudentDetailForEditActivity, R.string.dialog_graduate) {
                    if (it) {
                        student?.let {
                            presenter.schoolGraduat(it.id)
                        }
                    }
                }
            } else {
                if (underPauseService) {
                    CommonDialog.show(this@StudentDetailForEditActivity, R.string.dialog_graduate) {
                        if (it) {
                            student?.let {
                                presenter.schoolGraduat(it.id)
                            }
                        }
                    }
                }
            }
        }
        buttonTransfer.setOnClickListener {
            // Same gating as graduation: always in audit mode, otherwise only when
            // underPauseService is true.
            if (audit) {
                CommonDialog.show(this@StudentDetailForEditActivity, R.string.dialog_transfer) {
                    if (it) {
                        student?.let {
                            presenter.schoolTransfer(it.id)
                        }
                    }
                }
            } else {
                if (underPauseService) {
                    CommonDialog.show(this@StudentDetailForEditActivity, R.string.dialog_transfer) {
                        if (it) {
                            student?.let {
                                presenter.schoolTransfer(it.id)
                            }
                        }
                    }
                }
            }
        }
        buttonStopService.setOnClickListener {
            // The same button either restores or stops service depending on underPauseService, and
            // each choice has its own confirm text.
            if (underPauseService) {
                CommonDialog.show(this@StudentDetailForEditActivity, R.string.dialog_restore_service) {
                    if (it) {
                        student?.let {
                            presenter.restoreService(it.id)
                        }
                    }
                }
            } else {
                CommonDialog.show(this@StudentDetailForEditActivity, R.string.dialog_stop_service) {
                    if (it) {
                        student?.let {
                            presenter.stopService(it.id)
                        }
                    }
                }
            }
        }

        iconEditClass.setOnClickListener {

        }
        iconEditPhone.setOnClickListener {

        }

        phone.setOnClickListener {
            if (audit) {
                // Mode 1 is sent from the phone field and mode 2 from the class field; the edited
                // student comes back through onActivityResult.
                student?.let { StudentChaneClassOrPhoneActivity.start(this@StudentDetailForEditActivity, 1, it.id, it.className, it.parentPhone, it) }
            }
        }

        tvClassName.setOnClickListener {
            if (audit)
                student?.let { StudentChaneClassOrPhoneActivity.start(this@StudentDetailForEditActivity, 2, it.id, it.className, it.parentPhone, it) }
        }
    }

    /**
     * The graduate button is enabled only when the photo path and all five text fields are
     * non-blank and the phone has at least 11 characters. For example, a 10-character phone keeps
     * it disabled even if everything else is filled.
     */
    private fun validator() {
        buttonGraduate.isEnabled = null != photoPath && !photoPath!!.isBlank()
                && !name.isBlank() && !sex.isBlank() && !birthday.isBlank() && !relation.isBlank()
                && !phone.isBlank() && phone.length() >= 11
    }

    /**
     * The result intent carries no student, unlike the delete and service callbacks below.
     */
    override fun leaveSchoolSuccess() {
        super.leaveSchoolSuccess()
        showToast("操作成功")
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun auditExchangeClass() {
        super.auditExchangeClass()
        showToast("操作成功")
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun deleteStudentSuccess() {
        showToast("删除成功")
        setResult(RESULT_OK, Intent().apply {
            putExtra(KEY, student)
        })
        finish()
    }

    override fun stopServiceSuccess() {
        showToast("操作成功")
        setResult(RESULT_OK, Intent().apply {
            putExtra(KEY, student)
        })
        finish()
    }

    override fun restoreServiceSuccess() {
        showToast("操作成功")
        setResult(RESULT_OK, Intent().apply {
            putExtra(KEY, student)
        })
        finish()
    }

    override fun getClassForChangeSuccess(bean: Class?) {
        // A null response or an empty list only shows a toast, and no picker is built.
        if (null == bean
                || bean.list.isEmpty()) {
            showToast(R.string.register_no_class_toast)
        } else {
            val context = this@StudentDetailForEditActivity
            this@StudentDetailForEditActivity.classDialogBuilder = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
                classBean = bean.list[options1]
                if (!TextUtils.equals(classBean?.name, tvClassName.text.toString()))
                    CommonDialog.show(this@StudentDetailForEditActivity, R.string.exchange_class_tip) {
                        if (it) {
                            student?.let {
                                // classBean's id is converted to Int before sending; the !! throws
                                // if the picked class has no id.
                                presenter.postExchangeClass(student!!.id, classBean?.id!!.toInt())
                            }
                        }
                    }
            }).apply {
                setSubmitColor(ContextCompat.getColor(context, R.color.theme_col))
                setCancelColor(ContextCompat.getColor(context, R.color.theme_col))
            }.build()
            @Suppress("UNCHECKED_CAST")
            classDialogBuilder?.setPicker(bean.list as List<IPickerViewData>?)
            classDialogBuilder?.show()
        }
    }

    override fun exchangeClass(success: Boolean) {
        // On failure the label is reset to the student's stored class, dropping any name shown for
        // the picked class.
        if (success) {
            tvClassName.text = classBean?.name
            setResult(RESULT_OK, Intent())
            finish()
        } else {
            tvClassName.text = student?.className
        }

    }

    override fun studentRegisterSuccess() {
        showToast("认证成功")
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun studentAuditSuccess() {
        showToast("审核成功")
        setResult(RESULT_OK, Intent().apply {
            putExtra(KEY, student)
        })
        finish()
    }

    override fun studentEditFace(success: Boolean) {
        // Nothing happens on failure. On success the launching intent itself is reused as the
        // result, carrying the updated photo and UPDATE_KEY.
        if (success) {
            showToast("修改成功")
            photoPath?.let {
                head.load(it, placeholder = R.mipmap.default_avatar)
                student?.photo = it
                intent.putExtra(KEY, student)
                intent.putExtra(UPDATE_KEY, true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * The result flag is ignored; the phone shown in the field is copied into the student and
     * returned.
     */
    override fun studentEditPhoneSuccess(result: Boolean) {
        showToast("修改成功")
        val intent = Intent()
        student?.parentPhone = phone.text.toString()
        intent.putExtra(KEY, student)
        intent.putExtra(UPDATE_KEY, true)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share SDK gets the result first, before the base class and this screen's own
        // handling.
        val umShareAPI = UMShareAPI.get(this)
        umShareAPI.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is not checked, so any OK result that carries a student under KEY updates
        // the shown phone and class. It also sets an updated result, but the screen stays open.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getSerializableExtra(KEY) != null) {
                val account_item = data.getSerializableExtra(KEY) as StudentListBean.Item
                phone.text = account_item.parentPhone
                tvClassName.text = account_item.className
                student?.className = account_item.className
                student?.parentPhone = account_item.parentPhone

                val intent = Intent()
                intent.putExtra(KEY, student)
                intent.putExtra(UPDATE_KEY, true)
                setResult(RESULT_OK, intent)

                val edit_class = data.getBooleanExtra("edit_class", false)
                // When the other screen reports a class edit, the view is locked the same way as a
                // pending class change in initData. The tip shows the old and new class names.
                if (edit_class) {
                    tips.text = "该学生正在申请从${account_item.className}换至${account_item.newClassName}，无法进行编辑操作"
                    tips.visibility = View.VISIBLE
                    serviceLayout.visibility = View.GONE
                    tvPhotoChangeTip.visibility = View.GONE
                    iconEditClass.visibility = View.GONE
                    iconEditPhone.visibility = View.GONE
                    iconEditClassWord.visibility = View.GONE
                    iconEditPhoneWord.visibility = View.GONE
                    phone.isEnabled = false
                    tvClassName.isEnabled = false
                }
            }
        }
    }
}
