/*
 * Replaces the design TabLayout's indicator with a drawable that draws a bar of a set width at the
 * centre of the bounds it is given. It also makes every tab an instance of the nested Tab, so
 * getTabAt and the typed listener can hand out that type. Tabs are made fresh rather than taken
 * from the shared pool, and they are never returned to it.
 */
package com.rensatro.wd.library.widget.shortLineTablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The design TabLayout with a short indicator line: {@link #setSelectedTabIndicatorWidth} wide,
 * centred under the selected tab (the full tab width while no width is set). Its tabs are
 * {@link Tab}s, and the nested types below stand for the design ones under this class's name.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    private final ShortLine line = new ShortLine();

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indicator is 2 dp high, rounded to whole pixels.
        line.height = Math.round(2 * context.getResources().getDisplayMetrics().density);
        setSelectedTabIndicator(line);
    }

    public void setSelectedTabIndicatorWidth(int width) {
        line.width = width;
        // The tab strip, the first child, draws the indicator, so it is the view to redraw.
        if (getChildCount() > 0) getChildAt(0).invalidate();
    }

    @Override
    protected Tab createTabFromPool() {
        // Every tab is this subclass, which is what lets the cast in getTabAt hold.
        return new Tab();
    }

    /** Tabs of this class are not shared with other tab layouts. */
    @Override
    protected boolean releaseFromTabPool(android.support.design.widget.TabLayout.Tab tab) {
        return false;
    }

    @Override
    public Tab getTabAt(int index) {
        return (Tab) super.getTabAt(index);
    }

    public static class Tab extends android.support.design.widget.TabLayout.Tab {
    }

    public interface OnTabSelectedListener extends BaseOnTabSelectedListener<Tab> {
        @Override
        void onTabSelected(Tab tab);

        @Override
        void onTabUnselected(Tab tab);

        @Override
        void onTabReselected(Tab tab);
    }

    public static class TabLayoutOnPageChangeListener
            extends android.support.design.widget.TabLayout.TabLayoutOnPageChangeListener {
        public TabLayoutOnPageChangeListener(android.support.design.widget.TabLayout tabLayout) {
            super(tabLayout);
        }
    }

    public static class ViewPagerOnTabSelectedListener
            extends android.support.design.widget.TabLayout.ViewPagerOnTabSelectedListener {
        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            super(viewPager);
        }
    }

    private static class ShortLine extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width;
        int height;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // A width of 0 or less means the full bounds, and a set width never exceeds them.
            // Bounds from 100 to 300 with width 40 give a bar from 180 to 220.
            int w = width > 0 ? Math.min(width, bounds.width()) : bounds.width();
            int left = bounds.centerX() - w / 2;
            canvas.drawRect(left, bounds.top, left + w, bounds.bottom, paint);
        }

        @Override
        public int getIntrinsicHeight() {
            // This is the height reported to the tab layout for the indicator, set in the
            // constructor.
            return height;
        }

        /** The tab layout tints the indicator with its indicator colour. */
        @Override
        public void setTintList(ColorStateList tint) {
            // Only the tint's default colour is used, so the bar has one colour in every state.
            if (tint != null) paint.setColor(tint.getDefaultColor());
            invalidateSelf();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
