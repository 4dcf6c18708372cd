/*
 * Wraps UMShareAPI for WeChat login and deauthorization, adapting its four-callback listener into
 * a single success flag plus token for callers. Deauthorization reports no outcome to its caller.
 */
package com.rensatro.wd.library.wx;

import android.app.Activity;

import com.rensatro.wd.library.Common;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class WeiXinHelp {

    public interface OnAuthListener {
        /**
         * Receives true with the token on completion, or false with an empty string on error or
         * cancel.
         */
        void auth(Boolean isSuccess, String code);
    }

    /**
     * 使用友盟进行微信登录授权
     */
    public static void loginByUM(Activity context, final OnAuthListener listener) {
        UMShareAPI.get(context).getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Reads the "accessToken" entry of the result map; if that key is absent the
                // listener gets null with success true.
                listener.auth(true, map.get("accessToken"));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Errors are logged before failure is reported; cancellation below reports the
                // same failure without logging.
                Common.INSTANCE.getLog().e(throwable);
                listener.auth(false, "");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                listener.auth(false, "");
            }
        });
    }

    /**
     * 使用友盟删除微信登录授权信息
     */
    public static void deleteWeixinOauth(Activity context) {
        // All callbacks are empty, so the caller cannot learn whether the removal succeeded.
        UMShareAPI.get(context).deleteOauth(context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }
}
