/*
 * Whenever an adapter is set, rebuilds one image child per picture, up to nine. It then lays them
 * out row by row in square cells whose size and column count depend only on the child count.
 */
package com.rensatro.wd.library.widget.ninegrid

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Up to nine pictures: one large, four in two columns, otherwise three columns.
 */
class NineGridView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val gap = (4 * resources.displayMetrics.density).toInt()

    var adapter: NineGridViewAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            value?.imageInfo?.take(9)?.forEachIndexed { i, media ->
                addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // A tap passes the picture's index and the adapter's full list.
                    setOnClickListener { value.onImageItemClick(i, value.imageInfo) }
                    // The compressed file is preferred, then the original path.
                    value.loadImage(this, media.compressPath ?: media.path ?: "")
                })
            }
        }

    private val columns get() = when (childCount) { 1 -> 1; 2, 4 -> 2; else -> 3 }

    private fun cellSize(width: Int) =
            if (childCount == 1) width * 2 / 3 else (width - gap * 2) / 3

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        val rows = (childCount + columns - 1) / columns
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY))
        }
        // Four pictures make 2 rows, 2 × 97 + 4 = 198 px high; with no pictures the height is 0.
        setMeasuredDimension(width, if (rows == 0) 0 else rows * cell + (rows - 1) * gap)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellSize(width)
        for (i in 0 until childCount) {
            val left = (i % columns) * (cell + gap)
            val top = (i / columns) * (cell + gap)
            getChildAt(i).layout(left, top, left + cell, top + cell)
        }
    }
}
