/*
 * Runs Alipay payment and authorization off the calling thread and brings the results back through
 * one lazily created handler. Each request starts its own thread, runs the blocking SDK task
 * there, and sends the result map back as a message tagged with the pay or auth flag.
 * handleMessage switches on that flag. A pay status of 9000 posts a successful AlipayEvent on
 * Common.rxBus. An auth result goes to the listener saved by the latest auth call.
 */
package com.rensatro.wd.library.alipay

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.rensatro.wd.library.Common

/**
 * 支付宝支付工具类
 */
object AlipayUtil {
    /**
     * Message codes that handleMessage switches on, so they must differ.
     */
    private const val SDK_PAY_FLAG = 1
    private const val SDK_AUTH_FLAG = 2

    /**
     * Handler() binds to the Looper of the thread that creates it, so the first pay or auth call
     * needs a thread with a Looper, and all results arrive on that thread.
     */
    private val alipayHandler: AlipayHandler by lazy { AlipayHandler() }

    private val instance: AlipayHandler
        get() = alipayHandler

    /**
     * 支付宝支付
     * @param orderInfo 支付宝服务端返回的字符串型订单信息
     */
    fun pay(activity: Activity, orderInfo: String) {
        instance.pay(activity, orderInfo)
    }

    /**
     * 支付宝授权
     * @param authInfo 授权信息
     * @param authListener 授权监听器
     */
    fun auth(activity: Activity, authInfo: String, authListener: OnAuthListener) {
        val authInfoNew: String = getAuthInfo(authInfo)
        instance.auth(activity, authInfoNew, authListener)
    }

    /**
     * Expects JSON with pid, app_id, target_id and sign; the first three build the parameters, and
     * sign is appended unchanged after an &.
     */
    private fun getAuthInfo(authInfo: String): String {
        val authInfoJsonObject = JSON.parseObject(authInfo)
        val infoMap = OrderInfoUtil2_0.buildAuthInfoMap(
            authInfoJsonObject.getString("pid"),
            authInfoJsonObject.getString("app_id"),
            authInfoJsonObject.getString("target_id"), true
        )
        return OrderInfoUtil2_0.buildOrderParam(infoMap) + "&" + authInfoJsonObject.getString("sign")
    }

    private class AlipayHandler : Handler() {
        /**
         * Holds only one listener: a second auth call made before the first returns replaces it,
         * so both results reach the newer listener.
         */
        private var authListener: OnAuthListener? =null
        /**
         * 支付宝支付
         * @param orderInfo 支付宝服务端返回的字符串型订单信息
         */
        fun pay(activity: Activity, orderInfo: String) {
            val runnable = Runnable {
                val payTask = PayTask(activity)
                // payV2 blocks until the SDK finishes, hence the separate thread; sendMessage
                // hands its map back to the handler's thread.
                val map = payTask.payV2(orderInfo, true)
                val message = Message()
                message.what = SDK_PAY_FLAG
                message.obj = map
                sendMessage(message)
            }
            Thread(runnable).start()
        }

        /**
         * 支付宝授权
         * @param info 授权信息
         * @param authListener 授权监听器
         */
        fun auth(activity: Activity, info: String, authListener: OnAuthListener) {
            this.authListener = authListener
            val runnable = Runnable {
                val authTask = AuthTask(activity)
                // 调用授权接口，获取授权结果
                val result = authTask.authV2(info, true)
                val message = Message()
                message.what = SDK_AUTH_FLAG
                message.obj = result
                sendMessage(message)
            }
            Thread(runnable).start()
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus == "9000") {
                        Common.rxBus.post(AlipayEvent(true))
                        Common.log.i(
                            AlipayUtil::class.java.name,
                            "支付成功\n" + String.format("result:%s", resultInfo)
                        )
                    } else {
                        Common.log.e(
                            "付款失败\n" + payResult.toString()
                        )
                        Common.log.e(
                            AlipayUtil::class.java.name,
                            "支付失败\n" + String.format("result:%s", resultInfo)
                        )
                    }
                }
                SDK_AUTH_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val authResult = AuthResult(
                        msg.obj as Map<String, String>,
                        true
                    )
                    authListener?.let {
                        val resultStatus = authResult.resultStatus
                        val resultCode = authResult.resultCode
                        // Both checks must hold, e.g. status 9000 with code 202 reports false; the
                        // listener is called before the logging below.
                        val auth = resultStatus == "9000" && resultCode == "200"
                        it.auth(auth, authResult.authCode)
                    }
                    // 判断resultStatus 为“9000”且result_code为“200”则代表授权成功
                    if (authResult.resultStatus == "9000"
                        && authResult.resultCode == "200"
                    ) {
                        Common.log.i(
                            AlipayUtil::class.java.name,
                            "授权成功"
                        )
                    } else {
                        // 其他状态值则为授权失败
                        Common.log.e(
                            AlipayUtil::class.java.name,
                            "授权失败"
                        )
                    }
                }
            }
        }
    }

    interface OnAuthListener {
        fun auth(success: Boolean?, authCode: String)
    }
}
