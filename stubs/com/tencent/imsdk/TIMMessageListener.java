// Stand-in for Tencent IM's TIMMessageListener (legacy API): true stops later listeners seeing the batch.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
