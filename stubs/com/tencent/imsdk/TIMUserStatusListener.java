// Stand-in for Tencent IM's TIMUserStatusListener (legacy API).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
