// Stand-in for Tencent IM's TIMConversationType (legacy API).
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
