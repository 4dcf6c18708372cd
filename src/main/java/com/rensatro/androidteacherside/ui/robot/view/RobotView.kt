/*
 * Callbacks for robot scanning, unbinding, info, control, operation, messaging and live video
 * results; every method has an empty default body.
 */
package com.rensatro.androidteacherside.ui.robot.view

import com.rensatro.androidteacherside.model.RobotControlBean
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.model.RobotOperationBean
import com.rensatro.androidteacherside.model.VideoUrlBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface RobotView: MvpView {
    fun scanRobotSuccess(data: RobotInfoBean){}
    /**
     * The only failure callback here, carrying a message string.
     */
    fun scanRobotFailed(message: String){}
    fun unbindRobotSuccess(){}
    fun getRobotInfoSuccess(data: RobotInfoBean){}
    fun getRobotControlSuccess(data: RobotControlBean?){}
    fun getOperationInfoSuccess(data: RobotOperationBean?){}
    fun sendMsgToRobotSuccess(){}
    fun getVideoUrlSuccess(data: VideoUrlBean?){}
    fun openPreviewSuccess(url: String){}
    fun closeLiveSuccess(){}
}
