/*
 * Declares the Retrofit HTTP client for the teacher app, one method per server endpoint. The
 * endpoints cover students, class circle posts, notices and messages, robot live video and
 * recordings, points and wallet, attendance, leave, courses, observation records, registration and
 * login. GET methods put their arguments in the query string. POST methods either form-encode
 * fields, send a serialized body, or, in a few cases, put their values in the query string. Every
 * method returns an Observable of HttpResult wrapping a model type, a String or a map. The
 * companion builds the shared device and user parameters that callers can extend for the
 * map-taking endpoints.
 */
package com.rensatro.androidteacherside.net

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.AddressBean
import com.rensatro.androidteacherside.model.AttendanceBean
import com.rensatro.androidteacherside.model.AttendanceDetailBean
import com.rensatro.androidteacherside.model.CheckPhoneBean
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CircleEditBean
import com.rensatro.androidteacherside.model.CircleEditSaveBean
import com.rensatro.androidteacherside.model.CircleFilterBean
import com.rensatro.androidteacherside.model.CirclePublishBean
import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.androidteacherside.model.CircleStatisticsBean
import com.rensatro.androidteacherside.model.CircleStudentCountBean
import com.rensatro.androidteacherside.model.CircleStudioDetailBean
import com.rensatro.androidteacherside.model.Class
import com.rensatro.androidteacherside.model.ClassDynamicPublishBean
import com.rensatro.androidteacherside.model.ClassInfoBean
import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.DeleteCircleReason
import com.rensatro.androidteacherside.model.DynamicListBean
import com.rensatro.androidteacherside.model.IntegralBean
import com.rensatro.androidteacherside.model.IntegralMakeBean
import com.rensatro.androidteacherside.model.IntegralRankingBean
import com.rensatro.androidteacherside.model.IntegralRuleBean
import com.rensatro.androidteacherside.model.IntegralTotalBean
import com.rensatro.androidteacherside.model.LeaveRecordBean
import com.rensatro.androidteacherside.model.LeaveTypeBean
import com.rensatro.androidteacherside.model.LinkManListBean
import com.rensatro.androidteacherside.model.MainTeachBean
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveSaveBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.model.RobotControlBean
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.model.RobotOperationBean
import com.rensatro.androidteacherside.model.School
import com.rensatro.androidteacherside.model.ShuduDayBean
import com.rensatro.androidteacherside.model.ShuduMonthBean
import com.rensatro.androidteacherside.model.ShuduMonthCalenderBean
import com.rensatro.androidteacherside.model.ShuduStudentBean
import com.rensatro.androidteacherside.model.ShuduWeekBean
import com.rensatro.androidteacherside.model.ShuduWeekCalenderBean
import com.rensatro.androidteacherside.model.ShuttleBean
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.model.SystemDynamicListBean
import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.model.VideoRecordBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.androidteacherside.model.WallentBean
import com.rensatro.androidteacherside.model.WalletAccountBean
import com.rensatro.androidteacherside.model.WalletExchangeBean
import com.rensatro.androidteacherside.model.WalletWithdrawBean
import com.rensatro.wd.library.config.Constants
import com.rensatro.wd.library.net.result.HttpResult
import com.rensatro.wd.library.ui.dialog.MessageDialog
import io.reactivex.Observable
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit implements this interface at runtime, so each method is only an annotation-driven
 * request description. None of the paths starts with a slash, so each one resolves relative to the
 * base URL the Retrofit instance was built with. The same base serves the teacher, video, common,
 * teaching and parent path groups listed here. Methods marked FormUrlEncoded must carry at least
 * one Field or FieldMap parameter, or Retrofit rejects the method. getWindowsMessage uses a Kotlin
 * default argument, so UserConfig.userId is read each time a caller omits the id. With Retrofit's
 * RxJava 2 adapter, a request is made only when its Observable is subscribed.
 */
interface ApiService {

    /**
     *获取学生列表
     */
    @GET("teacher/main_page/student_list")
    fun getStudentList(@Query("teacher_id") teacherId: Int,
                       @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int,
                       @Query("audit_state") auditState: String): Observable<HttpResult<StudentListBean>>

    /**
     * 开关实时画面保存
     */
    @FormUrlEncoded
    @POST("teacher/my_page/update_saveLiveRecord")
    fun updateSaveLiveRecord(@Field("class_id") classId: Int,
                             @Field("is_save_live_record") record: Int): Observable<HttpResult<String>>

    /**
     * 扫描二维码上传信息
     */
    @FormUrlEncoded
    @POST("teacher/robot/v2/teacher_on_line")
    fun scanRobot(@Field("teacher_id") teacher_id: Int,
                  @Field("unique_identity") unique_identity: String): Observable<HttpResult<RobotInfoBean>>

