/*
 * The setters only store the colours, the maximum or the values and call invalidate, so onDraw
 * reads whatever was set last. setProgress and setMultiProgress replace each other's values rather
 * than adding to them. onDraw draws the track first and then lays the arcs end to end, each sized
 * as its share of max.
 */
package com.rensatro.wd.library.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring of up to three coloured arcs (e.g. attended, exceptions, leave) out of a maximum, drawn
 * clockwise from the top over a grey track.
 */
class CustomCircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke is 8 dp, so on a density-2.0 screen the ring is 16 px thick.
        strokeWidth = 8 * resources.displayMetrics.density
    }
    private val oval = RectF()
    private var colors = intArrayOf(Color.GREEN, Color.YELLOW, Color.RED)
    private var max = 0
    private var values = intArrayOf()

    fun setMultiColors(first: Int, second: Int, third: Int) {
        colors = intArrayOf(first, second, third)
        invalidate()
    }

    fun setMaxProgress(max: Int) {
        this.max = max
        invalidate()
    }

    /** One arc, in the first colour. */
    fun setProgress(progress: Int) {
        values = intArrayOf(progress)
        invalidate()
    }

    fun setMultiProgress(first: Int, second: Int, third: Int) {
        values = intArrayOf(first, second, third)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The oval is inset by half the stroke so the outer edge stays inside the view, then the
        // square of the smaller side is centred.
        val inset = paint.strokeWidth / 2
        val size = Math.min(width, height).toFloat()
        oval.set(inset, inset, size - inset, size - inset)
        oval.offset((width - size) / 2, (height - size) / 2)
        paint.color = Color.parseColor("#EEEEEE")
        canvas.drawArc(oval, 0f, 360f, false, paint)
        // With no positive maximum only the track is drawn, which also avoids dividing by zero.
        if (max <= 0) return
        // Each arc starts where the last ended. With max 20 and values 10, 5, 5 the sweeps are
        // 180, 90 and 90 degrees, starting at -90, 90 and 180. Negative values sweep nothing.
        var start = -90f
        values.forEachIndexed { i, value ->
            val sweep = 360f * value.coerceAtLeast(0) / max
            paint.color = colors[i]
            canvas.drawArc(oval, start, sweep, false, paint)
            start += sweep
        }
    }
}
