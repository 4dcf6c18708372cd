/*
 * Receives callbacks from the Alibaba push SDK through MessageReceiver. On Android O and later,
 * each incoming notification makes sure a high-importance channel exists. An opened notification
 * is routed by the "type" field of its JSON extras to a detail screen. The remaining callbacks
 * only write warnings to the log.
 */
package com.rensatro.androidteacherside.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.rensatro.androidteacherside.ui.dynamic.DynamicDetailActivity
import com.rensatro.androidteacherside.ui.dynamic.SystemDynamicDetailActivity
import com.rensatro.wd.library.Common

class PushReceiver : MessageReceiver() {
    /**
     * 收到推送通知时的回调，Android O 及以上在此创建通知渠道
     * @param context  Applicaiton的上下文
     * @param title    推送通知中的标题
     * @param summary  推送通知中的正文部分
     * @param extraMap 推送通知的扩展部分
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists adds no second channel, so running this
            // on every notification keeps a single channel with id "1".
            val id = "1"
            val name = "notification channel"
            val description = "notification description"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(id, name, importance)
            // 配置通知渠道的属性
            mChannel.description = description
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true)
            // Values alternate off and on durations in milliseconds, starting with the wait before
            // the first vibration.
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            //最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * 消息透传时的回调,处理透传的消息
     */
    // 处理透传消息
    override fun onMessage(context: Context, cPushMessage: CPushMessage) {
        Common.log.w("MyMessageReceiver: onMessage, messageId: " + cPushMessage.messageId + ", title: "
                + cPushMessage.title + ", content:" + cPushMessage.content)
        cPushMessage.title
    }

    /**
     * 推送通知被打开时的回调
     * @param context  Applicaiton的上下文
     * @param title    推送通知中的标题
     * @param summary  推送通知中的正文部分
     * @param extraMap 推送通知的扩展部分
     */
    // 点击推送通知栏执行处理。
    override fun onNotificationOpened(context: Context, title: String, summary: String, extraMap: String?) {
        Common.log.w("MyMessageReceiver" + "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap)
        // The substring test is only a cheap filter; the field is read after parsing, and
        // getIntValue gives 0 when "type" is missing, which matches no branch, so nothing opens.
        if (extraMap != null && extraMap.contains("type")) {
            val json = extraMap
            //将数据json解析
            if (json != null) {
                val jsonObject = JSON.parseObject(json)
                val type = jsonObject.getIntValue("type")
                when (type) {
                    // Type 1 passes notice_id to DynamicDetailActivity as a string.
                    1 -> {
                        val notice_id = jsonObject.getString("notice_id")
                        DynamicDetailActivity.startFromNotification(context, notice_id)
                    }
                    // Type 9 reads notice_id as an int, so extras {"type":9,"notice_id":12} open
                    // SystemDynamicDetailActivity with 12; any other type is ignored.
                    9 -> {
                        val notice_id = jsonObject.getIntValue("notice_id")
                        SystemDynamicDetailActivity.startFromNotification(context, notice_id)
                    }
                }
            }
        }
    }

    /**
     * This and the callbacks below only log their arguments at warning level.
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Common.log.w("MyMessageReceiver" + "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap)
    }

    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        Common.log.w("MyMessageReceiver" + "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType
                + ", openActivity:" + openActivity + ", openUrl:" + openUrl)

    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        Common.log.w("MyMessageReceiver" + "onNotificationRemoved")
    }
}
