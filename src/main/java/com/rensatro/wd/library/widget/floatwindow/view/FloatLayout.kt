/*
 * Measures itself at exactly that size whatever spec the window passes, for example 144 px at
 * density 3, and lays out its children inside it.
 */
package com.rensatro.wd.library.widget.floatwindow.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * The floating button's view (48 dp square), shown through FloatActionController.
 */
class FloatLayout(context: Context) : FrameLayout(context) {

    private val size = (48 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        super.onMeasure(spec, spec)
    }
}
