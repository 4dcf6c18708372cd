package com.rensatro.wd.library.adapter.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Group headers: an item whose header name differs from the previous item's starts a group and
 * gets its header view above it; the current group's header stays pinned at the top.
 */
abstract class NormalDecoration : RecyclerView.ItemDecoration() {

    private var headDraw: OnDecorationHeadDraw? = null
    /** Header views by group name, so a refreshed list reuses them only for the same group. */
    private val headers = HashMap<String, View>()

    /**
     * The group name of the item at this adapter position; null for no header.
     */
    abstract fun getHeaderName(pos: Int): String?

    fun setOnDecorationHeadDraw(onDecorationHeadDraw: OnDecorationHeadDraw) {
        headDraw = onDecorationHeadDraw
        headers.clear()
    }

    private fun isFirstInGroup(pos: Int): Boolean {
        val name = getHeaderName(pos) ?: return false
        return pos == 0 || name != getHeaderName(pos - 1)
    }

    /** The header of the group at pos, measured to the list's width. */
    private fun header(pos: Int, parent: RecyclerView): View? {
        val name = getHeaderName(pos) ?: return null
        headers[name]?.let { return it }
        val view = headDraw?.getHeaderView(pos) ?: return null
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        headers[name] = view
        return view
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        if (pos != RecyclerView.NO_POSITION && isFirstInGroup(pos)) {
            outRect.top = header(pos, parent)?.measuredHeight ?: 0
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var pinnedBottom = Int.MAX_VALUE
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (pos == RecyclerView.NO_POSITION || !isFirstInGroup(pos)) continue
            val view = header(pos, parent) ?: continue
            val top = child.top - view.measuredHeight
            if (top >= 0) {
                draw(c, view, parent, top)
                pinnedBottom = minOf(pinnedBottom, top)
            }
        }
        // The first visible item's group header stays at the top, pushed up by the next header.
        val first = parent.getChildAt(0) ?: return
        var pos = parent.getChildAdapterPosition(first)
        if (pos == RecyclerView.NO_POSITION || getHeaderName(pos) == null) return
        if (isFirstInGroup(pos) && first.top - (header(pos, parent)?.measuredHeight ?: 0) >= 0) return
        while (pos > 0 && !isFirstInGroup(pos)) pos--
        val view = header(pos, parent) ?: return
        draw(c, view, parent, minOf(0, pinnedBottom - view.measuredHeight))
    }

    private fun draw(c: Canvas, view: View, parent: RecyclerView, top: Int) {
        c.save()
        c.translate(parent.paddingLeft.toFloat(), top.toFloat())
        view.draw(c)
        c.restore()
    }

    interface OnDecorationHeadDraw {
        /**
         * The header view of the group that starts at position i.
         */
        fun getHeaderView(i: Int): View
    }
}
