/*
 * Shows a form for adding a student, or for an existing item either verifying it or editing only
 * the parent phone. Every field change runs validator, which enables save only when all fields are
 * filled. Save builds a parameter map and calls studentRegister, studentAudit or studentEditPhone
 * on the presenter, depending on whether an item was passed and on the audit flag. The matching
 * success callback sets RESULT_OK and finishes. For a new student the toolbar opens a share
 * dialog, and getShareLinkSuccess builds the share link from host and the teacher's data.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.ui.authenticate.dialog.StudentShareDialog
import com.rensatro.androidteacherside.ui.authenticate.presenter.StudentDetailPresenter
import com.rensatro.androidteacherside.ui.authenticate.view.StudentDetailView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.dialog.CommonTimePicker
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.UrlUtil
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.showToast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import java.io.Serializable
import java.util.Calendar

class StudentNewAddActivity(override val contentLayout: Int = R.layout.activity_student_new_add) : MvpActivity<StudentDetailPresenter>(), StudentDetailView {

    /**
     * Both launchers start this screen for a result with request code 200. Results carry the item
     * under KEY and, after a phone edit, true under UPDATE_KEY.
     */
    companion object {
        const val UPDATE_KEY = "update"
        const val KEY: String = "data"

        private const val SHARE_URL_DEMO = "https://h5online.school.example/student_auth/?"
        private const val SHARE_URL_TEST = "https://h5test.school.example/student_auth/?"

        /**
         * No item is put under KEY, so student is null and save registers a new student.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, StudentNewAddActivity::class.java)
            intent.putExtra("audit", false)
            activity.startActivityForResult(intent, 200)
        }

        /**
         * With an item, audit false gives verify mode and audit true locks everything but the
         * phone. A null item behaves like the Activity overload.
         */
        fun start(fragment: Fragment, audit: Boolean, item: StudentListBean.Item?) {
            val intent = Intent(fragment.context, StudentNewAddActivity::class.java)
            intent.putExtra("audit", audit)
            intent.putExtra(KEY, item as Serializable?)
            fragment.startActivityForResult(intent, 200)
        }
    }

    private val head: ImageView by bindView(R.id.head_img)
    private val headTips: TextView by bindView(R.id.head_img_tip)
    private val name: EditText by bindView(R.id.student_name_text)
    private val sex: TextView by bindView(R.id.sex_text)
    private val birthday: TextView by bindView(R.id.birth_text)
    private val relation: TextView by bindView(R.id.relation_text)
    private val phone: EditText by bindView(R.id.parent_phone_edit)
    private val save: TextView by bindView(R.id.save_change_text)

    private val sexLayout: View by bindView(R.id.sex_layout)
    private val birthLayout: View by bindView(R.id.birth_layout)
    private val relationLayout: View by bindView(R.id.relation_layout)
    private val sexIcon: ImageView by bindView(R.id.sex_icon)
    private val birthIcon: ImageView by bindView(R.id.birth_icon)
    private val relationIcon: ImageView by bindView(R.id.relation_icon)

    /**
     * Both are read once from the launching intent; missing extras give false and null, which is
     * the add-new case.
     */
    private val audit: Boolean by lazy { intent.getBooleanExtra("audit", false) }
    private val student: StudentListBean.Item? by lazy { intent.getSerializableExtra(KEY) as StudentListBean.Item? }

    /**
     * Sent as face_url and required by validator. It comes from the passed item or from
     * StudentFaceActivity's result.
     */
    private var photoPath: String? = null
    private lateinit var birthdayPickerView: TimePickerView
    /**
     * Blocks repeat saves until the answer comes: a failed register, audit or phone edit resets
     * it, and success finishes the screen.
     */
    private var canClick = true // 防止連續點擊
    private val sexData: List<String> = listOf("男", "女")
    private val relationData: List<String> = listOf("爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "叔叔", "阿姨")
    /**
     * Prefix of the share link; HostSelectListener can swap it for the other entry before sharing.
     */
    internal var host: String = SHARE_URL_DEMO


    /**
     * The picker must be built before initData, which calls setDate on it for an existing student.
     */
    override fun initData(savedInstanceState: Bundle?) {
        title = "新增学生"

        initDatePicker()
        initData()
        initEvent()
    }

    /**
     * Only the year, month and day columns are shown. A pick writes the date through
     * Handler_Time's yyyymmdd and rechecks the form.
     */
    private fun initDatePicker() {
        birthdayPickerView = CommonTimePicker.build(this, null, null, Calendar.getInstance(), booleanArrayOf(true, true, true, false, false, false), { date ->
            birthday.text = Handler_Time.getInstance(date).yyyymmdd
            validator()
        })
    }

    /**
     * Fills the form from the passed item and locks fields by mode. Sex "1" shows the first
     * option, and any other value shows the second. A new student instead gets the share action
     * and the first-run guide.
     */
    private fun initData() {
        if (student != null) {
            photoPath = student?.photo
            head.load(photoPath, false, R.mipmap.default_avatar)
            name.setText(student?.name)
            sex.text = if (student?.sex == "1") "男" else "女"
            birthday.text = student?.birthday
            relation.text = student?.relation
            phone.setText(student?.parentPhone)

            // picker data
            val handlerTime = Handler_Time.getInstance(student?.birthday)
            // Starts the birthday picker at the stored date; null is passed when Handler_Time
            // gives no instance.
            birthdayPickerView.setDate(handlerTime?.calendar)

            // Verify mode locks only the photo. The other branch also locks name, sex, birthday
            // and relation and hides their arrows, so only the phone stays editable.
            if (!audit) {
                head.isEnabled = false
                save.text = getString(R.string.student_detail_verify)
            } else {
                head.isEnabled = false
                sexLayout.isEnabled = false
                birthLayout.isEnabled = false
                relationLayout.isEnabled = false
                sexIcon.visibility = View.GONE
                birthIcon.visibility = View.GONE
                relationIcon.visibility = View.GONE
                name.isEnabled = false
                save.text = getString(R.string.student_detail_update)
            }
        } else {
            setRightTextListener(R.string.student_detail_action) { StudentShareDialog.show(supportFragmentManager) }
            setRightIcon(R.mipmap.student_detail_share)
            showGuide()
        }

        // Runs once so save starts enabled or disabled to match the prefilled fields.
        validator()
    }

    /**
     * Receives the sign id for the chosen platform. Only a completed share finishes the screen:
     * cancel keeps it open, and an error shows a toast and logs.
     */
    override fun getShareLinkSuccess(share: SHARE_MEDIA, sid: String) {
        val shareListener = object : UMShareListener {
            override fun onResult(p0: SHARE_MEDIA?) {
                finish()
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                this@StudentNewAddActivity.showToast("分享失败，请重试！")
                Common.log.e("UMeng+ : xxxx$p0   throwable: $p1")
            }

            override fun onStart(p0: SHARE_MEDIA?) {
            }
        }
        // 分享网页
        val url = "${host}teacher_id=${UserConfig.userId}&sign_id=$sid&teacher_name=${coding(UserConfig.userName)}&class_name=${coding(UserConfig.userInfo?.className ?: "")}"
        val umWeb = UMWeb(url)
        umWeb.title = "学生认证"
        umWeb.description = "快来填写您宝贝的资料吧！"

        ShareAction(this).setPlatform(share)
                .withMedia(umWeb)
                .setCallback(shareListener)
                .share()
    }

    /**
     * 对需要传输的信息进行编码
     */
    private fun coding(origin: String): String {
        return UrlUtil.getURLEncoderString(origin)
    }

    /**
     * Finishes with RESULT_OK and an intent that carries no extras.
     */
    override fun studentRegisterSuccess() {
        canClick = true
        showToast("认证成功")
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Keeps the base failure handling and only re-enables save.
     */
    override fun studentRegisterFailed() {
        super.studentRegisterFailed()
        canClick = true
    }

    /**
     * Returns the unchanged item under KEY.
     */
    override fun studentAuditSuccess() {
        showToast("审核成功")
        val intent = Intent()
        intent.putExtra(KEY, student as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun studentEditPhoneSuccess(result: Boolean) {
        canClick = true
        // A failed edit keeps the form open for another try.
        if (!result) return
        showToast("修改成功")
        val intent = Intent()
        // The item is updated in place before it is returned, so the caller receives the new
        // phone; UPDATE_KEY marks the result as a phone edit.
        student?.parentPhone = phone.text.toString()
        intent.putExtra(KEY, student as Serializable?)
        intent.putExtra(UPDATE_KEY, true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initEvent() {
        // Typing in name or phone rechecks the form on every change.
        name.setOnTextChangedListener { _, _, _, _ -> validator() }
        phone.setOnTextChangedListener { _, _, _, _ -> validator() }
        head.setOnClickListener {
            // The face capture result replaces photoPath and the avatar, then the form is
            // revalidated.
            StudentFaceActivity.startActivityForResult(this) {
                photoPath = it
                head.load(it, false, R.mipmap.default_avatar)
                validator()
            }
        }
        headTips.setOnClickListener {
        }
        sexLayout.setOnClickListener {
            // Hides the keyboard before the picker opens.
            hideSoftKeyboard(this)
            val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                sex.text = sexData[options1]
                validator()
            })
            pickerView.setSubmitColor(ContextCompat.getColor(this, R.color.theme_col))
            pickerView.setCancelColor(ContextCompat.getColor(this, R.color.theme_col))
            val m = pickerView.build<String>()

            m.setPicker(sexData)
            m.show()
        }

        birthLayout.setOnClickListener {
            // Reuses the single picker from initDatePicker, which is preset to the stored birthday
            // for an existing student.
            birthdayPickerView.show()
        }

        relationLayout.setOnClickListener {
            hideSoftKeyboard(this)
            val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                relation.text = relationData[options1]
                validator()
            })
            pickerView.setSubmitColor(ContextCompat.getColor(this, R.color.theme_col))
            pickerView.setCancelColor(ContextCompat.getColor(this, R.color.theme_col))
            val m = pickerView.build<String>()
            m.setPicker(relationData)
            m.show()
        }

        save.setOnClickListener {
            // canClick drops to false before the request; only the presenter callbacks set it
            // back.
            if (canClick) {
                canClick = false
                val params = mutableMapOf<String, String>()
                params["face_url"] = photoPath ?: ""
                params["student_name"] = name.text.toString()
                // Any text other than the first sex option is sent as "2". A blank field cannot
                // reach here, because validator keeps save disabled.
                params["sex"] = if (sex.text.toString() == "男") "1" else "2"
                params["birthday"] = birthday.text.toString()
                params["relation"] = relation.text.toString()
                params["phone"] = phone.text.toString()

                // No item sends the full map for registration. Audit true sends only the id and
                // phone. Audit false adds student_id to the map and sends it for verification.
                if (student == null) {
                    presenter.studentRegister(params)
                } else {
                    if (audit) {
                        presenter.studentEditPhone(student!!.id.toString(), phone.text.toString())
                    } else {
                        params["student_id"] = student!!.id.toString()
                        presenter.studentAudit(params)
                    }
                }
            }
        }
    }

    /**
     * Example: the phone "1380013800" has 10 characters and keeps save disabled; one more digit
     * enables it if every other field is set. An empty or blank photo path also fails.
     */
    private fun validator() {
        save.isEnabled = photoPath != null
                && !photoPath.isNullOrBlank()
                && !name.isBlank()
                && !sex.isBlank()
                && !birthday.isBlank()
                && !relation.isBlank()
                && !phone.isBlank()
                && phone.length() >= 11
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // UMShareAPI gets the result before the base class, so the share platforms' callbacks
        // reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 展示引导
     */
    private fun showGuide() {
        // The class-name label and a show count of 1 keep the guide from reappearing once it has
        // been shown. It highlights the toolbar text, and because it is not cancelable everywhere,
        // it closes through guide_btn.
        NewbieGuide.with(this).setLabel(this.javaClass.name)
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(rightText, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                        .setLayoutRes(R.layout.guide_student_detail, R.id.guide_btn)
                        .setEverywhereCancelable(false))
                .show()
    }
}
