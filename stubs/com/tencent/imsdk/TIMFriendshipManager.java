// Stand-in for Tencent IM's TIMFriendshipManager (legacy API): profiles kept in memory as set.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Keeps Tag_Profile_IM_Nick and Tag_Profile_IM_Image of the signed-in user (6014 when none). */
    public void modifySelfProfile(HashMap<String, Object> values, TIMCallBack callback) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me.isEmpty()) {
            TIMManager.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        TIMUserProfile p = profile(me);
        if (values.containsKey("Tag_Profile_IM_Nick")) p.nickName = String.valueOf(values.get("Tag_Profile_IM_Nick"));
        if (values.containsKey("Tag_Profile_IM_Image")) p.faceUrl = String.valueOf(values.get("Tag_Profile_IM_Image"));
        TIMManager.post(callback::onSuccess);
    }

    /** One profile per id, empty for ids that never set one. */
    public void getUsersProfile(List<String> users, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callback) {
        List<TIMUserProfile> list = new ArrayList<>();
        for (String u : users) list.add(profile(u));
        TIMManager.post(() -> callback.onSuccess(list));
    }

    private synchronized TIMUserProfile profile(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) profiles.put(id, p = new TIMUserProfile(id));
        return p;
    }
}
