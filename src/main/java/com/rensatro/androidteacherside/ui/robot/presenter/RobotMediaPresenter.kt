/*
 * Requests robot media categories, search suggestions, library pages and picture lists, and hands
 * the parsed results to `RobotMediaView`. Each method sends one call through `ApiExecutor` with an
 * `HttpSubscriber` built on the presenter's context and disposable. Responses typed as `String`
 * are parsed with fastjson, and each of them reads its array from the `list` key. The view is
 * nullable, so a result that arrives after the view is gone is dropped.
 */
package com.rensatro.androidteacherside.ui.robot.presenter

import android.support.v7.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.robot.dialog.ImageTypeDialog
import com.rensatro.androidteacherside.ui.robot.view.RobotMediaView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class RobotMediaPresenter:MvpPresenter<RobotMediaView>() {
    /**
     * `activity`, `dialog` and `ids` are not sent with the request; they are passed back unchanged
     * to the view's success callback.
     */
    fun getRobotMediaCategory(activity: AppCompatActivity, dialog: ImageTypeDialog,ids:String){
        request(ApiExecutor.apiService.getRobotMediaCategory(),object :HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                data?.let {
                    val jsonObject = JSON.parseObject(data)
                    // A missing `list` key becomes an empty string, so `parseArray` never receives
                    // null.
                    var list = jsonObject.getString("list")?:""
                    view?.getRobotMediaCategorySuccess(activity,dialog,ids,JSON.parseArray(list,CourseLibraryCategoryBean::class.java))
                }
            }
        })
    }

    fun searchRobotMediaKey(type: Int,key:String,ids:String){
        // The request always asks for page 1 with size 100, so at most 100 suggestions come back,
        // and it runs with loading turned off.
        request(ApiExecutor.apiService.searchRobotMediaKey(UserConfig.userId,type,key,ids,1,100),object :HttpSubscriber<String>(context,disposable,loading = false){
            override fun requestComplete(data: String?) {
                data?.let {
                    val jsonObject = JSON.parseObject(data)

                    // Unlike the other parsers in this class, there is no fallback here for a
                    // missing `list` key.
                    view?.searchRobotMediaKeySuccess(JSON.parseArray(jsonObject.getString("list"),String::class.java))
                }
            }
        })
    }

    /**
     * Callers track `pageNo` themselves; `pageSize` defaults to 10.
     */
    fun searchRobotMediaLibrary(type:String, key:String, attachmentType:Int, ids:String, pageNo:Int, pageSize:Int=10){
        request(ApiExecutor.apiService.searchRobotMediaLibrary(UserConfig.userId,type,key,attachmentType,ids,pageNo,pageSize),object :HttpSubscriber<CourseDetailBean>(context,disposable,loading = false){
            override fun requestComplete(data: CourseDetailBean?) {
                // `data` is passed on even when it is null, so the view has to handle null.
                view?.searchCourseLibrarySuccess(data)
            }
        })
    }

    fun searchRobotMediaImageList(subjectId:Int){
        // This overload of `searchRobotMediaLibrary` takes only the user id and `subjectId`.
        request(ApiExecutor.apiService.searchRobotMediaLibrary(UserConfig.userId,subjectId),object :HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                data?.let {
                    val jsonObject = JSON.parseObject(data)

                    // A missing `list` becomes an empty `JSONArray`, so the view receives an empty
                    // list rather than null.
                    view?.searchRobotMediaImageListSuccess((jsonObject.getJSONArray("list") ?: JSONArray()).toJavaList(CoursePictureBean::class.java))
                }
            }
        })
    }
}
