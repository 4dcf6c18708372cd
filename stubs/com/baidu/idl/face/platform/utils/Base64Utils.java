// Stand-in for the Baidu face SDK's Base64Utils, over android.util.Base64.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
    public static final int NO_WRAP = Base64.NO_WRAP;

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
