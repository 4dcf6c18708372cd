// Stand-in for Umeng's UMShareAPI: no WeChat/QQ client here, so sign-in answers not authorised.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Always onStart then onError: the platform client is not available to authorise. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        MAIN.post(() -> {
            listener.onStart(platform);
            listener.onError(platform, 2, new IllegalStateException(platform + " not authorised: client not available"));
        });
    }

    /** Nothing is stored, so removing the authorisation always completes. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        MAIN.post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, 1, Collections.<String, String>emptyMap());
        });
    }
}
