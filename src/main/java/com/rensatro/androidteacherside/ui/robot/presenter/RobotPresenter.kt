/*
 * Drives the teacher's robot: reads its control state and info, binds it by scanned code, unbinds
 * it, fetches operation info, sends it messages, and starts or stops preview and live video. Each
 * method sends one request through `ApiExecutor` and reports success through `RobotView`. Error
 * handling differs from method to method. `getRobotControl` reports null to the view and then
 * falls back to the default handling. `scanRobot` reports the message to the view and returns true
 * instead of calling the default. `startPreview` and `openLive` post `RobotEvent(false)` on
 * `rxBus` when the error code is 17, then fall back to the default handling.
 */
package com.rensatro.androidteacherside.ui.robot.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.RobotControlBean
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.model.RobotOperationBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.robot.view.RobotView
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class RobotPresenter : MvpPresenter<RobotView>() {
    fun getRobotControl() {
        request(
            ApiExecutor.apiService.getRobotControl(UserConfig.userId),
            object : HttpSubscriber<RobotControlBean>(context, disposable) {
                override fun requestComplete(data: RobotControlBean?) {
                    view?.getRobotControlSuccess(data)
                }

                // The view receives null both on error and when the response has no data, so it
                // handles both cases in one path.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.getRobotControlSuccess(null)
                    return super.requestError(exception, code, msg)
                }
            }
        )
    }

    /**
     * Runs with loading turned off and makes no view call when the response data is null.
     */
    fun getRobotInfo() {
        request(
            ApiExecutor.apiService.getRobotInfo(UserConfig.userId),
            object : HttpSubscriber<RobotInfoBean>(context, disposable, loading = false) {
                override fun requestComplete(data: RobotInfoBean?) {
                    data?.let {
                        view?.getRobotInfoSuccess(it)
                    }
                }
            })
    }

    fun scanRobot(code: String) {
        request(
            ApiExecutor.apiService.scanRobot(UserConfig.userId, code),
            object : HttpSubscriber<RobotInfoBean>(context, disposable) {
                override fun requestComplete(data: RobotInfoBean?) {
                    data?.let {
                        view?.scanRobotSuccess(it)
                    }
                }

                // `scanRobotFailed` is handed the server message, and the method returns true
                // rather than running `super.requestError`.
                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.scanRobotFailed(msg)
                    return true
                }
            })
    }

    fun unbindRobot() {
        request(
            ApiExecutor.apiService.unbindRobot(UserConfig.userId, RobotUtil.robotInfo?.uniqueCode ?: ""),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    view?.unbindRobotSuccess()
                }
            })
    }

    fun getRobotOperation() {
        request(
            ApiExecutor.apiService.getOperationInfo(),
            object : HttpSubscriber<RobotOperationBean>(context, disposable) {
                override fun requestComplete(data: RobotOperationBean?) {
                    // The view receives `data` even when it is null.
                    view?.getOperationInfoSuccess(data)
                }
            })
    }


    fun sendMsgToRobot(target: String, title: String, content: String) {
        // This subscriber is built without the presenter's context and disposable, unlike every
        // other request in this class.
        request(ApiExecutor.commonService.sendMessage(target, title, content, 3), object : HttpSubscriber<String>() {
            override fun requestComplete(data: String?) {
                view?.sendMsgToRobotSuccess()
            }

        })
    }

    /**
     * 开启预览
     */
    fun startPreview() {
        request(
            ApiExecutor.apiService.openPreview(UserConfig.userId),
            object : HttpSubscriber<VideoUrlBean>(context, disposable) {
                override fun requestComplete(data: VideoUrlBean?) {
                    data?.let {
                        // A missing `playUrl` is passed to the view as an empty string.
                        view?.openPreviewSuccess(it.playUrl ?: "")
                    }
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    // For error code 17 the `RobotEvent(false)` is posted first, then the default
                    // error handling runs.
                    if (code == 17) {
                        Common.rxBus.post(RobotEvent(false))
                    }
                    return super.requestError(exception, code, msg)
                }
            })
    }

    fun closeLive(url: String) {
        request(
            ApiExecutor.apiService.closeLive(UserConfig.userId, url),
            object : HttpSubscriber<String>(context, disposable) {
                override fun requestComplete(data: String?) {
                    // `closeLiveSuccess` takes no arguments, so the view is not told which `url`
                    // was closed.
                    view?.closeLiveSuccess()
                }
            })
    }

    /**
     * 开启直播
     */
    fun openLive(title: String, record: Boolean, voiceOn: Int, patrolOn: Int) {
        request(
            ApiExecutor.apiService.openLive(UserConfig.userId, title, voiceOn, patrolOn),
            object : HttpSubscriber<VideoUrlBean>(context, disposable) {
                override fun requestComplete(data: VideoUrlBean?) {
                    data?.let {
                        view?.getVideoUrlSuccess(it)
                    }
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    // This matches `startPreview`: error code 17 posts `RobotEvent(false)` before
                    // the default handling runs.
                    if (code == 17) {
                        Common.rxBus.post(RobotEvent(false))
                    }
                    return super.requestError(exception, code, msg)
                }
            })
    }
}
