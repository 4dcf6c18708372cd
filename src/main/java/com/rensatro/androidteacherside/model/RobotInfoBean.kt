/*
 * Holds a robot's settings and state as mutable fields, with helpers that read the sleep flag and
 * split ip into host and port.
 */
package com.rensatro.androidteacherside.model

class RobotInfoBean {
    /**
     * 屏幕亮度
     */
    var screenBrightness: Int = 0
    /**
     * 音量
     */
    var volume: Int = 0

    /**
     * 空气传输码
     */
    var uniqueCode: String = ""

    /**
     * 灯光状态
     * OPEN关闭
     * ON 开启
     */
    var lamp: String = ""
    /**
     * 睡眠状态
     * OPEN关闭
     * ON 开启
     */
    var sleep: String = ""



    /**
     * 日志代码
     */
    var logCode: String = ""


    /**
     * 日志信息
     */
    var logMsg: String = ""


    /**
     * 手机匹配码
     */
    var phone: String = ""

    /**
     * 机器人id
     */
    var number: String = ""

    /**
     * 无线码
     */
    var wifi: String = ""



    /**
     * 课程名称
     */
    var courseName: String? = ""


    /**
     * 地址与端口，格式为 地址:端口
     */
    var ip: String = ""

    /**
     * 当前机器人状态
     *
     */
    var robotState: Int = -1

    /**
     * 是否开启智能转头
     */
    var autoTurningHead: String = "1"

     /**
      * True only for the exact, case-sensitive value ON.
      */
     fun isSleep(): Boolean {
         return sleep.equals("ON")
    }

    var address: String = ""
    get() {
        return ip.split(":")[0]
    }

    val port: Int
    get() {
        return ip.split(":")[1].toInt()
    }
}
