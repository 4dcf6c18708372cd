/*
 * Places the first child across the full row and the other children end to end past its right
 * edge, and reveals them by scrolling its own content left. open and close animate that scroll
 * with an OverScroller stepped in computeScroll. The nested listener, added to the RecyclerView,
 * scrolls a row directly while it is dragged and hands the release to open or close. It remembers
 * the row it opened last, so a later touch elsewhere closes that row first.
 */
package com.rensatro.wd.library.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * A list row whose first child fills it and whose other children (the menu, e.g. a delete button)
 * sit to its right; swiping left shows the menu. The list needs an {@link OnSwipeItemTouchListener}.
 */
public class SwipeItemLayout extends ViewGroup {

    private boolean enable = true;
    private final OverScroller scroller;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
    }

    public boolean isEnable() {
        return enable;
    }

    /** A disabled row closes and no longer swipes. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) {
            scroller.abortAnimation();
            // Any running animation is stopped first so it cannot scroll the row open again.
            scrollTo(0, 0);
        }
    }

    public boolean isOpen() {
        // Any scroll counts, so a row part-way through closing is still open.
        return getScrollX() > 0;
    }

    private int menuWidth() {
        int width = 0;
        // The widths come from the last measure of every child after the first.
        for (int i = 1; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    public void open() {
        smoothScrollTo(menuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Starts from the current offset, so reversing mid-animation carries on smoothly; each
        // move takes 250 ms.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // While the scroller moves, each drawn frame applies its position and requests the next
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View main = getChildAt(0);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int height = main.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children get their own wanted width and exactly the main child's height, so a
            // button is as tall as the row.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child spans the row's measured width, and each menu child starts where the
            // last one ended. In a 1080 px row, a 200 px menu lies at 1080–1280.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    /** Closes every row of the list. */
    public static void closeAllItems(RecyclerView recyclerView) {
        // Only rows attached to the RecyclerView are reached, and find lets the row sit anywhere
        // inside the item view.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            SwipeItemLayout item = find(recyclerView.getChildAt(i));
            if (item != null) item.close();
        }
    }

    static SwipeItemLayout find(View view) {
        // Searches depth-first: the view itself, else the first match among its descendants, else
        // null.
        if (view instanceof SwipeItemLayout) return (SwipeItemLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeItemLayout found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Drags rows sideways; on release a row opens when more than half its menu shows. A touch
     * outside the menu of an open row closes it and is used up.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout target;
        private SwipeItemLayout opened;
        private float downX, downY;
        private int downScroll;
        private boolean dragging, consuming;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = context != null ? ViewConfiguration.get(context).getScaledTouchSlop() : 16;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = consuming = false;
                    View child = rv.findChildViewUnder(downX, downY);
                    target = child == null ? null : find(child);
                    if (opened != null && opened.isOpen()) {
                        // The menu shows from x = width - scrollX within the row. A 1080 px row
                        // scrolled 200 px shows it from 880, so a touch at 900 is in the menu and
                        // reaches its buttons.
                        boolean inMenu = opened == target && child != null
                                && downX - child.getLeft() > target.getWidth() - target.getScrollX();
                        if (!inMenu) {
                            opened.close();
                            opened = null;
                            // Returning true takes the gesture. onTouchEvent then skips it because
                            // consuming is set, so the tap only closes the row.
                            consuming = true;
                            return true;
                        }
                    }
                    if (target != null) downScroll = target.getScrollX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // A drag starts once the finger passes the touch slop and has moved more
                    // sideways than vertically; vertical moves are left for the list to scroll.
                    if (!dragging && target != null && target.isEnable() && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return dragging;
                default:
                    return consuming || dragging;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (consuming || !dragging || target == null) return;
            int menu = target.menuWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // scrollX grows as the finger moves left, counted from the offset at down.
                    // From 0, a 120 px move left gives 120, clamped between closed and fully open.
                    int x = (int) (downScroll - (e.getX() - downX));
                    target.scrollTo(Math.max(0, Math.min(menu, x)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // With a 300 px menu, scrollX 160 opens the row and 150 closes it; cancel
                    // counts as a release.
                    if (target.getScrollX() > menu / 2) {
                        target.open();
                        opened = target;
                    } else {
                        target.close();
                    }
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
