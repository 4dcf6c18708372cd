// Stand-in for Umeng's ShareAction: no WeChat/QQ client here, so a share answers not authorised (onStart, then onError).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Always onStart then onError: the platform client is not available to share to. */
    public void share() {
        UMShareAPI.MAIN.post(() -> {
            if (listener != null) listener.onStart(platform);
            if (listener != null) listener.onError(platform, new IllegalStateException(platform + " not authorised: client not available"));
        });
    }
}
