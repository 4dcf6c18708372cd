/*
 * Collects a four-character code by reading keystrokes from a hidden edit text and showing them in
 * four text views. Each text change moves the typed characters into the codes list, capped at
 * four, and then clears the edit text. A delete key press removes the last entry. After every
 * change, showCode copies the list into the slots, setColor highlights the underline for the next
 * slot, and the soft keyboard is toggled once the fourth slot is filled. getPhoneCode joins the
 * list into the entered code.
 */
package com.rensatro.wd.library.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensatro.wd.library.R
import com.rensatro.wd.library.util.setOnTextChangedListener

class PhoneCodeView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private lateinit var tv_code1: TextView
    private lateinit var tv_code2: TextView
    private lateinit var tv_code3: TextView
    private lateinit var tv_code4: TextView
    /**
     * Entered characters, one per entry, in typing order; the text listener keeps it at no more
     * than four entries, and only the delete key shrinks it.
     */
    private val codes = ArrayList<String>()
    private lateinit var et_code: EditText
    private lateinit var v1: View
    private lateinit var v2: View
    private lateinit var v3: View
    private lateinit var v4: View
    private lateinit var imm: InputMethodManager

    init {
        // Runs during construction, so every lateinit view and both listeners are set before any
        // public method can be called.
        loadView()
    }

    /**
     * Concatenates the stored entries in order, so ["1","2"] gives "12"; returns an empty string
     * when nothing has been entered.
     */
    fun getPhoneCode(): String {
        val builder = StringBuilder()
        for (s in codes) {
            builder.append(s)
        }
        return builder.toString()
    }

    private fun loadView() {
        imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Passing this view as the root attaches the layout's children directly to it.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_phone_code, this)
        initView(view)
        initEvent()
    }

    private fun initView(view: View) {
        tv_code1 = view.findViewById(R.id.tv_code1)
        tv_code2 = view.findViewById(R.id.tv_code2)
        tv_code3 = view.findViewById(R.id.tv_code3)
        tv_code4 = view.findViewById(R.id.tv_code4)

        et_code = view.findViewById(R.id.et_code)

        v1 = view.findViewById(R.id.v1)
        v2 = view.findViewById(R.id.v2)
        v3 = view.findViewById(R.id.v3)
        v4 = view.findViewById(R.id.v4)
    }

    private fun initEvent() {
        // Typed characters are moved from the hidden edit text into the four code slots
        et_code.setOnTextChangedListener { s, start, before, count ->
            if (s.isNotEmpty()) {
                // Clearing keeps the edit text empty, so each change carries only newly typed
                // characters; the listener call caused by this clear has empty text and is skipped
                // by the isNotEmpty check.
                et_code.setText("")
                for (i in 0 until s.length) {
                    val ch = s[i]
                    // Characters past the fourth are dropped, so pasting "123456" into an empty
                    // view keeps "1234".
                    if (codes.size < 4) {
                        codes.add(ch.toString())
                    }
                }
                showCode()
            }
        }
        et_code.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Only key-down is handled, so one press removes one character; with an empty list
                // the listener returns false and the event is not consumed.
                if (event.action == KeyEvent.ACTION_DOWN && codes.size > 0) {
                    codes.removeAt(codes.size - 1)
                    showCode()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }

    private fun showCode() {
        var code_1 = ""
        var code_2 = ""
        var code_3 = ""
        var code_4 = ""
        // Slots beyond the list size stay empty strings, so the slot freed by a delete is cleared.
        if (codes.size >= 1) {
            code_1 = codes[0]
        }
        if (codes.size >= 2) {
            code_2 = codes[1]
        }
        if (codes.size >= 3) {
            code_3 = codes[2]
        }
        if (codes.size >= 4) {
            code_4 = codes[3]
        }
        tv_code1.text = code_1
        tv_code2.text = code_2
        tv_code3.text = code_3
        tv_code4.text = code_4
        setColor()
        val code4 = tv_code4.text
        // The fourth slot is non-empty only when four characters are stored.
        if (code4.isNotEmpty()) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, 2)
        }
    }

    private fun setColor() {
        val divider_col = ContextCompat.getColor(context, R.color.divider_col)
        val theme_col = ContextCompat.getColor(context, R.color.theme_col)
        v1.setBackgroundColor(divider_col)
        v2.setBackgroundColor(divider_col)
        v3.setBackgroundColor(divider_col)
        v4.setBackgroundColor(divider_col)
        // Highlights the underline of the next slot to fill; with three or four entries, the
        // fourth underline stays highlighted.
        if (codes.size == 0) {
            v1.setBackgroundColor(theme_col)
        }
        if (codes.size == 1) {
            v2.setBackgroundColor(theme_col)
        }
        if (codes.size == 2) {
            v3.setBackgroundColor(theme_col)
        }
        if (codes.size >= 3) {
            v4.setBackgroundColor(theme_col)
        }
    }

    fun showSoftInput() {
        // The keyboard request is posted to run 200 ms later on the view's message queue rather
        // than immediately.
        et_code.postDelayed({ imm.showSoftInput(et_code, 0) }, 200)
    }

    fun getEdit(): TextView {
        return tv_code4
    }

    /** Property forms of [getPhoneCode] and [getEdit]. */
    val phoneCode: String @JvmName("phoneCodeValue") get() = getPhoneCode()
    val edit: TextView @JvmName("editValue") get() = getEdit()

}
