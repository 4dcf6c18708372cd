/*
 * Issues the network calls behind a teacher app's main screen and hands each result to MainView.
 * Each public method builds a call from ApiExecutor.apiService, keyed by the stored user id or
 * class id from UserConfig. It passes that call to request() with an anonymous HttpSubscriber
 * whose requestComplete forwards the parsed body to a view callback. Because every callback goes
 * through view?, results that arrive while no view is attached are dropped. Many methods also
 * override requestError to call requestComplete(null) before the base handling, so the view hears
 * about failures through its normal callback.
 */
package com.rensatro.androidteacherside.ui.main.presenter

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.AttendanceBean
import com.rensatro.androidteacherside.model.MainTeachBean
import com.rensatro.androidteacherside.model.ShuduDayBean
import com.rensatro.androidteacherside.model.ShuduMonthBean
import com.rensatro.androidteacherside.model.ShuduMonthCalenderBean
import com.rensatro.androidteacherside.model.ShuduWeekBean
import com.rensatro.androidteacherside.model.ShuduWeekCalenderBean
import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.model.VideoRecordBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.dialog.MessageDialog
import com.rensatro.wd.library.ui.mvp.MvpPresenter

import java.util.LinkedHashMap

/**
 * Binds this presenter to MainView; context, disposable and view used by every subscriber below
 * are not declared here and come from MvpPresenter.
 */
class MainPresenter : MvpPresenter<MainView>() {

