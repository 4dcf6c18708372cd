// Stand-in for Aliyun push's MessageReceiver: turns broadcasts with the actions below into its callbacks.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/** Extras: "title", "summary", "extraMap" (JSON text), "messageId", "content". */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.push2.action.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title"), summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION_MESSAGE)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
        } else if (action.equals(ACTION_NOTIFICATION)) {
            // The extraMap extra is not parsed, so onNotification always gets an empty map here,
            // while the Aliyun SDK passes the notification's extra parameters.
            onNotification(context, title, summary, new HashMap<>());
        } else if (action.equals(ACTION_NOTIFICATION_OPENED)) {
            onNotificationOpened(context, title, summary, extra);
        } else if (action.equals(ACTION_NOTIFICATION_REMOVED)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    /**
     * This stub never calls this or onNotificationReceivedInApp, unlike the Aliyun SDK.
     */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
