// Stand-in for Tencent IM's TIMGroupMemberInfo (legacy API): role 400 owner, 200 member.
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private final String user;
    private final int role;
    private final long joinTime = System.currentTimeMillis() / 1000;

    TIMGroupMemberInfo(String user, int role) {
        this.user = user;
        this.role = role;
    }

    public String getUser() {
        return user;
    }

    public int getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
