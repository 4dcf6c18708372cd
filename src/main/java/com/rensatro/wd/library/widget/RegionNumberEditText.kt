/*
 * Checks the text on each change and passes the result to the callback given to setTextWatcher;
 * until one is set, results are dropped.
 */
package com.rensatro.wd.library.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import com.rensatro.wd.library.util.setOnTextChangedListener

/**
 * A number input that reports on each change whether its value lies in [min, max] with at most
 * the allowed decimals.
 */
class RegionNumberEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * By default only whole numbers from 0 up pass. Note that setRegion takes max before min.
     */
    private var max = Int.MAX_VALUE
    private var min = 0
    private var decimals = 0
    private var callback: EditTextCallback? = null

    init {
        setOnTextChangedListener { s, _, _, _ -> callback?.numIsValid(isValid(s.toString())) }
    }

    fun setRegion(max: Int, min: Int, decimals: Int) {
        this.max = max
        this.min = min
        this.decimals = decimals
    }

    fun setTextWatcher(callback: EditTextCallback) {
        this.callback = callback
    }

    private fun isValid(text: String): Boolean {
        // Text that is not a number, such as empty text or a lone "-", fails. Bounds are
        // inclusive. "12.50" with decimals 1 fails, since the count is of characters after the
        // dot.
        val value = text.toDoubleOrNull() ?: return false
        return value >= min && value <= max && text.substringAfter('.', "").length <= decimals
    }

    interface EditTextCallback {
        fun numIsValid(b: Boolean)
    }
}
