/*
 * Reads the device brand, Android release and display build strings from Build, and checks whether
 * a string is exactly eleven digits starting with one of the listed three-digit prefixes.
 */
package unnamed

import android.os.Build
import java.util.regex.Pattern

object PhoneUtil {
    /**
     * 获取手机品牌
     */
    fun getPhoneBrand(): String {
        return Build.BRAND
    }

    /**
     * 获取手机系统版本
     */
    fun getPhoneAndroidSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 获取手机ui版本号
     */
    fun getPhoneUIVersion(): String {
        return Build.DISPLAY
    }

    /**
     * 验证手机是否合法
     */
    fun isPhone(num: String): Boolean {
        val regex =
            "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}\$"
        return Pattern.matches(regex, num)
    }
}
