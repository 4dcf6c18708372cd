// Stand-in for Tencent IM's TIMConversation (legacy API): a sent message is kept in TIMManager.sent for its recipients; as with the SDK, it is not offered back to the sender's own listeners.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Fails with 6014 when not logged in and, for a group, 10010/10007 when it is missing or not joined. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        String me = TIMManager.getInstance().getLoginUser();
        int code = me.isEmpty() ? 6014 : type == TIMConversationType.Group ? TIMGroupManager.getInstance().memberCode(peer, me) : 0;
        if (code != 0) {
            TIMManager.post(() -> callback.onError(code, "send failed"));
            return;
        }
        msg.conversation = this;
        msg.sender = me;
        TIMManager.getInstance().sent.add(msg);
        TIMManager.post(() -> callback.onSuccess(msg));
    }
}
