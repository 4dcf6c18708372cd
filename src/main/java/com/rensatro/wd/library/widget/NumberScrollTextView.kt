/*
 * Animates the text through every integer between two stored numbers over one second.
 * setFromAndEndNumber only stores the numbers, so it has to come before start.
 */
package com.rensatro.wd.library.widget

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Shows a number counting from one value to another when [start] is called.
 */
class NumberScrollTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var from = 0
    private var end = 0

    fun setFromAndEndNumber(from: Int, end: Int) {
        this.from = from
        this.end = end
    }

    fun start() {
        // ofInt works in either direction, so a falling count works too.
        ValueAnimator.ofInt(from, end).apply {
            duration = 1000
            addUpdateListener { text = it.animatedValue.toString() }
        }.start()
    }
}
