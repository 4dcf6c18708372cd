// Stand-in for Aliyun push's CloudPushService: registering gives a device id kept in preferences; no push arrives.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private String deviceId = "";

    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess("success"));
    }

    /** "" until register has run. */
    public String getDeviceId() {
        return deviceId;
    }
}
