// Stand-in for Tencent IM's TIMManager (legacy API): in memory, one signed-in user, no server.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** What this device sent, in order: what the other end (the robot, the parents' phones) receives. */
    public final List<TIMMessage> sent = new CopyOnWriteArrayList<>();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private String loginUser = "";

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Runs a callback on the main thread, as the SDK does. */
    static void post(Runnable r) {
        MAIN.post(r);
    }

    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    /** Succeeds for any non-empty id and signature (6017 otherwise). */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            post(() -> callback.onError(6017, "invalid identifier or userSig"));
            return;
        }
        loginUser = identifier;
        post(() -> {
            if (userConfig.connectionListener != null) userConfig.connectionListener.onConnected();
            callback.onSuccess();
        });
    }

    public void logout(TIMCallBack callback) {
        loginUser = "";
        post(callback::onSuccess);
    }

    /** The signed-in user, or "" when none. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Offers a message from another user to the listeners in order until one returns true. */
    void deliver(TIMMessage msg) {
        List<TIMMessage> batch = new ArrayList<>(Collections.singletonList(msg));
        for (TIMMessageListener l : listeners) {
            if (l.onNewMessages(batch)) break;
        }
    }
}
