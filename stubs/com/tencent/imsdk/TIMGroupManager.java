// Stand-in for Tencent IM's TIMGroupManager (legacy API): groups and members kept in memory.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();
    /** group id to members (user id to info); the owner joins on creation with role 400. */
    private final Map<String, Map<String, TIMGroupMemberInfo>> groups = new HashMap<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** 6014 not logged in, 10010 no such group, 10007 not a member, 0 ok. */
    synchronized int memberCode(String groupId, String user) {
        if (user.isEmpty()) return 6014;
        Map<String, TIMGroupMemberInfo> g = groups.get(groupId);
        return g == null ? 10010 : g.containsKey(user) ? 0 : 10007;
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    private static void answer(int code, TIMCallBack callback) {
        TIMManager.post(() -> {
            if (code == 0) callback.onSuccess();
            else callback.onError(code, "group operation failed");
        });
    }

    /** 10025 when the id is already taken by this user, 10021 when by another. */
    public synchronized void createGroup(CreateGroupParam param, TIMValueCallBack<String> callback) {
        String me = me(), id = param.groupId;
        Map<String, TIMGroupMemberInfo> g = groups.get(id);
        int code = me.isEmpty() ? 6014 : g == null ? 0 : memberCode(id, me) == 0 && g.get(me).getRole() == 400 ? 10025 : 10021;
        if (code == 0) {
            g = new LinkedHashMap<>();
            g.put(me, new TIMGroupMemberInfo(me, 400));
            groups.put(id, g);
        }
        TIMManager.post(() -> {
            if (code == 0) callback.onSuccess(id);
            else callback.onError(code, "create group failed");
        });
    }

    public synchronized void deleteGroup(String groupId, TIMCallBack callback) {
        int code = memberCode(groupId, me());
        if (code == 0 && groups.get(groupId).get(me()).getRole() != 400) code = 10007;
        if (code == 0) groups.remove(groupId);
        answer(code, callback);
    }

    /**
     * A join succeeds at once as role 200 whatever the group, and the reason is ignored; with the
     * SDK, the group's join option can require approval or refuse applications.
     */
    public synchronized void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        int code = memberCode(groupId, me());
        if (code == 10007) {
            groups.get(groupId).put(me(), new TIMGroupMemberInfo(me(), 200));
            code = 0;
        }
        answer(code, callback);
    }

    public synchronized void quitGroup(String groupId, TIMCallBack callback) {
        int code = memberCode(groupId, me());
        if (code == 0) groups.get(groupId).remove(me());
        answer(code, callback);
    }

    public synchronized void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        int code = memberCode(groupId, me());
        List<TIMGroupMemberInfo> list = code == 0 ? new ArrayList<>(groups.get(groupId).values()) : null;
        TIMManager.post(() -> {
            if (code == 0) callback.onSuccess(list);
            else callback.onError(code, "get members failed");
        });
    }

    /**
     * Any member can remove others here, the owner included. With the SDK, only the owner or an
     * admin can remove members.
     */
    public synchronized void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> callback) {
        int code = memberCode(param.groupId, me());
        List<TIMGroupMemberResult> results = new ArrayList<>();
        if (code == 0) {
            for (String u : param.members) {
                results.add(new TIMGroupMemberResult(u, groups.get(param.groupId).remove(u) != null ? 1 : 2));
            }
        }
        TIMManager.post(() -> {
            if (code == 0) callback.onSuccess(results);
            else callback.onError(code, "delete member failed");
        });
    }

    /**
     * createGroup never reads the type, name, introduction or notification kept here, unlike the
     * SDK, which sends them with the request.
     */
    public static class CreateGroupParam {
        private final String type;
        private final String name;
        private String introduction = "";
        private String notification = "";
        private String groupId = "";

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getNotification() {
            return notification;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class DeleteMemberParam {
        private final String groupId;
        private final List<String> members;
        private String reason = "";

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members;
        }

        public DeleteMemberParam setReason(String reason) {
            this.reason = reason;
            return this;
        }
    }
}
