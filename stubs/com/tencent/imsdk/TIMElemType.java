// Stand-in for Tencent IM's TIMElemType (legacy API).
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text, Custom, GroupTips
}