    /**
     * 获取积分总数
     */
    @GET("teacher/my_page")
    fun getIntegralTotal(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<String>>

    /**
     * 获取机器人信息
     */
    @FormUrlEncoded
    @POST("teacher/robot/get_robot_info")
    fun getRobotInfo(@Field("teacher_id") teacher_id: Int): Observable<HttpResult<RobotInfoBean>>

    /**
     * 解绑机器人
     */
    @FormUrlEncoded
    @POST("teacher/robot/v2/teacher_off_line")
    fun unbindRobot(@Field("teacher_id") teachId: Int,
                  @Field("unique_identity") unique_identity: String): Observable<HttpResult<String>>
    /**
     * 获取积分
     */
    @GET("teacher/integral/TeacherIntegralToast")
    fun getTeacherIntegralToast(@Query("teacher_id") teacher_id: Int,
                                @Query("score_type") type: String): Observable<HttpResult<IntegralBean>>

    /**
     * 获取钱包
     */
    @GET("teacher/integral/wallet")
    fun getWallet(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<WallentBean>>

    /**
     * 获取兑换钱包
     */
    @GET("teacher/integral/pre_exchange")
    fun getWalletExchange(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<WalletExchangeBean>>

    /**
     * 获取提现信息
     */
    @GET("teacher/account/pre_withdraw")
    fun getWithdraw(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<WalletWithdrawBean>>
    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("teacher/account/withdraw")
    fun withdraw(@Field("teacher_id") teacher_id: Int, @Field("face_url") picture: String,
                 @Field("account_number") account_number: String,
                 @Field("account_type") account_type: Int,
                 @Field("amount") amount: String): Observable<HttpResult<String>>

    /**
     * 积分排行
     */
    @FormUrlEncoded
    @POST("teacher/integral/rankingList")
    fun getIntegralRanking(@Field("teacher_id") teacher_id: Int): Observable<HttpResult<IntegralRankingBean>>

    /**
     * 兑换
     */
    @POST("teacher/integral/exchange")
    fun exchangeMoney(@Query("teacher_id") teacher_id: Int,@Query("face_url") picture: String,
                      @Query("amount") amount: String): Observable<HttpResult<String>>
    /**
     * 获取弹窗消息
     */
    @GET("teacher/message/window")
    fun getWindowsMessage(@Query("user_id") id:Int = UserConfig.userId): Observable<HttpResult<MessageDialog.MessageBean>>
    /**
     * 获取历史积分
     */
    @FormUrlEncoded
    @POST("teacher/integral/detail_points")
    fun getIntegralDetail(@Field("teacher_id") teacher_id: Int,
                          @Field("date") date: String): Observable<HttpResult<IntegralTotalBean>>

    /**
     * 获取积分规则
     */
    @GET("teacher/integral/getScoreRule")
    fun getIntegralScoreRule(): Observable<HttpResult<IntegralRuleBean>>

    /**
     * 获取赚取积分方式
     */
    @GET("teacher/integral/earn_points")
    fun getIntegralEarnPoints(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<IntegralMakeBean>>
    /**
     *获取电子账户授权参数
     */
    @GET("teacher/account/grant_login_param")
    fun getWalletAccountParam(@Query("teacher_id") teacher_id: Int,@Query("face_url")picture:String,@Query("account_type")account_type:Int): Observable<HttpResult<String>>
    /**
     *配置电子账户
     */
    @POST("teacher/account/add")
    fun addWalletAccount(@Query("teacher_id") teacher_id: Int,@Query("face_url")picture:String,@Query("account_type")account_type:Int,@Query("auth_code")authCode:String): Observable<HttpResult<WalletAccountBean.Item>>
    /**
     * 获取账户列表
     */
    @GET("teacher/account/list")
    fun getWalletAccountList(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<WalletAccountBean>>
    /**
     * 删除账户
     */
    @POST("teacher/account/delete")
    fun deleteWalletAccount(@Query("teacher_id") teacher_id: Int,@Query("account_id")account_id: Int): Observable<HttpResult<String>>

    /**
     * 获取首页信息
     */
    @GET("teacher/main_page/v1/home_info")
    fun getMainHomeData(@Query("teacher_id") id: Int): Observable<HttpResult<MainTeachBean>>

    /**
     * 获取设备信息
     */
    @GET("teacher/main_page/v1/robot/control")
    fun getRobotControl(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<RobotControlBean>>

    /**
     * 获取接送数据
     */
    @GET("teacher/main_page/transfer")
    fun getTransferData(@Query("teacher_id") teacher_id: Int,
                        @Query("class_id") classId: Int): Observable<HttpResult<ShuttleBean>>
    /**
     * 获取直播记录
     */
    @GET("teacher/robot/live/record")
    fun getVideoRecord(@Query("teacher_id") id: Int): Observable<HttpResult<VideoRecordBean>>
    /**
     * 删除直播记录
     */
    @FormUrlEncoded
    @POST("teacher/robot/live/record/delete")
    fun deleteVideoRecord(@Field("teacher_id") id: Int,
                          @Field("record_id") record_id: Int): Observable<HttpResult<String>>
    /**
     * 获取录播
     */
    @GET("teacher/video/collection/v1/list")
    fun getCollectionVideo(@Query("teacher_id") id: Int,
                   @Query("pageSize") pageSize: Int,
                   @Query("pageNo") pageNo: Int): Observable<HttpResult<VideoCollectionBean>>

    /**
     * 删除录播
     */
    @FormUrlEncoded
    @POST("teacher/video/collection/v1/delete")
    fun deleteLive(@Field("teacher_id") teacher_id: Int,
                          @Field("video_id") videoId: Int): Observable<HttpResult<String>>

    /**
     * 创建视频录制
     */
    @FormUrlEncoded
    @POST("teacher/video/collection/v1/create")
    fun createLive(@Field("teacher_id") teacher_id: Int,
                   @Field("cover_url") cover: String,
                   @Field("start_date") start: Long,
                   @Field("end_date") end: Long): Observable<HttpResult<String>>

    /**
     * 发布视频到数据库
     */
    @FormUrlEncoded
    @POST("teacher/video/collection/v1/publish")
    fun publishLive(@FieldMap data: Map<String, String>): Observable<HttpResult<String>>

    /**
     * 开始推流
     */
    @FormUrlEncoded
    @POST("teacher/video/collection/start")
    fun getPushStreamUrl(@Field("teacher_id") id: Int): Observable<HttpResult<String>>

    /**
     * 获取圈子主页数据
     */
    @GET("teacher/main_page/article/all")
    fun getCircleAllList(@QueryMap params: Map<String, String>): Observable<HttpResult<CircleBean>>

    /**
     * 获取圈子学生列表
     */
    @GET("teacher/main_page/article/student/list")
    fun getCircleFilterList(@Query("teacher_id") teacherId: Int): Observable<HttpResult<CircleFilterBean>>

    /**
     * 获取圈子已审核数量统计
     */
    @GET("teacher/main_page/article/v1/audited/count")
    fun getCircleStatistics(@QueryMap params: Map<String, String>): Observable<HttpResult<CircleStatisticsBean>>

    /**
     * 获取通知列表
     */
    @GET("teacher/notice/v1/list")
    fun getDynamicList(@Query("user_id") teacherId: Int,
                       @Query("pageSize") pageSize: Int,
                       @Query("pageNo") pageNo: Int): Observable<HttpResult<DynamicListBean>>

    /**
     * 获取可转班级列表
     */
    @GET("teacher/main_page/student/class")
    fun getClassForChange(@Query("user_id") student_id: Int): Observable<HttpResult<Class>>

    /**
     * 学生转班
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/class/exchange")
    fun postExchangeClass(@Field("teacherId") teacherId: Int,
                          @Field("studentId") studentId: Int,
                          @Field("newClassId") newClassId: Int): Observable<HttpResult<String>>
    /**
     * 换班审核列表
     */
    @GET("teacher/main_page/student/class/exchange/list")
    fun getStudentListForExchangeClass(@Query("teacherId") teacherId: Int,
                                       @Query("status") status:Int,
                                       @Query("pageNo") pageNo:Int,
                                       @Query("pageSize") pageSize:Int): Observable<HttpResult<StudentListBean>>
    /**
     * 换班审核
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/class/exchange/audit")
    fun auditExchangeClass(@Field("teacherId") teacherId: Int,
                           @Field("studentId") studentId: Int,
                           @Field("opinion") opinion: Int): Observable<HttpResult<String>>

    /**
     * 获取已审核圈子列表
     */
    @GET("teacher/main_page/article/audited")
    fun getCircleAuditedList(@QueryMap params: Map<String, String>): Observable<HttpResult<CircleBean>>

    /**
     * 获取圈子审核已审核和已删除数量
     */
    @GET("teacher/main_page/article/count")
    fun getStuListCountList(@Query("teacher_id") teacherId: Int, @Query("audit_state") audit_state: Int): Observable<HttpResult<CircleStudentCountBean>>

    /**
     * 获取学生圈子审核数据
     */
    @GET("teacher/main_page/article/auditing")
    fun getStuDetailList(
            @Query("teacher_id") teacherId: Int, @Query("student_id") student_id: Int,
            @Query("audit_state") audit_state: Int): Observable<HttpResult<CircleStudioDetailBean>>

    /**
     * 获取操作规范内容
     */
    @GET("teacher/robot/operation-description")
    fun getOperationInfo(): Observable<HttpResult<RobotOperationBean>>

    /**
     * 发布圈子
     */
    @POST("teacher/main_page/publish_child_circle")
    fun publishOffSpring(@Body publishOffSpringPostBean: CirclePublishBean): Observable<HttpResult<String>>

    /**
     * 发布班级动态
     */
    @POST("teacher/main_page/publish_notice")
    fun publishDynamic(@Body bean: ClassDynamicPublishBean): Observable<HttpResult<String>>

    /**
     * 修改学生人脸
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/update_face")
    fun studentEditFace(@Field("student_id") student_id: Int,
                        @Field("face_url") faceUrl: String): Observable<HttpResult<String>>

    /**
     * 家长修改绑定手机号
     */
    @FormUrlEncoded
    @POST("teacher/main_page/v1/parent_edit_phone")
    fun studentEditPhone(@Field("student_id") student_id: String,
                         @Field("phone") phone: String): Observable<HttpResult<String>>

    /**
     * 获取消息列表
     */
    @GET("teacher/message/list")
    fun getSystemDynamicList(@QueryMap data: Map<String, String>): Observable<HttpResult<SystemDynamicListBean>>

    /**
     * 清空消息
     */
    @FormUrlEncoded
    @POST("teacher/message/clear")
    fun clearSystemDynamic(@Field("user_id") parentId: Int): Observable<HttpResult<String>>

    /**
     * 消息已读
     */
    @FormUrlEncoded
    @POST("teacher/message/read")
    fun readSystemDynamic(@FieldMap data: Map<String, String>): Observable<HttpResult<SystemDynamicListBean.Item>>

    /**
     * 获取联系人列表
     */
    @GET("teacher/my_page/linkman/list")
    fun getLinkManList(@Query("teacher_id") teachId: Int): Observable<HttpResult<LinkManListBean>>

    /**
     * 获取可选年级
     */
    @GET("teacher/main_page/class_name/list")
    fun getClassForUpgrade(@Query("teacher_id") teacherId: Int): Observable<HttpResult<UpgradeClassBean>>

    /**
     * 升年级
     */
    @FormUrlEncoded
    @POST("teacher/main_page/change_class_name")
    fun upgradeClass(@Field("teacher_id") teacherId: Int,
                     @Field("new_name") newClassName: String): Observable<HttpResult<String>>

    /**
     * 获取分享链接
     */
    @FormUrlEncoded
    @POST("teacher/main_page/share_link")
    fun getShareLink(@Field("teacher_id") teacher_id: Int): Observable<HttpResult<String>>

    /**
     * 获取班级信息
     */
    @GET("teacher/my_page/find_class_info")
    fun getClassInfo(@Query("class_id") classId: Int): Observable<HttpResult<ClassInfoBean>>

    /**
     * 播放地址
     */
    @GET("teacher/robot/get_video")
    fun getVideoUrl(@Query("teacher_id") teacherId: Int): Observable<HttpResult<VideoUrlBean>>

    /**
     * 设置圈子审核状态
     */
    @FormUrlEncoded
    @POST("teacher/my_page/update_audit_state")
    fun saveAuditCircleState(@Field("class_id") classId: Int,
                             @Field("audit_state") auditState: Int): Observable<HttpResult<String>>

    /**
     * 开始授课
     */
    @FormUrlEncoded
    @POST("teacher/robot/open_live")
    fun openLive(@Field("teacher_id") teacherId: Int,
                 @Field("title") title: String,
                 @Field("voice_on") voice_on: Int,
                 @Field("patrol_on") patrol_on: Int): Observable<HttpResult<VideoUrlBean>>

    /**
     * 打开预览
     */
    @FormUrlEncoded
    @POST("teacher/robot/live/preview")
    fun openPreview(@Field("teacher_id") teacherId: Int): Observable<HttpResult<VideoUrlBean>>

    /**
     * 关闭预览
     */
    @FormUrlEncoded
    @POST("teacher/robot/live/preview/close")
    fun closePreview(@Field("teacher_id") teacherId: Int): Observable<HttpResult<String>>

    /**
     * 修改考勤时间
     */
    @FormUrlEncoded
    @POST("teacher/my_page/update_attendance_time")
    fun updateAttendanceTime(@Field("class_id") classId: Int,
                             @Field("attendance_time") enterTime: String,
                             @Field("attendance_over_time") leaveTime: String): Observable<HttpResult<String>>

    /**
     * 结束授课
     */
    @FormUrlEncoded
    @POST("teacher/robot/close_live")
    fun closeLive(@Field("teacher_id") teacherId: Int, @Field("cover") cover: String): Observable<HttpResult<String>>

    /**
     * 清空通知
     */
    @FormUrlEncoded
    @POST("teacher/my_page/notice/clear")
    fun clearDynamic(@Field("user_id") userId: Int): Observable<HttpResult<String>>

    /**
     * 删除通知
     */
    @FormUrlEncoded
    @POST("teacher/main_page/delete_notice")
    fun deleteDynamicItem(@Field("user_id") userId: Int,
                          @Field("notice_id") notice_id: Int): Observable<HttpResult<String>>

    /**
     * 删除通知
     */
    @FormUrlEncoded
    @POST("teacher/message/v1/delete")
    fun deleteMultipleDynamicItem(@Field("user_id") userId: Int,
                                  @Field("notice_ids") notice_id: String,
                                  @Field("notice_type") notice_type: Int): Observable<HttpResult<String>>

    /**
     * 审核学生
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/audit_parent_student")
    fun studentAudit(@FieldMap params: Map<String, String>): Observable<HttpResult<String>>

    /**
     * 删除圈子评论
     */
    @FormUrlEncoded
    @POST("teacher/main_page/delete_comment")
    fun deleteCircleComment(@FieldMap params: Map<String, String>): Observable<HttpResult<String>>

    /**
     * 评论圈子
     */
    @FormUrlEncoded
    @POST("teacher/main_page/comment")
    fun commentCircle(@FieldMap params: Map<String, String>): Observable<HttpResult<Map<String, String>>>

    /**
     * 点赞圈子
     */
    @FormUrlEncoded
    @POST("teacher/main_page/article_thumb_up")
    fun clickCircleLike(@FieldMap params: Map<String, String>): Observable<HttpResult<String>>

    /**
     *获取通知详情
     */
    @GET("teacher/my_page/notice/detail")
    fun getDynamicDetail(@Query("user_id") userId: Int,
                         @Query("notice_id") noticeId: Int): Observable<HttpResult<DynamicListBean.Item>>
    /**
     *删除学生
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student_delete")
    fun deleteStudentItem(@Field("teacher_id") teacherId: Int, @Field("student_id") studentId: Int):
            Observable<HttpResult<String>>

    /**
     *学生停课
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/paused_service")
    fun stopStudentService(@Field("teacher_id") teacherId: Int, @Field("student_id") studentId: Int):
            Observable<HttpResult<String>>

    /**
     *学生复课
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/restore_service")
    fun restoreStudentService(@Field("teacher_id") teacherId: Int, @Field("student_id") studentId: Int):
            Observable<HttpResult<String>>

    /**
     * 学生转园
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/transfer_school")
    fun schoolTransfer(@Field("student_id") studentId: Int,
                       @Field("teacher_id") teacher_id: Int): Observable<HttpResult<String>>

    /**
     *  学生毕业
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/graduation")
    fun schoolGraduat(@Field("student_id") studentId: Int,
                      @Field("teacher_id") teacher_id: Int): Observable<HttpResult<String>>

    /**
     * 学生离校
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/out_school")
    fun leaveSchool(@Field("student_id") studentId: Int): Observable<HttpResult<String>>

    /**
     * 删除圈子记录
     */
    @FormUrlEncoded
    @POST("teacher/main_page/delete_child_circle")
    fun deleteCircleItem(@Field("user_id") userId: Int,
                         @Field("article_id") articleId: Int,
                         @Field("reason_ids") reasonIds: String?,
                         @Field("reason") reason: String?): Observable<HttpResult<String>>

    /**
     * 审核圈子记录
     */
    @FormUrlEncoded
    @POST("teacher/main_page/article/audit")
    fun auditStuCircle(@Field("teacher_id") teacherId: Int,
                       @Field("article_ids") article_ids: String,
                       @Field("audit_state") audit_state: Int,
                       @Field("reason_ids") reasonIds: String?,
                       @Field("reason") reason: String?): Observable<HttpResult<String>>

    /**
     * 获取删除原因选项
     */
    @GET("teacher/main_page/article/reason")
    fun getDeleteCircleReason(@Query("teacher_id") teacherId: Int): Observable<HttpResult<DeleteCircleReason>>

    /**
     * 获取发布编辑记录
     */
    @GET("teacher/main_page/article/edit")
    fun editCircleArticle(@Query("teacher_id") teacherId: Int, @Query("article_id") article_id: Int): Observable<HttpResult<CircleEditBean>>

    /**
     * 保存编辑后记录
     */
    @FormUrlEncoded
    @POST("teacher/main_page/article/save")
    fun saveCircleArticle(@FieldMap params: Map<String, String>): Observable<HttpResult<CircleEditSaveBean>>

    /**
     * 获取推送名单
     */
    @GET("teacher/main_page/get_push_list")
    fun getCirclePushList(@Query("article_id") articleId: Int): Observable<HttpResult<CirclePushBean.CirclePushPeopleBean>>

    /**
     * 获取推送范围
     */
    @GET("teacher/main_page/push/list")
    fun getCirclePushRangeList(@Query("teacher_id") teacherId: Int): Observable<HttpResult<CirclePushBean.CirclePushRangeBean>>
    /**
     * 获取推送范围直播
     */
    @GET("teacher/video/collection/push/list")
    fun getCollectionPushList(@Query("teacher_id") teacher_id: Int): Observable<HttpResult<CirclePushBean.CollectionPushRangeBean>>
    /**
     * 日课
     */
    @GET("video/daily/class/v1/list")
    fun getShuduDayList(@QueryMap data: Map<String, String>): Observable<HttpResult<ShuduDayBean>>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("teacher/login/get_verification_code")
    fun sendVerifyCode(@Field("phone") phone: String, @Field("type") type: String): Observable<HttpResult<String>>

    /**
     * 验证登录验证码
     */
    @FormUrlEncoded
    @POST("teacher/login/register_next_step")
    fun checkVerifyCode(@Field("new_phone") newPhone: String,
                        @Field("new_code") code: String): Observable<HttpResult<CheckPhoneBean>>

    /**
     * 验证face
     */
    @FormUrlEncoded
    @POST("teacher/login/recognize_face")
    fun checkFace(@Field("user_id") user_id: String,
                  @Field("face_url") faceUrl: String): Observable<HttpResult<String>>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("teacher/login/modify_password")
    fun modifyPwd(@Field("face_url") faceUrl: String,
                  @Field("user_id") userId: String,
                  @Field("new_password") password: String): Observable<HttpResult<UserBean>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("teacher/login/by_phone")
    fun login(@FieldMap data: Map<String, String>): Observable<HttpResult<UserBean>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("teacher/login/register")
    fun parentRegister(@FieldMap data: Map<String, String>): Observable<HttpResult<UserBean>>

    /**
     * 注册学生
     */
    @FormUrlEncoded
    @POST("teacher/main_page/student/register")
    fun studentRegister(@FieldMap params: Map<String, String>): Observable<HttpResult<String>>

    /**
     * 班级请假记录
     */
    @GET("teacher/leave/class_leave_list")
    fun getStudentLeaveRecordList(@Query("pageNo") pageNo: Int,
                                  @Query("pageSize") pageSize: Int,
                                  @Query("class_id") classId: Int): Observable<HttpResult<LeaveRecordBean>>

    /**
     * 老师请假记录
     */
    @GET("teacher/leave/list")
    fun getTeacherLeaveRecordList(@Query("pageNo") pageNo: Int,
                                  @Query("pageSize") pageSize: Int,
                                  @Query("teacher_id") teacherId: Int): Observable<HttpResult<LeaveRecordBean>>

    /**
     * 周课
     */
    @GET("video/week/class/v1/list")
    fun getShuduWeekList(@QueryMap data: Map<String, String>): Observable<HttpResult<ShuduWeekBean>>

    /**
     * 月课
     */
    @GET("video/month/class/v1/list")
    fun getShuduMonthList(@QueryMap data: Map<String, String>): Observable<HttpResult<ShuduMonthBean>>

    /**
     * 周课表
     */
    @GET("video/week/class/v1/calendar")
    fun getShuduWeekCalendarList(@Query("class_id") parentId: Int): Observable<HttpResult<ShuduWeekCalenderBean>>

    /**
     * 月课表
     */
    @GET("video/month/class/v1/calendar")
    fun getShuduMonthCalendarList(@Query("class_id") parentId: Int): Observable<HttpResult<ShuduMonthCalenderBean>>

    /**
     *获取学生开关列表
     */
    @GET("video/class/common/v1/student/switch")
    fun getShuduStudentList(@Query("class_id") id: Int): Observable<HttpResult<ShuduStudentBean>>

    /**
     *修改学生开关
     */
    @FormUrlEncoded
    @POST("video/class/common/v1/student/switch/update")
    fun updateShuduStudentSwitch(@Field("student_id") id: Int, @Field("switch_state") state: Int):
            Observable<HttpResult<String>>

    /**
     * 请假类型
     */
    @GET("common/get_leave_type")
    fun getLeaveType(@Query("leave_type") leaveType: String): Observable<HttpResult<LeaveTypeBean>>

    /**
     * 请假
     */
    @FormUrlEncoded
    @POST("teacher/leave/add")
    fun parentLeave(@FieldMap data: Map<String, String>): Observable<HttpResult<String>>

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("teacher/login/login_out")
    fun logout(@Field("user_id") parentId: Int): Observable<HttpResult<String>>

    /**
     * Face login sends the whole map as form fields, one entry per key, so the caller decides
     * every field name. It shares its UserBean result type with login, parentRegister and
     * modifyPwd, so the same handling code can consume any of them. Retrofit refuses a field map
     * that holds a null key or value. Kotlin's non-null Map<String, String> type already keeps
     * nulls out here. An empty string value is still sent, as a key followed by an equals sign and
     * nothing after it. A map from getBaseParams fits this parameter type directly and can be
     * extended before the call.
     */
    @FormUrlEncoded
    @POST("teacher/login/by_face")
    fun loginByFace(@FieldMap data: Map<String, String>) : Observable<HttpResult<UserBean>>

    /**
     * Sends three form fields: user_id, phone_information and app_version. The user id comes from
     * an Int parameter that is named parentId even though this is the teacher client. The Int is
     * written as its decimal text, so 42 is sent as user_id=42. The two string fields are passed
     * through as given. An empty version string still produces an app_version key with no value.
     * The reply is only a String result, so callers get nothing back beyond the HttpResult
     * wrapper's own fields.
     */
    @FormUrlEncoded
    @POST("common/openApp/phone_information")
    fun uploadUserMobileInfo(@Field("user_id") parentId: Int, @Field("phone_information")
        phone_information: String, @Field("app_version") app_version: String): Observable<HttpResult<String>>

    /**
     * 调整头像
     */
    @FormUrlEncoded
    @POST("teacher/my_page/update_portrait")
    fun updatePortrait(@Field("teacher_id") teacher_id: Int, @Field("picture_url") picture_url: String): Observable<HttpResult<String>>
    /**
     * 修改昵称
     */
    @FormUrlEncoded
    @POST("teacher/my_page/v1/update_name")
    fun updateNickname(@Field("teacher_id") teacher_id: Int, @Field("teacher_name") nickname: String): Observable<HttpResult<String>>

    /**
     * 获取考勤详情数据
     */
    @GET("teacher/attendance/v1/detail")
    fun getAttendanceData(@Query("student_id") parentId: Int, @Query("date") date: String): Observable<HttpResult<AttendanceDetailBean>>

    /**
     * Takes the same student_id and date query names as getAttendanceData, but calls the
     * detail/date path and returns the nested AttendanceDetailBean.DateData type instead of the
     * whole bean. This points to a narrower result for a single date. The date is passed through
     * as an unparsed string, so its format must match whatever the getAttendanceData callers send.
     * Both the student id and the date are always sent as query parameters. The Int parameter is
     * named parentId, but it is sent under student_id.
     */
    @GET("teacher/attendance/v1/detail/date")
    fun getAttendanceDetailData(@Query("student_id") parentId: Int, @Query("date") date: String): Observable<HttpResult<AttendanceDetailBean.DateData>>

    /**
     * 获取考勤主页数据
     */
    @GET("teacher/attendance/v1")
    fun getMainAttendanceData(@Query("class_id") classId: Int, @Query("date") date: String): Observable<HttpResult<AttendanceBean>>

    /**
     * 获取用户信息
     */
    @GET("teacher/main_page/user_info")
    fun getUserInfo(@Query("user_ids") user_ids: String): Observable<HttpResult<UserListBean>>

    /**
     * 获取地区列表
     */
    @GET("teacher/login/find_area")
    fun getProvincesList(): Observable<HttpResult<AddressBean>>

    /**
     * 获取学校列表
     */
    @GET("teacher/login/find_school")
    fun getSchoolList(@QueryMap params: Map<String, String>): Observable<HttpResult<School>>

    /**
     * 获取班级列表
     */
    @GET("teacher/login/find_class")
    fun getClassList(@QueryMap params: Map<String, String>): Observable<HttpResult<Class>>

    /**
     * 机器人获取媒资的类型
     */
    @GET("teacher/main_page/subject/category")
    fun getRobotMediaCategory(): Observable<HttpResult<String>>

    /**
     * 根据媒资id进行媒资的搜索
     */
    @GET("teacher/main_page/subject")
    fun searchRobotMediaLibrary(@Query("teacher_id") teacher_id: Int,
                                @Query("subject_id") subject_id: Int): Observable<HttpResult<String>>

    /**
     * 机器人搜索媒资搜索预览
     * 搜索类型,1:根据唯一识别码,2:根据课程名称,3:根据资源名称,4:根据科目名称
     */
    @GET("teacher/main_page/subject/key/fuzzy")
    fun searchRobotMediaKey(@Query("teacher_id") id: Int,
                            @Query("search_type") type: Int,
                            @Query("key_word") key: String,
                            @Query("category_ids") ids: String,
                            @Query("pageNo") pageNo: Int,
                            @Query("pageSize") pageSize: Int): Observable<HttpResult<String>>

    /**
     * 机器人搜索媒资
     * 搜索类型,1:根据唯一识别码,2:根据课程名称,3:根据资源名称,4:根据科目名称
     */
    @GET("teacher/main_page/subject/key")
    fun searchRobotMediaLibrary(@Query("teacher_id") id: Int,
                                @Query("search_type") search_type: String,
                                @Query("key_word") key: String,
                                @Query("attachment_type") attachment_type: Int,
                                @Query("category_ids") ids: String,
                                @Query("pageNo") pageNo: Int,
                                @Query("pageSize") pageSize: Int): Observable<HttpResult<CourseDetailBean>>

    /**
     * 获取课程详情
     */
    @GET("teaching/course/detail")
    fun getCourseDetail(@Query("teacher_id") teacher_id: Int, @Query("course_id") course_id: String): Observable<HttpResult<String>>

    /**
     * 获取课程库搜素类型
     */
    @GET("teaching/course/search/subject/pre")
    fun searchCourseLibraryKey(@Query("teacher_id") id: Int,
                               @Query("search_type") type: Int,
                               @Query("key_word") key: String): Observable<HttpResult<String>>

    /**
     * 获取课程库搜素结果
     */
    @GET("teaching/course/v1/search/subject")
    fun searchCourseLibrary(@Query("teacher_id") id: Int,
                            @Query("category_id") categoryId: String,
                            @Query("search_type") type: String,
                            @Query("key_word") key: String,
                            @Query("pageNo") pageNo: Int,
                            @Query("pageSize") pageSize: Int): Observable<HttpResult<CourseLibraryBean>>

    /**
     * 依据日期获取课程列表
     */
    @GET("teaching/course/list")
    fun getOnDayCourse(@Query("teacher_id") teacher_id: Int, @Query("date") date: String): Observable<HttpResult<CourseDayBean>>

    /**
     * 依据关键字获取课程列表
     */
    @GET("teaching/course/list/course_name")
    fun searchCourseName(@Query("teacher_id") teacher_id: Int, @Query("key_word") date: String): Observable<HttpResult<String>>

    /**
     * 上传推课信息
     */
    @FormUrlEncoded
    @POST("teaching/course/add")
    fun uploadCourses(@FieldMap oneCourse: HashMap<String, Any>): Observable<HttpResult<String>>

    /**
     *删除课程
     */
    @FormUrlEncoded
    @POST("teaching/course/delete")
    fun deleteCourses(@Field("teacher_id") id: Int,
                      @Field("course_id") course_id: String): Observable<HttpResult<String>>

    /**
     * 获取课程内容详情数据
     */
    @GET("parent/parent_child_circle/v1/course/content")
    fun getCircleContent(@Query("user_id") userId: Int,
                         @Query("course_detail_id") id: Int): Observable<HttpResult<String>>

    /**
     * 获取观察记录子项
     */
    @GET("teacher/observation/mainItem/childItem/all")
    fun getObserChildItem(@Query("teacher_id") teacherId: Int): Observable<HttpResult<ObserveChildItemBean>>

    /**
     * 获取领域下班级观察统计
     */
    @GET("teacher/observation/overview/mainItem")
    fun getObserveClassStatistcsUnderDomain(@Query("teacher_id") teacherId: Int,
                                            @Query("main_item_id") mainItemId: Int): Observable<HttpResult<ObserveClassStatisicsUnderDomainBean>>

    /**
     * 获取观察子项问题
     */
    @GET("teacher/observation/childItem/question")
    fun getObserveItemQuestion(@QueryMap params: Map<String, String>): Observable<HttpResult<ObserveItemQuestionBean>>

    /**
     * 获取观察子项反馈
     */
    @GET("teacher/observation/childItem/feedback")
    fun getObserveItemQuestionFeedBack(@Query("teacher_id") teacherId: Int,
                                       @Query("child_item_id") mainItemId: Int): Observable<HttpResult<ObserveRecordFeedbackBean>>

    /**
     * 获取观察总览统计
     */
    @GET("teacher/observation/overview")
    fun getObserveMainStatistics(@Query("teacher_id") teacherId: Int): Observable<HttpResult<ObserveMainStatistcsBean>>

    /**
     * 获取学生观察历史
     */
    @GET("teacher/observation/view/history/student")
    fun getObserveStudentHistory(@Query("teacher_id") teacherId: Int,
                                 @Query("student_id") studentId: Int): Observable<HttpResult<ObserveStudentHistoryBean>>

    /**
     * 获取学生月度观察概览
     */
    @GET("teacher/observation/view/month/student")
    fun getObserveStudentMonthOverview(@Query("teacher_id") teacherId: Int,
                                       @Query("student_id") studentId: Int): Observable<HttpResult<ObserveStudentMonthOverviewBean>>

    /**
     * 获取学生观察照片
     */
    @GET("teacher/observation/childItem/weidou/photo")
    fun getObserveWeidouPhoto(@Query("teacher_id") teacher_id: Int,
                              @Query("student_id") student_id: Int,
                              @Query("pageSize") pageSize: Int,
                              @Query("pageNo") pageNo: Int): Observable<HttpResult<ObserveWeidouphotoBean>>

    /**
     * 保存观察记录
     */
    @POST("teacher/observation/childItem/question/save")
    fun saveObserveRecord(@Body bean: ObserveSaveBean): Observable<HttpResult<String>>

    /**
     * 发送观察记录
     */
    @POST("teacher/observation/childItem/question/send")
    fun sendObserveRecord(@Body bean: ObserveSaveBean): Observable<HttpResult<String>>

    /**
     * Functions here are not endpoints. Kotlin places them in a separate companion class, and
     * Retrofit builds its proxy only from the interface's own annotated methods, so they add no
     * requests. Callers reach the function as ApiService.getBaseParams() without creating a
     * Retrofit instance or a service proxy. It is kept next to the endpoints because many of them
     * accept a Map<String, String> built from it.
     */
    companion object {
        // Builds the parameters shared by many requests: a device id, a device type and, when a
        // user record exists, the user id. Example: with a stored user whose id is 15, the result
        // holds device_id set to Constants.DEVICE_ID, device_type set to "2" and user_id set to
        // "15", three entries in all. With no stored user, only the first two entries are present.
        // Callers typically add endpoint-specific keys and pass the map to a QueryMap or FieldMap
        // parameter.
        fun getBaseParams(): HashMap<String, String> {
            // A new map is created on every call, so each caller owns its copy. One request's
            // added keys never reach another request's parameters. It is a mutable HashMap rather
            // than a read-only Map so callers can put extra entries before sending. HashMap does
            // not keep insertion order, so the order of the encoded parameters is not guaranteed.
            val params: HashMap<String, String> = HashMap()
            // The device id is read from Constants each time the function runs, not cached in the
            // companion. Every map carries whatever Constants.DEVICE_ID holds at that moment.
            // Because the map is typed String to String, the value goes into the query or form
            // body exactly as stored, with no conversion.
            params["device_id"] = Constants.DEVICE_ID
            // The device type is a fixed string literal, the same on every call and not taken from
            // any parameter or setting. It is stored as text because every value in this map must
            // be a String for the Map<String, String> endpoint parameters.
            params["device_type"] = "2"
            // The stored user can be null, which the check below handles. The user is fetched once
            // into a local val so the null check and the id read use the same object, and Kotlin
            // can smart-cast it after the check.
            val user = UserConfig.getUserInfo()
            // When no user is stored, the user_id key is simply left out rather than set to an
            // empty string or a placeholder. Endpoints then receive only the two device entries
            // from this function.
            if (user != null) {
                // The id is converted with toString, so a numeric id of 15 becomes the text "15"
                // in the map. A caller that later puts its own user_id entry replaces this one,
                // because map keys are unique.
                params["user_id"] = user.id.toString()
            }
            // The caller gets the map it will own and may change. Nothing else keeps a reference
            // to it, so later changes affect only that caller's request.
            return params
        }
    }
}
