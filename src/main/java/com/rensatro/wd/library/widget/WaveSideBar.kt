/*
 * onTouchEvent updates touchY and current, and onDraw reads them to bulge the rows near the finger
 * and darken the current label. Both are reset to -1 when the gesture ends, which flattens the
 * column and clears the highlight. Each label gets an equal share of the height.
 */
package com.rensatro.wd.library.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * An A–Z (and #) index along the right edge; touching or sliding over it reports the letter
 * under the finger, and the letters near the finger bulge out to the left.
 */
class WaveSideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
        color = Color.GRAY
    }
    private val bulge = 40 * resources.displayMetrics.density
    private var touchY = -1f
    private var current = -1
    private var listener: ((String) -> Unit)? = null

    fun setOnTouchLetterChangeListener(listener: (letter: String) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 1.4 text sizes per label plus padding. At 12 sp and a scaled density of 3, that
        // is 27 × 36 × 1.4, or 1360 px.
        val height = (letters.size * paint.textSize * 1.4f).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    private val itemHeight get() = (height - paddingTop - paddingBottom).toFloat() / letters.size

    override fun onDraw(canvas: Canvas) {
        val x = width - paddingRight - paint.textSize
        letters.forEachIndexed { i, letter ->
            val centerY = paddingTop + itemHeight * (i + 0.5f)
            // Letters within three rows of the finger move left, the nearest the most.
            val distance = if (touchY < 0) Float.MAX_VALUE else Math.abs(centerY - touchY) / itemHeight
            // The shift falls linearly with distance in rows: the full 40 dp on the finger's row,
            // 20 dp at 1.5 rows, and none from 3 rows on.
            val shift = if (distance < 3) bulge * (1 - distance / 3) else 0f
            paint.color = if (i == current) Color.BLACK else Color.GRAY
            // Subtracting half of descent plus ascent centres the glyphs vertically on centerY.
            canvas.drawText(letter, x - shift, centerY - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A down further left than three text sizes from the right padding is refused, so the
        // gesture goes elsewhere and none of its later events arrive here.
        if (event.action == MotionEvent.ACTION_DOWN && event.x < width - paddingRight - paint.textSize * 3) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                touchY = event.y
                // With 20 px rows and no top padding, y = 45 gives index 2, which is "C". Touches
                // above or below the column are clamped to "A" or "#".
                val index = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, letters.size - 1)
                if (index != current) {
                    current = index
                    listener?.invoke(letters[index])
                }
            }
            else -> {
                touchY = -1f
                current = -1
            }
        }
        invalidate()
        return true
    }
}
