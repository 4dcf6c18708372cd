package com.rensatro.wd.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A grid view as tall as all its rows, for use inside scrolling parents.
 */
class UnscrollableGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
