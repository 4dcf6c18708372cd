/*
 * Runs the network side of a registration screen: each public method builds its request arguments,
 * sends them through ApiExecutor.apiService with the shared request helper, and passes the parsed
 * result to the attached RegisterView. Every subscriber is built from the presenter's context and
 * disposable, and results go through view?, so nothing is delivered while no view is attached. The
 * methods keep no state between calls. getSchoolList and getClassList take the same province,
 * city, district and school id values that register later sends, so a caller can collect them step
 * by step before registering.
 */
package com.rensatro.androidteacherside.ui.login.presenter

import com.rensatro.androidteacherside.model.AddressBean
import com.rensatro.androidteacherside.model.CheckPhoneBean
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.model.DistrictBean
import com.rensatro.androidteacherside.model.RegisterPostBean
import com.rensatro.androidteacherside.model.School
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.login.view.RegisterView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter
import com.rensatro.wd.library.util.showToast

class RegisterPresenter : MvpPresenter<RegisterView>() {

    /**
     * The phone goes out with a fixed "0" as the second argument; the returned string is ignored
     * and the view only hears that the call succeeded.
     */
    fun sendVerifyCode(phone: String) {
        request(
            ApiExecutor.apiService.sendVerifyCode(
                phone,
                "0"
            ),
            object : HttpSubscriber<String?>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.sendVerifyCodeSuccess()
                }
            }
        )
    }

    /**
     * The CheckPhoneBean, which may be null, is handed to the view unchanged.
     */
    fun checkVerifyCode(phone: String, code: String) {
        request(
            ApiExecutor.apiService.checkVerifyCode(
                phone,
                code
            ),
            object : HttpSubscriber<CheckPhoneBean?>(context, disposable) {
                override fun requestComplete(data: CheckPhoneBean?) {
                    view?.checkVerifyCodeSuccess(data)
                }
            }
        )
    }

    /**
     * No arguments are sent; the whole AddressBean result goes to the view.
     */
    fun getProvincesList(){
        request(
            ApiExecutor.apiService.getProvincesList(),
            object : HttpSubscriber<AddressBean?>(context, disposable){
                override fun requestComplete(data: AddressBean?) {
                    view?.getProvincesListSuccess(data)
                }
            })
    }

    /**
     * Builds a fresh map holding only these three keys, without the base parameters that register
     * starts from.
     */
    fun getSchoolList(districtBean: DistrictBean){
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["province"] = districtBean.province
        paramsMap["city"] = districtBean.city
        paramsMap["district"] = districtBean.district
        request(
            ApiExecutor.apiService.getSchoolList(paramsMap),
            object : HttpSubscriber<School?>(context, disposable){
                override fun requestComplete(data: School?) {
                    view?.getSchoolListSuccess(data)
                }
            }
        )
    }

    /**
     * The id is sent under the key school_id, the same key register uses.
     */
    fun getClassList(id: String){
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["school_id"] = id
        request(
            ApiExecutor.apiService.getClassList(paramsMap),
            object : HttpSubscriber<Class?>(context, disposable){
                override fun requestComplete(data: Class?) {
                    view?.getClassListSuccess(data)
                }
            })
    }

    fun register(mRegisterPostBean: RegisterPostBean){
        // Starts from ApiService.getBaseParams() rather than an empty map, so this request carries
        // those parameters plus the ten set below, and any shared key is overwritten by the value
        // set here; note the bean's name is sent as username.
        val paramsMap = ApiService.getBaseParams()
        paramsMap["phone"] = mRegisterPostBean.phone
        paramsMap["username"] = mRegisterPostBean.name
        paramsMap["password"] = mRegisterPostBean.password
        paramsMap["province"] = mRegisterPostBean.province
        paramsMap["city"] = mRegisterPostBean.city
        paramsMap["district"] = mRegisterPostBean.district
        paramsMap["school_id"] = mRegisterPostBean.schoolId
        paramsMap["school_name"] = mRegisterPostBean.schoolName
        paramsMap["class_id"] = mRegisterPostBean.classId
        paramsMap["face_url"] = mRegisterPostBean.faceUrl
        request(
            ApiExecutor.apiService.parentRegister(paramsMap),
            object : HttpSubscriber<UserBean?>(context, disposable) {
                // Replaces the default error handling for this call only: code 2 gets the fixed
                // message, and every other code shows the server's msg as given.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    // code 2: the face does not match
                    val showMsg = if(code == 2){
                        "人脸不匹配"
                    }else{
                        msg
                    }
                    // The toast uses Common.application rather than the subscriber's context.
                    showToast(Common.application, showMsg)
                    return true
                }

                // Reached only on the success path, so the view is never told about a failed
                // registration.
                override fun requestComplete(data: UserBean?) {
                    view?.registerSuccess(data)
                }
            }
        )
    }
}
