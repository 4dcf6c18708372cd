package com.rensatro.androidteacherside.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.AddressBean
import com.rensatro.androidteacherside.model.City
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.model.District
import com.rensatro.androidteacherside.model.DistrictBean
import com.rensatro.androidteacherside.model.RegisterPostBean
import com.rensatro.androidteacherside.model.School
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.ui.login.presenter.RegisterPresenter
import com.rensatro.androidteacherside.ui.login.view.RegisterView
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.EditTextValidator
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast

/**
 * Activity that collects a region, school and class for a registration begun on an earlier screen,
 * then gathers a face image and submits everything through the presenter. The layout is supplied
 * through the constructor's default value.
 */
class RegisterInfoActivity(override val contentLayout: Int = R.layout.activity_register_info) :
    MvpActivity<RegisterPresenter>(), RegisterView, View.OnClickListener {
    companion object {
        /**
         * The partly filled RegisterPostBean travels under the "data" extra, and initView reads it
         * back with the same key and casts it to RegisterPostBean.
         */
        fun start(activity: Activity, registerPostBean: RegisterPostBean) {
            val intent = Intent(activity, RegisterInfoActivity::class.java)
            intent.putExtra("data", registerPostBean)
            activity.startActivity(intent)
        }
    }


    override val isTitleBar = false

    /**
     * initView sets up the validator and the bean before initEvent attaches listeners, because the
     * nextView click handler uses both.
     */
    override fun initData(state: Bundle?) {
        initView()
        initEvent()
    }

    private lateinit var validator: EditTextValidator
    /**
     * Each picker is built from a presenter result and cached here, and null means its list must
     * be fetched again on the next tap. The school and class pickers are set to null when the
     * selection above them changes.
     */
    private var addressDialogBuilder: OptionsPickerView<IPickerViewData>? = null
    private var schoolDialogBuilder: OptionsPickerView<IPickerViewData>? = null
    private var classDialogBuilder: OptionsPickerView<IPickerViewData>? = null
    private lateinit var mRegisterPostBean: RegisterPostBean
    /**
     * These are the current selections, and each depends on the one before it: region, then
     * school, then class.
     */
    private var districtBean: DistrictBean? = null
    private var schoolBean: School.Item? = null
    private var classBean: Class.Item? = null

    private fun initView() {
        validator = EditTextValidator(this, nextView)
        validator.add(EditTextValidator.ValidationModel(addressNameView, EditTextValidator.ValidationExecutor()))
        validator.add(EditTextValidator.ValidationModel(schoolNameView, EditTextValidator.ValidationExecutor()))
        validator.add(EditTextValidator.ValidationModel(classNameView, EditTextValidator.ValidationExecutor()))
        validator.execute()
        mRegisterPostBean = intent.getSerializableExtra("data") as RegisterPostBean
    }

    private fun initEvent() {
        addressNameView.setOnClickListener(this)
        schoolNameView.setOnClickListener(this)
        classNameView.setOnClickListener(this)
        nextView.setOnClickListener(this)
    }

    /**
     * Clears the school text and cached school picker, then does the same one level down for the
     * class.
     */
    private fun initSchool() {
        schoolNameView.text = ""
        schoolDialogBuilder = null
        initClass()
    }

    private fun initClass() {
        classNameView.text = ""
        classDialogBuilder = null
    }

    /**
     * Each selector opens its cached picker if one exists, and otherwise asks the presenter for
     * the list; the success callbacks below build and show the picker. The school needs a region
     * first, and the class needs both a region and a school; a missing prerequisite shows a toast
     * and returns.
     */
    override fun onClick(v: View?) {
        when (v) {
            addressNameView -> {
                if (addressDialogBuilder != null) {
                    addressDialogBuilder!!.show()
                } else {
                    presenter.getProvincesList()
                }
            }
            schoolNameView -> {
                if (districtBean == null) {
                    showToast(R.string.register_select_school_area_toast)
                    return
                }
                if (schoolDialogBuilder != null) {
                    schoolDialogBuilder!!.show()
                } else {
                    presenter.getSchoolList(districtBean!!)
                }
            }
            classNameView -> {
                if (districtBean == null) {
                    showToast(R.string.register_select_school_area_toast)
                    return
                }
                if (schoolBean == null) {
                    showToast(R.string.register_select_school_toast)
                    return
                }
                if (classDialogBuilder != null) {
                    classDialogBuilder!!.show()
                } else {
                    presenter.getClassList(schoolBean!!.id)
                }
            }
            nextView -> {
                // If any of these four checks fails, the click does nothing.
                if (validator.validate() && districtBean != null && schoolBean != null && classBean != null) {
                    // Collect the face image first; registration is submitted with its uploaded url
                    CommonFaceActivity.startActivityForResult(
                        this,
                        R.string.face_gather,
                        true
                    ) { url ->
                        mRegisterPostBean.province = districtBean!!.province
                        // These fields are read inside the face callback, so they take the
                        // selections current when the face result arrives.
                        mRegisterPostBean.city = districtBean!!.city
                        mRegisterPostBean.district = districtBean!!.district
                        mRegisterPostBean.schoolId = schoolBean!!.id
                        mRegisterPostBean.schoolName = schoolBean!!.name
                        mRegisterPostBean.classId = classBean!!.id
                        mRegisterPostBean.faceUrl = url
                        presenter.register(mRegisterPostBean)
                    }
                }
            }
        }
    }

    /**
     * A null result returns here and leaves addressDialogBuilder null, so the next tap fetches
     * again. On confirm, the three wheel indices pick from the nested lists: for example, (1, 0,
     * 2) gives list[1].pname, list[1].cityList[0].cname and
     * list[1].cityList[0].districtList[2].dname.
     */
    override fun getProvincesListSuccess(addressBean: AddressBean?) {
        if (addressBean == null) return
        val context = this
        addressDialogBuilder = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, options2, options3, _ ->
            districtBean = DistrictBean(
                addressBean.list[options1].pname,
                addressBean.list[options1].cityList[options2].cname,
                addressBean.list[options1].cityList[options2].districtList[options3].dname)
            // Only a changed address resets school and class. performClick then sends the school
            // view through onClick, which now passes the region check and fetches schools for the
            // new district. Picking the same address again keeps the existing choices.
            if (districtBean?.address != addressNameView.text.toString()) {
                addressNameView.setText(districtBean?.address)
                initSchool()
                schoolNameView.performClick()
            }
        })
            .setSubmitColor(ContextCompat.getColor(context, R.color.theme_col))
            .setCancelColor(ContextCompat.getColor(context, R.color.theme_col))
            .build()

        // Builds the second and third wheel levels parallel to addressBean.list. options2Items[i]
        // holds the cities of province i, and options3Items[i][j] holds the districts of city j in
        // that province, so the linked wheels line up index for index.
        val options2Items = ArrayList<ArrayList<City>>()
        val options3Items = ArrayList<ArrayList<ArrayList<District>>>()
        for (i in addressBean.list.indices) {
            options2Items.add(addressBean.list[i].cityList)
            val options3Item = ArrayList<ArrayList<District>>()
            for (j in addressBean.list[i].cityList.indices) {
                options3Item.add(addressBean.list[i].cityList[j].districtList)
            }
            options3Items.add(options3Item)
        }
        addressDialogBuilder?.setPicker(addressBean.list, options2Items, options3Items)
        addressDialogBuilder?.show()
    }

    /**
     * A null or empty list shows a toast and leaves schoolDialogBuilder as it was, so a later tap
     * asks the presenter again when it is null.
     */
    override fun getSchoolListSuccess(school: School?) {
        if (school == null || school.list.isEmpty()) {
            showToast(R.string.register_no_school_toast)
            return
        }
        val context = this
        schoolDialogBuilder = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
            schoolBean = school.list[options1]
            // A different school clears the class and opens the class selector through onClick,
            // which now passes both checks and loads classes for schoolBean.id.
            if (schoolBean?.name != schoolNameView.text.toString()) {
                schoolNameView.text = schoolBean?.name
                initClass()
                classNameView.performClick()
            }
        })
            .setSubmitColor(ContextCompat.getColor(context, R.color.theme_col))
            .setCancelColor(ContextCompat.getColor(context, R.color.theme_col))
            .build()
        schoolDialogBuilder?.setPicker(school.list)
        schoolDialogBuilder?.show()
    }

    /**
     * Follows the same pattern as the school list one level down. Class is the last step, so a
     * selection only updates the text and starts no further pickers.
     */
    override fun getClassListSuccess(classInfo: Class?) {
        if (classInfo == null || classInfo.list.isEmpty()) {
            showToast(R.string.register_no_class_toast)
            return
        }
        val context = this
        classDialogBuilder = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
            classBean = classInfo.list[options1]
            if (classBean?.name != classNameView.text.toString()) {
                classNameView.text = classBean?.name
            }
        })
            .setSubmitColor(ContextCompat.getColor(context, R.color.theme_col))
            .setCancelColor(ContextCompat.getColor(context, R.color.theme_col))
            .build()
        classDialogBuilder?.setPicker(classInfo.list)
        classDialogBuilder?.show ()
    }

    /**
     * The returned user is not used here; success only moves on to the finish screen.
     */
    override fun registerSuccess(user: UserBean?) {
        RegisterFinishActivity.start(this)
    }

    /**
     * These views come from bindView delegates keyed by ids in activity_register_info, and are
     * first read in initView and the click handlers.
     */
    private val addressNameView: AppCompatTextView by bindView(this, R.id.tv_address_name)
    private val schoolNameView: AppCompatTextView by bindView(this, R.id.tv_school_name)
    private val classNameView: AppCompatTextView by bindView(this, R.id.tv_class_name)
    private val nextView: View by bindView(this, R.id.btn_input_pwd_next)
}
