/*
 * Collects a student's face photo, name, sex, birthday, guardian relation and parent phone,
 * enables saving only when all are filled, and submits them as a parameter map through the
 * presenter. An optional student item from the intent prefills the fields, and audit mode locks
 * some of them; without an item a one-time guide appears. Every input change re-runs validator().
 * Presenter callbacks close the screen with the student in the result. The share callback builds a
 * link from host plus teacher data.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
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
import java.util.Calendar

// 学生身份认证
class StudentDetailActivity(override val contentLayout: Int = R.layout.activity_student_detail) : MvpActivity<StudentDetailPresenter>(), StudentDetailView {

    private val head: ImageView by bindView(R.id.head_img)
    private val name: TextView by bindView(R.id.student_name_text)
    private val sex: TextView by bindView(R.id.sex_text)
    private val birthday: TextView by bindView(R.id.birth_text)
    private val relation: TextView by bindView(R.id.relation_text)
    private val phone: TextView by bindView(R.id.parent_phone_edit)
    private val save: TextView by bindView(R.id.save_change_text)
    private val disagree: TextView by bindView(R.id.act_student_detail_disagree)
    private val relationLayout: View by bindView(R.id.relation_layout)
    private val relationIcon: ImageView by bindView(R.id.relation_icon)

    /**
     * Assigned in initDatePicker, which must run before initData() calls setDate on it, or the
     * lateinit access throws.
     */
    private lateinit var birthdayPickerView: TimePickerView

    // 是否为审核
    private val audit: Boolean by lazy { intent.getBooleanExtra("audit", false) }
    // item传递的数据,如果存在是修改学生信息,如果不存在是学生认证
    private val student: StudentListBean.Item? by lazy { intent.getSerializableExtra(KEY) as StudentListBean.Item? }
    private val sexData = listOf("男", "女")

    /**
     * Comes from the prefilled student or from the face screen; while null, validator keeps save
     * disabled.
     */
    internal var photoPath: String? = null
    /**
     * The relation picker's selected index reads straight from this list, so index 0 gives 爸爸.
     */
    internal val relationData = listOf("爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "叔叔", "阿姨")

    /**
     * Ends with "?" so getShareLinkSuccess can append query parameters directly;
     * HostLongClickListener may swap it for its other host.
     */
    internal var host = SHARE_URL_DEMO

    companion object {
        /**
         * Opens with no item, so initData shows the guide; request code 200 as in the fragment
         * variant.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, StudentDetailActivity::class.java)
            intent.putExtra("audit", false)
            activity.startActivityForResult(intent, 200)
        }

        /**
         * The item may be null and is read back with getSerializableExtra, so it travels as a
         * Serializable extra.
         */
        fun start(fragment: Fragment, audit: Boolean, item: StudentListBean.Item?) {
            val intent = Intent(fragment.context, StudentDetailActivity::class.java)
            intent.putExtra("audit", audit)
            intent.putExtra(KEY, item)
            fragment.startActivityForResult(intent, 200)
        }
        /**
         * KEY names both the incoming item extra and the student returned in results; UPDATE_KEY
         * flags the phone-edit result.
         */
        const val KEY = "data"
        const val UPDATE_KEY = "update"

        // 测试分享链接
        private const val SHARE_URL_TEST = "https://h5test.example/student_auth/?"
        // 正式分享链接
        private const val SHARE_URL_DEMO = "https://h5online.example/student_auth/?"
    }

    /**
     * Picker first so initData can set its date, then prefill, then listeners.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.student_detail)
        initDatePicker()// 初始化生日选择器
        initData() // 初始化数据
        initEvent() // 绑定事件
    }

    private fun initDatePicker() { //设置时间选择
        // The boolean array shows only year, month and day; the picked date is written back
        // through Handler_Time and revalidated.
        birthdayPickerView = CommonTimePicker.build(this, null, null, Calendar.getInstance(), booleanArrayOf(true, true, true, false, false, false)) { date ->
            birthday.text = Handler_Time.getInstance(date).yyyymmdd
            validator()
        }
    }

    private fun initData() {
        // The if/else inside let yields Unit, not null, so the elvis branch runs only when student
        // itself is null.
        student?.let {
            photoPath = it.photo
            head.load(it.photo,
                    placeholder = R.mipmap.default_avatar)
            name.text = it.name
            // Only "1" shows 男; any other value shows 女. Save maps 男 back to "1" and anything else
            // to "2".
            sex.text = if (it.sex == "1") "男" else "女"
            birthday.text = it.birthday
            relation.text = it.relation
            phone.text= it.parentPhone
            // If parsing fails, date is null and date?.calendar passes null to setDate.
            val date = Handler_Time.getInstance(it.birthday)
            birthdayPickerView.setDate(date?.calendar)

            // Audit locks photo, relation picker (hiding its icon) and name; phone stays editable
            // either way.
            if (audit) {
                head.isEnabled = false
                relationLayout.isEnabled = false
                relationIcon.visibility = View.GONE
                name.isEnabled = false
            } else {
                head.isEnabled = false
            }
        } ?: showGuide() // 如果是第一次上传的学生信息，弹出引导
        // Runs once after prefill so the save state matches the loaded data.
        validator()
    }

    private fun showGuide() {
        // Keyed by the class name with show count 1 and alwaysShow false, so it appears a single
        // time; it can only be dismissed through guide_btn.
        NewbieGuide.with(this)
                .setLabel(javaClass.name)
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(
                        GuidePage.newInstance()
                                .addHighLight(rightText,
                                        HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                                .setLayoutRes(R.layout.guide_student_detail, R.id.guide_btn)
                                .setEverywhereCancelable(false)
                ).show()

    }

    private fun initEvent() {
        disagree.setOnClickListener { finish() }//不同意
        // Name and phone revalidate on every change; sex has no listener here, so it only changes
        // by prefill.
        name.setOnTextChangedListener { _, _, _, _ -> validator() }//名字改变
        phone.setOnTextChangedListener { _, _, _, _ -> validator() }//电话改变
        birthday.setOnClickListener {//生日点击
            hideSoftKeyboard()//隐藏键盘
            birthdayPickerView.show()
        }

        // The face screen hands back a photo path, which replaces photoPath and reloads the
        // avatar.
        head.setOnClickListener { StudentFaceActivity.startActivityForResult(this) { it ->//找到了学生脸照片地址
            photoPath = it
            head.load(it, placeholder = R.mipmap.default_avatar)
            validator()
        } }

        relationLayout.setOnClickListener {//关系布局点击
            hideSoftKeyboard()//隐藏键盘
            // A new picker is built on each click; options1 indexes relationData.
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->//展示关系选择对话框(爸爸,妈妈,爷爷,奶奶,外公,外婆,叔叔,阿姨)
                relation.text = relationData[options1]
                validator()
            }).apply {
                this.setSubmitColor(ContextCompat.getColor(this@StudentDetailActivity, R.color.theme_col))
                this.setCancelColor(ContextCompat.getColor(this@StudentDetailActivity, R.color.theme_col))
            }.build<Any>()
                    .apply { setPicker(relationData) }//列表显示爸爸,妈妈,爷爷,奶奶,外公,外婆,叔叔,阿姨选项
                    .show()
        }

        // Fires only while validator has enabled the button; a null photoPath is sent as an empty
        // string.
        save.setOnClickListener { //如果图标,姓名,性别,生日,关系,电话不为空,可以点击保存
            //提交信息
            val params = linkedMapOf<String, String>()
            params.put("face_url", photoPath ?: "")
            params.put("student_name", name.text.toString())
            params.put("sex", if (sex.text.toString() == "男") "1" else "2")
            params.put("birthday", birthday.text.toString())
            params.put("relation", relation.text.toString())
            params.put("phone", phone.text.toString())//家长电话
            presenter.studentRegister(params)//学生认证
        }

    }
    //如果图标,姓名,性别,生日,关系,电话不为空,可以点击保存
    internal fun validator() {
        // Every field must be non-blank and the phone at least 11 characters. A 10-character
        // number such as 1380013800 keeps save disabled even with all else filled.
        save.isEnabled = photoPath != null && !photoPath!!.isBlank() && !name.isBlank() && !sex.isBlank() && !birthday.isBlank() && !relation.isBlank() && !phone.isBlank() && phone.length() >= 11
    }

    /**
     * Builds the share URL for the chosen platform and shares it as a web card; the screen closes
     * only from onResult.
     */
    override fun getShareLinkSuccess(share: SHARE_MEDIA, sid: String) {
        val umShareListener = object : UMShareListener {
            override fun onStart(p0: SHARE_MEDIA) {
            }

            override fun onResult(p0: SHARE_MEDIA) {
                showToast("分享成功")
                finish()
            }

            override fun onError(p0: SHARE_MEDIA, p1: Throwable) {
                showToast("分享失败，请重试！")
                // Errors just toast and log, leaving the screen open for another try.
                Common.log.e("UMeng+ : xxxx$p0   throwable: $p1")
            }

            override fun onCancel(p0: SHARE_MEDIA) {
                showToast("已取消分享")
            }

        }
        // With userId 7 and sid "abc" this gives host +
        // "teacher_id=7&sign_id=abc&teacher_name=…&class_name=…". Only the names are URL-encoded,
        // and a missing class name becomes empty.
        val targetUrl = "$host" +
                "teacher_id=${UserConfig.userId}" +
                "&sign_id=$sid" +
                "&teacher_name=${coding(UserConfig.userName)}" +
                "&class_name=${coding(UserConfig.userInfo?.className ?: "")}"

        //网页分享
        val web = UMWeb(targetUrl)
        web.title = "学生认证"//标题
        web.description = "快来填写您宝贝的资料吧！"//描述
        ShareAction(this)
                .setPlatform(share)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
    }


    /**
     * URL编码
     * @return String
     * @param origin String
     */
    private fun coding(origin: String): String = UrlUtil.getURLEncoderString(origin)

    /**
     * Returns the incoming student, null for a new registration, under KEY with RESULT_OK.
     */
    override fun studentRegisterSuccess() {
        showToast("认证成功")
        setResult(RESULT_OK, Intent().putExtra(KEY, student))
        finish()
    }

    /**
     * Same result shape as registration, without UPDATE_KEY.
     */
    override fun studentAuditSuccess() {
        showToast("审核成功")
        val intent = Intent()
        intent.putExtra(KEY, student)
        setResult(RESULT_OK, intent)
        finish()
    }

    //修改家长电话返回监听
    override fun studentEditPhoneSuccess(result: Boolean) {
        showToast("修改成功")
        val intent = Intent()
        // Copies the edited phone into the student before returning it; when student is null
        // nothing is written. UPDATE_KEY true marks this as an edit.
        student?.parentPhone = phone.text.toString()//家长电话
        intent.putExtra(KEY, student)
        intent.putExtra(UPDATE_KEY, true)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes results to UMShareAPI first so the share SDK receives the platform's reply.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
