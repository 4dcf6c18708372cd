/*
 * Reformats the text on every edit through one text watcher, keeping at most eleven digits grouped
 * 3-4-4. Deleting a single space also deletes the digit before it. After a reformat, the cursor
 * goes back after the same number of digits it followed.
 */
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
            private var removedSpaceAt = -1

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This is recorded here because afterTextChanged can no longer see what was
                // removed. A backspace at index 3 of "138 0000" sets it to 3.
                removedSpaceAt = if (s != null && count == 1 && after == 0 && s[start] == ' ') start else -1
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (removedSpaceAt > 0) {
                    val at = removedSpaceAt
                    // It is cleared before the delete, because the delete re-enters this watcher
                    // and there runs the reformat below.
                    removedSpaceAt = -1
                    s.delete(at - 1, at)
                    return
                }
                val digits = s.filter { it.isDigit() }.take(11)
                val formatted = buildString {
                    digits.forEachIndexed { i, c ->
                        if (i == 3 || i == 7) append(' ')
                        append(c)
                    }
                }
                // This check ends the recursion: replace re-enters the watcher, which then finds
                // the text already formatted.
                if (formatted != s.toString()) {
                    val digitsBefore = s.take(selectionEnd.coerceIn(0, s.length)).count { it.isDigit() }.coerceAtMost(digits.length)
                    s.replace(0, s.length, formatted)
                    // Typing the fourth digit turns "1380" into "138 0" and moves the cursor from
                    // 4 to 4 + 1 = 5, still after that digit.
                    setSelection(digitsBefore + (if (digitsBefore > 7) 2 else if (digitsBefore > 3) 1 else 0))
                }
            }
        })
    }

    /**
     * The digits alone, without the spaces.
     */
    fun getPhoneText(): String = text.toString().replace(" ", "")
}
