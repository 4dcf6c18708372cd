/*
 * Sends every circle feed request for the current user through ApiExecutor.apiService and reports
 * each outcome to the attached CircleView. Most calls build a map from ApiService.getBaseParams(),
 * fill it with string values such as the teacher id and paging fields, then subscribe with an
 * HttpSubscriber given the presenter's context and disposable. Every callback reaches the view
 * through view?, so results that arrive with no view attached are dropped. The two list loaders
 * and the student count loader also call requestComplete(null) on error, so the view's success
 * handler runs with null on failure. No fields are kept, so calls can be made in any order.
 */
package com.rensatro.androidteacherside.ui.circle.presenter

import android.support.v7.app.AppCompatActivity
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CircleEditBean
import com.rensatro.androidteacherside.model.CircleEditSaveBean
import com.rensatro.androidteacherside.model.CirclePublishBean
import com.rensatro.androidteacherside.model.CircleStatisticsBean
import com.rensatro.androidteacherside.model.CircleStudentCountBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.net.ApiService
import com.rensatro.androidteacherside.ui.circle.dialog.CircleLibraryContentDialog
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.androidteacherside.weidget.CircleCommentView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter
import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.model.DeleteCircleReason

/**
 * Declared open so a subclass can extend or override its requests.
 */
open class CirclePresenter : MvpPresenter<CircleView>() {

    /**
     * The returned string is ignored; the view only learns that publishing succeeded.
     */
    fun publishOffSpring(bean: CirclePublishBean) {
        ApiExecutor.apiService.publishOffSpring(bean)
                .request(object : HttpSubscriber<String>(context, disposable, false) {
                    override fun requestComplete(data: String?) {
                        view?.publishOffSpringSuccess()
                    }
                })
    }

