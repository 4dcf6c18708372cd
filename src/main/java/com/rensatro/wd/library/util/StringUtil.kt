/*
 * Builds a coloured span where a keyword stands out from the rest of the text.
 */
package com.rensatro.wd.library.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object StringUtil {

    /**
     * The text in colorOther, with each occurrence of key in colorKey.
     */
    fun getDoubleColorText(text: String, key: String, colorKey: Int, colorOther: Int): CharSequence {
        val span = SpannableString(text)
        // The whole text is coloured first, and then the key spans are laid over it.
        span.setSpan(ForegroundColorSpan(colorOther), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // An empty key would match at every index, so it returns here with only the base colour.
        if (key.isEmpty()) return span
        var index = text.indexOf(key)
        while (index >= 0) {
            span.setSpan(ForegroundColorSpan(colorKey), index, index + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after each match, so matches never overlap. For example, key "aa"
            // in "aaa" colours only the first two characters.
            index = text.indexOf(key, index + key.length)
        }
        return span
    }
}
