package com.rensatro.androidteacherside.weidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal bar of currentCount out of maxCount (the points earned on one task). A full track
 * is drawn in grey and the earned part over it; a maxCount of 0 draws only the track.
 */
class ProgressViewTest(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    var maxCount = 0
        set(value) { field = value; invalidate() }
    var currentCount = 0
        set(value) { field = value; invalidate() }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = Color.parseColor("#EEEEEE")
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (maxCount <= 0 || currentCount <= 0) return
        // Counts above the limit show a full bar.
        rect.right = width * minOf(currentCount, maxCount).toFloat() / maxCount
        paint.color = Color.parseColor("#FFB400")
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
