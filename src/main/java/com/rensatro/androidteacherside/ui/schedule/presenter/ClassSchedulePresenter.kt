/*
 * Loads and saves a teacher's daily course schedule and searches the course library, passing each
 * server result to the attached ClassScheduleView. Every method builds an observable from
 * ApiExecutor.apiService, usually including UserConfig.userId. It hands that observable to request
 * with an HttpSubscriber whose requestComplete calls one success method on the view. Several
 * endpoints return a raw JSON string, which is parsed here with fastjson and unwrapped from a
 * "list" or "detail" field before it reaches the view. Results are dropped when no view is
 * attached, because every callback goes through view?.
 */
package com.rensatro.androidteacherside.ui.schedule.presenter

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

/**
 * 课程安排
 */
class ClassSchedulePresenter : MvpPresenter<ClassScheduleView>(){

    /**
     * 获取一天的课程
     */
    fun getOnDayCourse(date: String){

        val observable = ApiExecutor.apiService.getOnDayCourse(
            UserConfig.userId,date
        )

        // This response is already typed, unlike the string endpoints, so the bean is passed
        // through as is, possibly null.
        request(observable, object : HttpSubscriber<CourseDayBean>(context, disposable,false){
            override fun requestComplete(data: CourseDayBean?) {
                view?.getOnDayCourseSuccess(data)
            }
        })
    }

    /**
     * 搜索课程名字
     */
    fun searchCourseName(name:String){
        val observable = ApiExecutor.apiService.searchCourseName(
            UserConfig.userId,
            name
        )

        request(observable, object : HttpSubscriber<String>(context, disposable,false){
            override fun requestComplete(retString: String?) {
                // A null body skips the view callback entirely. Otherwise the "list" array of the
                // response object is read as plain strings.
                retString?.let {
                    val data = JSON.parseObject(it)
                    view?.searchCourseNameSuccess(
                        JSON.parseArray(
                            data.getString("list"),
                            String::class.java
                        )
                    )
                }

            }
        })
    }


    /**
     * 搜索课程库关键字
     */
    fun searchCourseLibraryKey(type:Int,key:String){
        val observable = ApiExecutor.apiService.searchCourseLibraryKey(
            UserConfig.userId, type, key
        )

        request(observable, object : HttpSubscriber<String>(context, disposable,false){
            override fun requestComplete(retString: String?) {
                // This uses the same unwrapping as searchCourseName: only the "list" array of
                // strings reaches the view.
                retString?.let {
                    val data = JSON.parseObject(it)
                    view?.searchCourseLibraryKeySuccess(
                        JSON.parseArray(
                            data.getString("list"),
                            String::class.java
                        )
                    )
                }

            }
        })
    }


    /**
     * 根据条件搜索课程
     * @param type 搜索条件类型
     * @param key  搜索条件关键字
     */
    fun searchCourseLibrary(
        type: String,
        categoryId:String,
        key: String,
        pageNo: Int,
        pageSize: Int = 10,
        isShowing:Boolean = false
    ) {

        // The service takes categoryId before type, unlike this method's parameter order, so the
        // arguments are reordered here.
        val observable = ApiExecutor.apiService.searchCourseLibrary(
            UserConfig.userId,categoryId ,type, key, pageNo, pageSize
        )

        request(observable, object : HttpSubscriber<CourseLibraryBean>(context, disposable,isShowing){
            override fun requestComplete(data: CourseLibraryBean?) {
                view?.searchCourseLibrarySuccess(data)
            }
        })
    }

    /**
     * 更新数据
     */
    fun updateCourse(item:CourseDetailBean,isDetailedMod:Boolean){
        val courseName = item.courseName
        // Invalid input returns without sending any request or calling the view, so the caller
        // gets no error signal.
        if (courseName.isNullOrBlank()){
            return
        }

        if (item.time.isBlank()){
            return
        }

        val map = hashMapOf<String,Any>()

        map["id"] = item.id
        // When the user profile is missing, class_id is sent as an empty string rather than left
        // out.
        map["class_id"] = UserConfig.userInfo?.classId ?: ""
        map["user_id"] = UserConfig.userId
        map["course_name"] = item.courseName ?: ""
        map["time"] = item.time
        map["date"] = item.date

        // Plain mode sends six fields (id, class_id, user_id, course_name, time, date). Detailed
        // mode adds six more, for twelve in all.
        if (isDetailedMod){
            map["theme"] = item.theme ?: ""
            map["permission"] = item.permission
            map["content"] = item.content ?: ""
            map["subject_url"] = item.subjectUrl
            map["subject_id"] = item.subjectId
            map["detail_id"] = item.detailId
        }

        val observable = ApiExecutor.apiService.uploadCourses(map)
        request(observable, object : HttpSubscriber<String>(context, disposable){
            override fun requestComplete(retString: String?) {
                view?.updateCourseSuccess()
            }
        })

    }

    /**
     * 删除课程
     * @param id  课表ID
     */
    fun deleteCourses(id:String,position:Int){
        // Only the id goes to the server. The position is handed back so the view can remove that
        // row.
        val observable = ApiExecutor.apiService.deleteCourses(
            UserConfig.userId, id
        )
        request(observable, object : HttpSubscriber<String>(context, disposable){
            override fun requestComplete(retString: String?) {
                view?.deleteCourseSuccess(position)
            }
        })
    }


    /**
     * 获取媒体分类
     */
    fun getMediaCategory(){
        val observable = ApiExecutor.apiService.getRobotMediaCategory()
        request(observable, object : HttpSubscriber<String>(context, disposable){
            override fun requestComplete(data: String?) {
                data?.let {

                    // A missing "list" key becomes an empty string before the array is parsed into
                    // CourseLibraryCategoryBean items.
                    val json = JSON.parseObject(it).getString("list") ?: ""
                    view?.getMediaCategorySuccess(JSON.parseArray(json, CourseLibraryCategoryBean::class.java))

                }
            }
        })
    }



    /**
     * 获取课程详细内容
     * @param id  课程ID
     */
    fun getCourseDetail(id:String){
        val observable = ApiExecutor.apiService.getCourseDetail(
            UserConfig.userId, id
        )
        request(observable, object : HttpSubscriber<String>(context, disposable){
            override fun requestComplete(data: String?) {
                data?.let {
                    val json = JSON.parseObject(it)
                    // The "detail" field is read out as a JSON string and parsed a second time
                    // into a CourseDetailBean.
                    view?.getCourseDetailSuccess(JSON.parseObject(json.getString("detail"), CourseDetailBean::class.java))
                }
            }
        })
    }
}
