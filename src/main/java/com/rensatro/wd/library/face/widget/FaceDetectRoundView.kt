package com.rensatro.wd.library.face.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * A dark mask with a round window where the face goes: centred, at 40% of the height, with a
 * radius of a third of the width.
 */
class FaceDetectRoundView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99000000") }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addCircle(width / 2f, height * CENTER_Y, width * RADIUS, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    companion object {
        private const val RADIUS = 1 / 3f
        private const val CENTER_Y = 0.4f

        /**
         * The round window's bounds in preview pixels, for a screen displayWidth wide showing a
         * previewWidth x previewHeight (portrait) preview.
         */
        @JvmStatic
        fun getPreviewDetectRect(displayWidth: Int, previewWidth: Int, previewHeight: Int): Rect {
            val radius = previewWidth * RADIUS
            val cx = previewWidth / 2f
            val cy = previewHeight * CENTER_Y
            return Rect((cx - radius).toInt(), (cy - radius).toInt(), (cx + radius).toInt(), (cy + radius).toInt())
        }
    }
}
