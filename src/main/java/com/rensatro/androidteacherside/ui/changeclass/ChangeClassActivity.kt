/*
 * Screen where the user picks a new class and saves it through UpgradeClassPresenter. initData
 * wires the save button and the picker, seeds upgradeBean from the intent and asks the presenter
 * for the class list, which comes back in getClassListSucc. Saving checks the input, asks for
 * confirmation and calls presenter.upgrade. Its success arrives in changeClassSucc, which stores
 * the new class name in UserConfig and returns RESULT_OK. When the screen is opened with byChange,
 * the back icon is hidden and back press closes every activity until a save succeeds.
 */
package com.rensatro.androidteacherside.ui.changeclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.androidteacherside.ui.changeclass.presenter.UpgradeClassPresenter
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

class ChangeClassActivity(
        override val contentLayout: Int = R.layout.activity_change_class)
    : MvpActivity<UpgradeClassPresenter>(), UpgradeClassView {
    companion object {
        const val KEY: String = "new_class_name"
        /**
         * Both start methods pass this code to startActivityForResult, so the caller can match the
         * RESULT_OK sent by changeClassSucc.
         */
        const val requestCode = 300
        /**
         * The bean goes in the "data" extra, which the lazy data property reads, and the result
         * returns to the fragment.
         */
        fun start(fragment: Fragment, data: UpgradeClassBean, byChange: Boolean = false) {
            val intent = Intent(fragment.context, ChangeClassActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra(BY_CHANGE, byChange)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * No bean is passed here, so the picker stays inert until getClassListSucc sets
         * upgradeBean.
         */
        fun start(activity: Activity, byChange: Boolean = false) {
            val intent = Intent(activity, ChangeClassActivity::class.java)
            intent.putExtra(BY_CHANGE, byChange)
            activity.startActivityForResult(intent, requestCode)
        }

        const val BY_CHANGE: String = "byChange"
    }

    /**
     * 是否因班级变更而进入（保存新班级前不能返回）
     */
    private var byChange: Boolean = false

    internal val classNameET: EditText by bindView(R.id.act_change_class_name)
    private val classLayout: LinearLayout by bindView(R.id.act_change_class_layout)
    var classDialogBuilder: OptionsPickerView<String>? = null
    var upgradeBean: UpgradeClassBean? = null
    /**
     * This is null when the activity was started without a "data" extra.
     */
    private val data: UpgradeClassBean? by lazy {
        intent.getSerializableExtra("data") as UpgradeClassBean?
    }
    var className: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        byChange = intent.getBooleanExtra(BY_CHANGE, false)
        setTitle("变更班级")
        // The checks run in order: a blank name, the current class name (allowed when classState
        // is "2"), the "暂无班级" placeholder, and then the name plus a "班" suffix. For example, with
        // the current class "三班", typing "三" fails the last check.
        setRightTextListener("保存") {
            val newClassName = classNameET.getText().toString()
            if (!newClassName.isNullOrBlank()) {
                if (TextUtils.equals(UserConfig.getUserInfo()?.className, newClassName)
                        && !TextUtils.equals("2", upgradeBean?.classState)) {
                    showToast("变更班级不能选择本班")
                    return@setRightTextListener
                }
                if (TextUtils.equals("暂无班级", classNameET.text.toString())) {
                    showToast("需要选择班级后才能进行保存")
                    return@setRightTextListener
                }
                if (TextUtils.equals("${newClassName}班", UserConfig.getUserInfo()?.className)) {
                    showToast("变更班级不能选择本班")
                } else {
                    // The dialog adds "班" only when the name lacks it, so "三" and "三班" both read
                    // as 三班.
                    CommonDialog.show(this, if (newClassName.endsWith("班")) {
                        "你确定要进行变更至${newClassName}吗？"
                    } else
                        "你确定要进行变更至${newClassName}班吗？") { isPositive ->
                        if (isPositive) {
                            presenter.upgrade(classNameET.text.toString())
                        }
                    }
                }
            } else {
                showToast("班级不能为空")
            }

        }
        classLayout.setOnClickListener {
            // Nothing happens until upgradeBean exists, and an empty list only shows a toast.
            upgradeBean?.let { upgradeBean ->
                if (this.upgradeBean == null || upgradeBean.list.isEmpty()) {
                    showToast(R.string.register_no_class_toast)
                    return@let
                }
                val optionsPickerBuilder = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    className = upgradeBean.list[options1]
                    // The save button is re-enabled only when the pick differs from the text
                    // already shown.
                    if (!TextUtils.equals(className, classNameET.text.toString())) {
                        classNameET.setText(className)
                        rightText?.isClickable = true
                        rightText?.isEnabled = true
                    }
                })
                optionsPickerBuilder.setSubmitColor(ContextCompat.getColor(this, R.color.gray_ffa4a4a4))
                optionsPickerBuilder.setCancelColor(ContextCompat.getColor(this, R.color.gray_ffa4a4a4))
                // The picker is rebuilt on every tap, so it always reflects the latest list.
                classDialogBuilder = optionsPickerBuilder.build<String>()
                classDialogBuilder?.setPicker(upgradeBean.list)
                classDialogBuilder?.show()
            }
        }
        // Intent data is shown at once and is replaced when getClassListSucc delivers the fetched
        // list.
        data?.let {
            upgradeBean = it
        }


        presenter.getClassForUpgrade()
        if (byChange) {
            // The dialog's callback does nothing; the dialog only informs the user, and hiding the
            // back icon keeps them on this screen.
            CommonDialog.show(this, "你所在的班级进行了变更操作，请重新选择你的班级。", true) { isPositive ->
            }
            setBackIconHidden(true)
        }
    }

    override fun getClassListSucc(data: UpgradeClassBean) {
        upgradeBean = data
        // With the placeholder text, save is rejected until a real class is picked, and the back
        // icon stays hidden.
        if (TextUtils.equals("2", data.classState)) {//班级有调整
            classNameET.setText("暂无班级")
            setBackIconHidden(true)
        } else {
            classNameET.setText(UserConfig.getUserInfo()?.className)
        }

    }

    override fun changeClassSucc() {
        // Clearing byChange restores normal back behaviour in onBackPressed.
        byChange = false
        setBackIconHidden(false)
        Common.rxBus.post(RobotEvent(false))
        UserConfig.getUserInfo()?.let {
            // The stored name always ends in "班", for example "三" becomes "三班" and "三班" is kept as
            // is.
            it.className = if (classNameET.text.toString().endsWith("班")) {
                classNameET.text.toString()
            } else
                "${classNameET.text.toString()}班"

            UserConfig.saveUser(it)
        }

        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onBackPressed() {
        // Until a save succeeds, backing out closes every activity instead of returning to an
        // earlier screen.
        if (byChange) {
            ActivityManager.finishAllActivity()
        } else {
            super.onBackPressed()
        }
    }
}