    /**
     * 获取主页考勤数据
     */
    fun getMainAttendanceData(date: String) {
        // The class id falls back to 0 when no user info is stored; date is sent exactly as the
        // caller formats it.
        request(
            ApiExecutor.apiService.getMainAttendanceData(
                UserConfig.getUserInfo()?.classId ?: 0,
                date
            ), object : HttpSubscriber<AttendanceBean>(context, disposable, false) {
                override fun requestComplete(data: AttendanceBean?) {
                    view?.getMainAttendanceDataSuccess(data)
                }

                // Reporting null through requestComplete lets the view reset its attendance area
                // on failure; the return value is left to the base handling.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * 获取老师端数据
     */
    fun getMainHomeData() {
        // There is no requestError override here, so a failed request produces no view callback at
        // all.
        request(
            ApiExecutor.apiService.getMainHomeData(UserConfig.getUserId()),
            object : HttpSubscriber<MainTeachBean>(context, disposable, false) {
                override fun requestComplete(data: MainTeachBean?) {
                    view?.getMainHomeDataSuccess(data)
                }
            })
    }

    /**
     * 获取收藏视频
     */
    fun getCollectionVideo(pageSize: Int, pageNo: Int) {
        // The caller passes pageSize before pageNo, and the API receives them in that same order
        // after the user id.
        request(
            ApiExecutor.apiService
                .getCollectionVideo(UserConfig.getUserId(), pageSize, pageNo),
            object : HttpSubscriber<VideoCollectionBean>(context, disposable, false) {
                override fun requestComplete(data: VideoCollectionBean?) {
                    view?.getCollectionVideoSuccess(data)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * 获取推流地址
     */
    fun getPushStreamUrl() {
        request(
            ApiExecutor.apiService.getPushStreamUrl(UserConfig.getUserId()),
            object : HttpSubscriber<String>(context, disposable, true) {
                // Unlike the other methods, this subscriber is built with true as its third
                // argument and receives the raw body as a String.
                override fun requestComplete(data: String?) {
                    // 空内容解析结果为 null
                    val response = JSON.parseObject(data ?: "") ?: return

                    // fastjson's getLongValue yields 0 when liveDuration is missing, while
                    // getString yields null for a missing playUrl, so the view must accept a null
                    // URL.
                    view?.getPushStreamUrlSuccess(
                        response.getString("playUrl"),
                        response.getLongValue("liveDuration")
                    )
                }
            })
    }

    /**
     * 删除直播视频
     */
    fun deleteVideo(position: Int, id: Int) {
        // The server only needs id; position is not sent and is echoed back so the view can remove
        // the matching list row.
        request(
            ApiExecutor.apiService.deleteLive(UserConfig.getUserId(), id),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.deleteLiveSuccess(position)
                }
            })
    }

    /**
     * 获取视频流地址
     */
    fun getVideoUrl(isShowing: Boolean = false) {
        // isShowing defaults to false and is forwarded unchanged as the subscriber's third
        // constructor argument; openLive's fallback relies on that default.
        request(
            ApiExecutor.apiService.getVideoUrl(UserConfig.getUserId()),
            object : HttpSubscriber<VideoUrlBean>(context, disposable, isShowing) {
                override fun requestComplete(data: VideoUrlBean?) {
                    view?.getVideoUrlSuccess(data)
                }

                // Failures go to the separate getVideoUrlFailed callback with the server code and
                // message, and returning true here skips the base error handling entirely.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.getVideoUrlFailed(code, msg)
                    return true
                }
            })
    }

    /**
     * 开启预览
     */
    fun startPreview() {
        request(
            ApiExecutor.apiService.openPreview(UserConfig.getUserId()),
            object : HttpSubscriber<VideoUrlBean>(context, disposable) {
                // A null body produces no callback, while a body whose playUrl is null is reported
                // as an empty string.
                override fun requestComplete(data: VideoUrlBean?) {
                    if (null != data) {
                        view?.openPreviewSuccess(data.playUrl ?: "")
                    }
                }

                // Code 17 broadcasts RobotEvent(false) on Common.rxBus before the base handling
                // runs, so other listeners learn of it even without this view; closePreview and
                // openLive repeat this check.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    if (code == 17) {
                        Common.rxBus.post(
                            RobotEvent(
                                false
                            )
                        )
                    }

                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * 结束预览
     */
    fun closePreview(nextForLive: Boolean = false) {
        request(
            ApiExecutor.apiService.closePreview(UserConfig.getUserId()),
            object : HttpSubscriber<String>(context, disposable) {
                // Both branches of each null check make the same call, so the view receives
                // nextForLive whatever the body holds, e.g. closePreview(true) always reports
                // true.
                override fun requestComplete(data: String?) {
                    if (nextForLive) {
                        if (null != data) {
                            view?.closePreviewSuccess(true)
                        } else {
                            view?.closePreviewSuccess(true)
                        }
                    } else {
                        if (null != data) {
                            view?.closePreviewSuccess(false)
                        } else {
                            view?.closePreviewSuccess(false)
                        }
                    }
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    if (code == 17) {
                        Common.rxBus.post(
                            RobotEvent(
                                false
                            )
                        )
                    }

                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * 开启直播
     */
    fun openLive(title: String, record: Boolean, voiceOn: Int, patrolOn: Int) {
        // The call carries the user id, title, voiceOn and patrolOn in that order.
        request(
            ApiExecutor.apiService.openLive(
                UserConfig.getUserId(),
                title,
                voiceOn,
                patrolOn
            ), object : HttpSubscriber<VideoUrlBean>(context, disposable) {
                override fun requestComplete(data: VideoUrlBean?) {
                    // A null body triggers getVideoUrl() with its default isShowing of false. The
                    // view then still ends up in getVideoUrlSuccess or getVideoUrlFailed, though
                    // that second response arrives as a separate request.
                    data?.let { view?.getVideoUrlSuccess(it) } ?: run {
                        // 最终保底写法，获取一次常规流地址
                        getVideoUrl()
                    }
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    if (code == 17) {
                        Common.rxBus.post(
                            RobotEvent(
                                false
                            )
                        )
                    }

                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * 结束直播
     */
    fun closeLive(url: String) {
        // The url is sent to the server, and the view is told the live session closed whatever the
        // body contains.
        request(
            ApiExecutor.apiService.closeLive(UserConfig.getUserId(), url),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.closeLiveSuccess()
                }
            })
    }

    /**
     * 获取视频回放
     */
    fun getVideoRecord() {
        // This uses the id field of the stored user info rather than UserConfig.getUserId(),
        // falling back to 0 when no user info exists.
        request(
            ApiExecutor.apiService.getVideoRecord(UserConfig.getUserInfo()?.id ?: 0),
            object : HttpSubscriber<VideoRecordBean>(context, disposable, false) {
                override fun requestComplete(data: VideoRecordBean?) {
                    view?.getVideoRecordSuccess(data)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * 删除视频回放
     */
    fun deleteVideoRecord(recordId: Int) {
        // The record is identified by the stored user info id, or 0, plus recordId.
        request(
            ApiExecutor.apiService
                .deleteVideoRecord(UserConfig.getUserInfo()?.id ?: 0, recordId),
            object : HttpSubscriber<String>(context, disposable, false) {
                override fun requestComplete(data: String?) {
                    view?.deleteVideoRecordSuccess()
                }

                // Because requestComplete ignores its argument, deleteVideoRecordSuccess is also
                // called after a failed request, followed by the base error handling.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    fun queryChatRoomUserList() {
    }

    /**
     * isBlank is true for empty or whitespace-only ids; in that case no request is made and the
     * view gets total with a null list. The subscriber here uses the no-argument constructor
     * instead of passing context and disposable.
     */
    private fun getUserInfo(total: Int, ids: String) {
        if (!ids.isBlank()) {
            request(
                ApiExecutor.apiService.getUserInfo(ids),
                object : HttpSubscriber<UserListBean>() {
                    override fun requestComplete(data: UserListBean?) {
                        view?.queryChatRoomUserListSuccess(total, data)
                    }
                })
        } else {
            view?.queryChatRoomUserListSuccess(total, null)
        }
    }

    /**
     * LinkedHashMap keeps the keys in insertion order: class_id, pageNo, then pageSize. When no
     * user info is stored, classId is null and toString puts the text "null" into class_id. The
     * calendar methods send 0 in that case instead.
     */
    fun getShuduDayList(pageNo: Int, pageSize: Int) {
        val map = LinkedHashMap<String, String>()
        map["class_id"] = (UserConfig.getUserInfo()?.classId).toString()
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize.toString()

        request(
            ApiExecutor.apiService.getShuduDayList(map),
            object : HttpSubscriber<ShuduDayBean>(context, disposable, false) {
                // Failures reach getShuduDayBeanSuccess with null through the requestError
                // override below.
                override fun requestComplete(data: ShuduDayBean?) {
                    view?.getShuduDayBeanSuccess(data)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * This builds the same three query entries as getShuduDayList, including the "null" class_id
     * case, and differs only in the endpoint and result type.
     */
    fun getShuduWeekList(pageNo: Int, pageSize: Int) {
        val map = LinkedHashMap<String, String>()
        map["class_id"] = (UserConfig.getUserInfo()?.classId).toString()
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize.toString()

        request(
            ApiExecutor.apiService.getShuduWeekList(map),
            object : HttpSubscriber<ShuduWeekBean>(context, disposable, false) {
                override fun requestComplete(data: ShuduWeekBean?) {
                    view?.getShuduWeekBeanSuccess(data)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * Only the list field is passed on, so a null body and a body without a list look the same to
     * the view; a failed request produces no callback.
     */
    fun getShuduWeekCalendarList() {
        request(
            ApiExecutor.apiService
                .getShuduWeekCalendarList(UserConfig.getUserInfo()?.classId ?: 0),
            object : HttpSubscriber<ShuduWeekCalenderBean>(context, disposable, false) {
                override fun requestComplete(data: ShuduWeekCalenderBean?) {
                    view?.getShuduWeekCalendarListSuccess(data?.list)
                }
            })
    }

    /**
     * This uses the same map layout and null handling as the day and week lists, and reports month
     * results to getShuduMonthBeanSuccess.
     */
    fun getShuduMonthList(pageNo: Int, pageSize: Int) {
        val map = LinkedHashMap<String, String>()
        map["class_id"] = (UserConfig.getUserInfo()?.classId).toString()
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize.toString()

        request(
            ApiExecutor.apiService.getShuduMonthList(map),
            object : HttpSubscriber<ShuduMonthBean>(context, disposable, false) {
                override fun requestComplete(data: ShuduMonthBean?) {
                    view?.getShuduMonthBeanSuccess(data)
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    requestComplete(null)
                    return super.requestError(exception, code, msg)
                }
            })
    }

    /**
     * This mirrors getShuduWeekCalendarList, with the class id defaulting to 0 and no callback on
     * failure.
     */
    fun getShuduMonthCalendarList() {
        request(
            ApiExecutor.apiService
                .getShuduMonthCalendarList(UserConfig.getUserInfo()?.classId ?: 0),
            object : HttpSubscriber<ShuduMonthCalenderBean>(context, disposable, false) {
                override fun requestComplete(data: ShuduMonthCalenderBean?) {
                    view?.getShuduMonthCalendarListSuccess(data?.list)
                }
            })
    }

    /**
     * The message is fetched without any user or class id, and a null body is silently ignored.
     */
    fun getWindowsMessage() {
        request(
            ApiExecutor.apiService.getWindowsMessage(),
            object : HttpSubscriber<MessageDialog.MessageBean>(context, disposable, false) {
                override fun requestComplete(data: MessageDialog.MessageBean?) {
                    if (null != data) {
                        view?.getWindowsMessageSuccess(data)
                    }
                }
            })
    }

    /**
     * 上传老师端手机型号
     */
    fun uploadUserMobileInfo(phoneInfo: String, appVersion: String) {
        // The view is notified with no data, so the server's response body is discarded.
        request(
            ApiExecutor.apiService
                .uploadUserMobileInfo(UserConfig.getUserId(), phoneInfo, appVersion),
            object : HttpSubscriber<String>(context, disposable, false) {
                override fun requestComplete(data: String?) {
                    view?.uploadMobileInfoSuccess()
                }
            })
    }

    /**
     * 获取班级升级信息
     */
    fun getClassStateInfo(){
        // The subscriber's type argument is nullable, and a null body skips the getClassListSucc
        // callback, so the view hears nothing in that case.
        request(
            ApiExecutor.apiService
                .getClassForUpgrade(UserConfig.getUserId()),
            object : HttpSubscriber<UpgradeClassBean?>(context, disposable, false) {
                override fun requestComplete(data: UpgradeClassBean?) {
                    if (null!=data){
                        view?.getClassListSucc(data)
                    }


                }
            })

    }

}
