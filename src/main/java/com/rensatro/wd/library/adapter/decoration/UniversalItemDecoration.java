/*
 * Item spacing for a RecyclerView, where a subclass picks for each adapter position the pixel
 * offsets around the item and how to paint them. decorationOf finds that Decoration for a child
 * and returns null for an unbound child, a missing adapter, or the last item when ignoreLast is
 * set. getItemOffsets copies the Decoration's four sides into the item's insets. onDraw paints the
 * same four strips around each visible child, beneath the items.
 */
package com.rensatro.wd.library.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives each item the offsets its {@link Decoration} asks for and paints them. With ignoreLast the
 * last item gets none.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean ignoreLast;
    /**
     * One paint is reused for every strip; ColorDecoration sets its colour on each call.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UniversalItemDecoration(boolean ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    /**
     * The offsets of the item at this adapter position.
     */
    public abstract Decoration getItemOffsets(int position);

    private Decoration decorationOf(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null
                || (ignoreLast && position == adapter.getItemCount() - 1)) return null;
        return getItemOffsets(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Decoration decoration = decorationOf(view, parent);
        // Without a decoration the rect keeps the zeros RecyclerView passes in.
        if (decoration != null) {
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Decoration decoration = decorationOf(child, parent);
            if (decoration == null) continue;
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            // The left strip spans only the item's height: with left 10 and the item's left edge
            // at 20, it covers x from 10 to 20 and y from t to b.
            decoration.drawItemOffsets(paint, c, l - decoration.left, t, l, b);
            // The top and bottom strips stretch over the side offsets, so they fill the corners
            // and the side strips don't overlap them.
            decoration.drawItemOffsets(paint, c, l - decoration.left, t - decoration.top, r + decoration.right, t);
            decoration.drawItemOffsets(paint, c, r, t, r + decoration.right, b);
            decoration.drawItemOffsets(paint, c, l - decoration.left, b, r + decoration.right, b + decoration.bottom);
        }
    }

    /**
     * Offsets in pixels around an item.
     */
    public abstract static class Decoration {
        /**
         * All four sides are zero until set, so a Decoration left unset adds no space and draws
         * only empty strips.
         */
        private int left, top, right, bottom;

        public int getLeft() { return left; }
        public void setLeft(int left) { this.left = left; }
        public int getTop() { return top; }
        public void setTop(int top) { this.top = top; }
        public int getRight() { return right; }
        public void setRight(int right) { this.right = right; }
        public int getBottom() { return bottom; }
        public void setBottom(int bottom) { this.bottom = bottom; }

        /**
         * Paints one offset strip; an empty strip is skipped.
         */
        public abstract void drawItemOffsets(Paint paint, Canvas c, int left, int top, int right, int bottom);
    }

    /**
     * Offsets filled with one colour.
     */
    public static class ColorDecoration extends Decoration {
        private int decorationColor;

        public int getDecorationColor() { return decorationColor; }
        public void setDecorationColor(int decorationColor) { this.decorationColor = decorationColor; }

        @Override
        public void drawItemOffsets(Paint paint, Canvas c, int left, int top, int right, int bottom) {
            // A zero or negative side gives an empty strip, which is skipped before the colour is
            // set.
            if (left >= right || top >= bottom) return;
            paint.setColor(decorationColor);
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
