/*
 * Ties a clear button to an EditText: clicking the view empties the field, and once the caller
 * registers this watcher on that field, the view is hidden while the text is empty.
 */
package com.rensatro.wd.library.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

open class ClearTextWatcher(private val view: View, editText: EditText) : TextWatcher {
    init {
        view.setOnClickListener {
            editText.text.clear()
        }
    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Runs after each edit, so visibility is only updated once the text first changes.
        view.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