    //学生数量
    fun getCircleStudentCountList(check: Boolean) {
        // The Boolean maps to the numeric type the API takes, so getCircleStudentCountList(false)
        // sends type 2.
        val type = if (check) {
            1
        } else {
            2
        }
        ApiExecutor.apiService.getStuListCountList(UserConfig.userId, type)
                .request(object : HttpSubscriber<CircleStudentCountBean>(context, disposable, false) {
                    override fun requestComplete(data: CircleStudentCountBean?) {
                        view?.getCircleStudentCountListSuccess(data)
                    }

                    // Forwards null to requestComplete so the view's handler runs even on failure,
                    // then leaves the final result to the parent handler.
                    override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                        requestComplete(null)
                        return super.requestError(exception, code, msg)
                    }
                })
    }

    //朋友圈
    //全部审核
    fun getCircleAllList(index: Int, size: Int = 20, dateId: Int, studentId: Int) {
        // Every value is stored as a string, so index 3 is sent as pageNo "3".
        val map = ApiService.getBaseParams()
        map["teacher_id"] = UserConfig.userId.toString()
        map["date"] = dateId.toString()
        map["student_id"] = studentId.toString()
        map["pageNo"] = index.toString()
        map["pageSize"] = size.toString()
        ApiExecutor.apiService.getCircleAllList(map)
                .request(object : HttpSubscriber<CircleBean>(context, disposable, false) {
                    override fun requestComplete(data: CircleBean?) {
                        view?.getCircleListSuccess(data)
                    }

                    override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                        requestComplete(null)
                        return super.requestError(exception, code, msg)
                    }
                })
    }

    /**
     * Same parameters, paging and error handling as getCircleAllList, but for the audited
     * endpoint; both report through getCircleListSuccess, so the callback alone does not say which
     * list was loaded.
     */
    fun getCircleAuditedList(index: Int, size: Int = 20, dateId: Int, studentId: Int) {
        val map = ApiService.getBaseParams()
        map["teacher_id"] = UserConfig.userId.toString()
        map["date"] = dateId.toString()
        map["student_id"] = studentId.toString()
        map["pageNo"] = index.toString()
        map["pageSize"] = size.toString()
        ApiExecutor.apiService.getCircleAuditedList(map)
                .request(object : HttpSubscriber<CircleBean>(context, disposable, false) {
                    override fun requestComplete(data: CircleBean?) {
                        view?.getCircleListSuccess(data)
                    }

                    override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                        requestComplete(null)
                        return super.requestError(exception, code, msg)
                    }
                })
    }

    //Circle delete
    fun deleteCircle(articleId: Int, reasonIds: String?, reasonNew: String?) {
        // reasonIds and reasonNew are nullable and passed through as given.
        ApiExecutor.apiService.deleteCircleItem(UserConfig.userId, articleId, reasonIds, reasonNew)
                .request(object : HttpSubscriber<String>(context, disposable, false) {
                    override fun requestComplete(data: String?) {
                        // Returns the articleId from the call itself rather than anything in the
                        // response, so the view knows which item to remove.
                        view?.deleteCircleSuccess(articleId)
                    }
                })
    }

    //删除原因
    fun getDeleteCircleReason(itemId: Int) {
        // itemId is not sent to the server; it is only carried through to the callback so the view
        // can match the reasons to the item.
        ApiExecutor.apiService.getDeleteCircleReason(UserConfig.userId)
                .request(object : HttpSubscriber<DeleteCircleReason>(context, disposable, false) {
                    override fun requestComplete(data: DeleteCircleReason?) {
                        // A null body means the view is never called for this request.
                        data?.let { view?.getDeleteCircleReasonSucc(itemId, data) }
                    }
                })
    }

    //点赞
    fun clickCircleLike(articleId: Int, flag: String) {
        // Unlike the list loaders, no teacher_id is added here; flag is sent verbatim as
        // like_flag.
        val map = ApiService.getBaseParams()
        map["article_id"] = articleId.toString()
        map["like_flag"] = flag
        ApiExecutor.apiService.clickCircleLike(map)
                .request(object : HttpSubscriber<String>(context, disposable, false) {
                    // The response is ignored and there is no requestError override, so failures
                    // get only the subscriber's default handling.
                    override fun requestComplete(data: String?) {
                    }
                })
    }

    //评论
    fun commentCircle(circleCommentView: CircleCommentView, articleId: Int, commentBean: CircleBean.Item.Comment) {
        // Only the comment's content is sent; the rest of commentBean stays local until the server
        // returns an id.
        val map = ApiService.getBaseParams()
        map["article_id"] = articleId.toString()
        map["content"] = commentBean.content
        ApiExecutor.apiService.commentCircle(map)
                .request(object : HttpSubscriber<Map<String, String>>(context, disposable, false) {
                    override fun requestComplete(data: Map<String, String>?) {
                        data?.run {
                            // The server's comment_id is written into the caller's commentBean,
                            // and a missing key becomes "0"; if the body is null, the view is not
                            // notified.
                            commentBean.id = data["comment_id"] ?: "0"
                            view?.commentCircleSuccess(circleCommentView, commentBean)
                        }
                    }
                })
    }

    //删除评论
    fun deleteCircleComment(articleId: Int, commentId: String) {
        val map = ApiService.getBaseParams()
        map["article_id"] = articleId.toString()
        map["comment_id"] = commentId
        ApiExecutor.apiService.deleteCircleComment(map)
                .request(object : HttpSubscriber<String>(context, disposable, false) {
                    override fun requestComplete(data: String?) {
                        // Echoes the commentId that was passed in, so the view can remove the
                        // matching comment.
                        view?.deleteCircleCommentSuccess(commentId)
                    }
                })
    }


    //    统计
    fun getCircleStatistics(typ: Int, date: String) {
        // Built directly rather than from getBaseParams, so only these three keys go into this
        // map; typ 2 is sent as filter_type "2".
        val map = mutableMapOf(
                "teacher_id" to UserConfig.userId.toString(),
                "filter_type" to typ.toString(),
                "date" to date
        )
        ApiExecutor.apiService.getCircleStatistics(map)
                .request(object : HttpSubscriber<CircleStatisticsBean>(context, disposable) {
                    override fun requestComplete(data: CircleStatisticsBean?) {
                        view?.getCircleStatisticsSuccess(data)
                    }
                })
    }


    //    发布界面 点击内容库获取数据
    fun getCircleContent(activity: AppCompatActivity, dialog: CircleLibraryContentDialog, id: Int) {
        // activity and dialog are not sent; they are passed through to the view callback
        // unchanged.
        ApiExecutor.apiService.getCircleContent(UserConfig.userId, id)
                .request(object : HttpSubscriber<String>(context, disposable, false) {
                    override fun requestComplete(data: String?) {
                        data?.run {
                            // The body is a JSON string parsed with fastjson, and only its
                            // "content" field is used.
                            val jsonObj = JSON.parseObject(data)
                            val content = jsonObj.getString("content")
                            // The view is called only when the parsed object has a content value.
                            content?.let {
                                view?.getCircleContentSuccess(activity, dialog, content)
                            }
                        }
                    }
                })
    }

    //编辑朋友圈获取
    fun editCircleArticle(articleId: Int) {
        ApiExecutor.apiService.editCircleArticle(UserConfig.userId, articleId)
                .request(object : HttpSubscriber<CircleEditBean>(context, disposable) {
                    override fun requestComplete(data: CircleEditBean?) {
                        // The fetched post data, possibly null, goes to the view to fill the edit
                        // screen.
                        view?.getEditCircleContentSuccess(data)
                    }
                })
    }


    //编辑朋友圈 保存
    fun saveCircleArticle(data: HashMap<String, String>) {
        // Mutates the caller's map, setting or overwriting teacher_id before it is sent.
        data["teacher_id"] = UserConfig.userId.toString()
        ApiExecutor.apiService.saveCircleArticle(data)
                .request(object : HttpSubscriber<CircleEditSaveBean>(context, disposable) {
                    // This data parameter shadows the outer map; the response body is ignored and
                    // the view only gets a success signal.
                    override fun requestComplete(data: CircleEditSaveBean?) {
                        view?.saveCircleEditSuccess()
                    }
                })
    }
}
