/*
 * Sets up the Baidu face SDK for liveness checks. init starts the SDK with a license, applies this
 * object's liveness choices and fixed quality thresholds to the SDK config, then loads resource
 * ids. livenessList and isLivenessRandom are read only inside setFaceConfig, so changes made after
 * init have no effect until init runs again.
 */
package com.rensatro.wd.library.face

import android.content.Context

import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.rensatro.wd.library.face.utils.FaceSDKResSettings

object BaiduFace {

    //默认为眨眼
    var livenessList = ArrayList<LivenessTypeEnum>()

    //默认不随机活体
    var isLivenessRandom = false

    /**
     * Runs on the object's first access, so the list starts with only Eye until a caller changes
     * it.
     */
    init {
        livenessList.clear()
        livenessList.add(LivenessTypeEnum.Eye)
    }

    /**
     * 百度人脸识别初始化
     */
    fun init(context: Context, licenseID: String, licenseFileName: String) {
        // Runs before setFaceConfig, because that method reads and rewrites the config this
        // manager holds.
        FaceSDKManager.getInstance().initialize(context, licenseID, licenseFileName)
        setFaceConfig()
        // 初始化SDK资源id
        FaceSDKResSettings.initializeResId()
    }


    /**
     * 重写人脸识别参数配置，用于调节精度
     */
    private fun setFaceConfig() {
        // Only the fields set below are changed; every other setting keeps the SDK's current
        // value.
        val config: FaceConfig = FaceSDKManager.getInstance().getFaceConfig()
        //用于活体检测的动作，无顺序要求，当LivenessRandom为true 时，会忽略此设置；
        config.setLivenessTypeList(livenessList)
        //活体检测的动作过程中，是否採用随机动作，true 为是，false 为否，
        //设置为true 的话，LivenessTypeList 无效
        config.setLivenessRandom(isLivenessRandom)
        //人脸边缘模糊度阈值
        config.setBlurnessValue(0.5f)
        //人脸检测的亮度阈值，0-254，小于这个值为光照不足
        config.setBrightnessValue(40f)
        //设置抠图高与宽，过小会导致抠出的人脸图片模糊
        config.setCropFaceValue(400)
        //俯仰角，抬头和低头，取值范围（-45 到45），当大于该值则认为人脸不正
        config.setHeadPitchValue(45)
        //翻滚角，平面内旋转容忍度，取值范围（-45 到45），当大于该值则认为人脸不正
        config.setHeadRollValue(45)
        //偏航角，左转右转角度，取值范围（-45 到45），当大于该值则认为人脸不正
        config.setHeadYawValue(45)
        //人脸检测最小距离像素值,当小于该值像素时不检测出人脸
        config.setMinFaceSize(120)
        //非人脸阈值，当大于该值认为镜头前物体不是人脸
        config.setNotFaceValue(0.6f)
        //人脸遮挡算法阈值，为0-1，0 表示有遮挡，1表示没有遮挡
        config.setOcclusionValue(0.5f)
        //优化SDK 动作活体速度，过滤视频，当只检测配置的其中一个活体动作时建议使用
        config.setCheckFaceQuality(false)
        //动作活体随机动作个数，1-3
        config.setLivenessRandomCount(2)
        //设置人脸解码线程数
        config.setFaceDecodeNumberOfThreads(2)
        // Writes the changed config back, so the new thresholds take effect.
        FaceSDKManager.getInstance().setFaceConfig(config)
    }

}
