/*
 * Sizes the pager to the height of one page: the view of the fragment the adapter returns for the
 * stored position, measured at the pager's width with unlimited height.
 */
package com.rensatro.wd.library.widget

import android.content.Context
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * A fragment pager as tall as its current page.
 */
class WrapContentViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var position = 0

    /**
     * Call when the page at position became current or changed height.
     */
    fun reMeasureCurrentPage(position: Int) {
        this.position = position
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The given height spec is used unchanged in four cases: any other adapter, a position
        // past the end, a fragment without a view yet, or a page measuring 0 high.
        val adapter = adapter as? FragmentPagerAdapter
        val page = if (adapter != null && position < adapter.count) adapter.getItem(position).view else null
        var spec = heightMeasureSpec
        if (page != null) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            if (page.measuredHeight > 0) spec = MeasureSpec.makeMeasureSpec(page.measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, spec)
    }
}
