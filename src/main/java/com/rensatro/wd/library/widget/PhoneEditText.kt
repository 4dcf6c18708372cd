package com.rensatro.wd.library.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * A phone number input shown as "138 0000 0000" (13 characters for 11 digits).
 */
class PhoneEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val digits = s.filter { it.isDigit() }.take(11)
                val formatted = buildString {
                    digits.forEachIndexed { i, c ->
                        if (i == 3 || i == 7) append(' ')
                        append(c)
                    }
                }
                if (formatted != s.toString()) {
                    s.replace(0, s.length, formatted)
                    setSelection(length())
                }
            }
        })
    }

    /**
     * The digits alone, without the spaces.
     */
    fun getPhoneText(): String = text.toString().replace(" ", "")
}
