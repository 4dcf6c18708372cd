// Stand-in for Tencent IM's TIMGroupEventListener (legacy API).
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
