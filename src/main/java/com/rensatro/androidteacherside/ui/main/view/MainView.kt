/*
 * Declares the callbacks a view receives when home, attendance, class-upgrade, video,
 * live-preview, push-stream, Shudu calendar, chat-room and mobile-info requests finish. Every
 * method has an empty default body, so an implementer overrides only the results it uses and
 * ignores the rest. Many parameters are nullable, so a success callback can arrive without a
 * payload and implementations must check before reading it.
 */
package com.rensatro.androidteacherside.ui.main.view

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
import com.rensatro.wd.library.ui.dialog.MessageDialog
import com.rensatro.wd.library.ui.mvp.MvpView

/**
 * Among the methods declared here, only getVideoUrlFailed reports a failure, with a code and a
 * message. closePreviewSuccess passes nextOpenLive so the implementer can decide, once the preview
 * has really closed, whether to open another live stream. getPushStreamUrlSuccess pairs a nullable
 * stream address with a duration value.
 */
interface MainView : MvpView {
    /**
     * 获取首页数据
     */
    fun getMainHomeDataSuccess(data: MainTeachBean?) {}

    /**
     * 获取窗口消息成功
     */
    fun getWindowsMessageSuccess(data: MessageDialog.MessageBean) {}

    /**
     * 获取首页考勤数据成功
     */
    fun getMainAttendanceDataSuccess(data: AttendanceBean?) {}

    /**
     * 获取可升级班级列表
     */
    fun getClassListSucc(data: UpgradeClassBean) {}

    /**
     * 获取视频列表的收藏状态
     */
    fun getCollectionVideoSuccess(data: VideoCollectionBean?) {}

    /**
     * 获取拉流url
     */
    fun getVideoUrlSuccess(data: VideoUrlBean?) {}

    /**
     * 获取拉流url失败
     */
    fun getVideoUrlFailed(code: Int, msg: String) {}

    /**
     * 打开预览成功
     *
     * @param url 预览的直播流地址
     */
    fun openPreviewSuccess(url: String) {}

    /**
     * 真正关闭预览
     *
     * @param nextOpenLive 是否要打开新的直播
     */
    fun closePreviewSuccess(nextOpenLive: Boolean) {}

    /**
     * 删除直播列表
     *
     * @param position 删除的位置
     */
    fun deleteLiveSuccess(position: Int) {}

    /**
     * 关闭数据成功
     */
    fun closeLiveSuccess() {}

    /**
     * 获取推流地址
     *
     * @param data 直播流
     */
    fun getPushStreamUrlSuccess(data: String?, duration: Long) {}

    /**
     * 获取视频记录成功
     */
    fun getVideoRecordSuccess(data: VideoRecordBean?) {}

    /**
     * 删除视频记录成功
     */
    fun deleteVideoRecordSuccess() {}

    /**
     * 获取数读日历列表
     */
    fun getShuduWeekCalendarListSuccess(data: List<ShuduWeekCalenderBean.Year>?) {}

    /**
     * 获取数读日历列表
     */
    fun getShuduMonthCalendarListSuccess(data: List<ShuduMonthCalenderBean.Year>?) {}

    /**
     * 获取数读周数据
     */
    fun getShuduWeekBeanSuccess(data: ShuduWeekBean?) {}

    /**
     * 获取数读月数据
     */
    fun getShuduMonthBeanSuccess(data: ShuduMonthBean?) {}

    /**
     * 获取某一天的数据成功
     */
    fun getShuduDayBeanSuccess(data: ShuduDayBean?) {}

    /**
     * 查询成员信息
     */
    fun queryChatRoomUserListSuccess(total: Int, data: UserListBean?) {}

    /**
     * 上传手机信息成功
     */
    fun uploadMobileInfoSuccess() {}
}
