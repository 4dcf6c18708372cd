// Stand-in for the range seek bar's RangeSeekBar (3.x API as the app calls it).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A single-thumb bar over 0..100; dragging moves the thumb and reports start/change/stop. */
public class RangeSeekBar extends View {
    protected final float minProgress = 0, maxProgress = 100;
    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener listener;
    protected boolean vertical;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Attributes reach only View here: the library's range, mode, step and styling attributes are
     * not read, so the range stays 0 to 100.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public float getProgress() {
        return leftSeekBar.progress;
    }

    public void setProgress(float value) {
        leftSeekBar.progress = Math.max(minProgress, Math.min(maxProgress, value));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Fraction 0..1 of the track at this touch point (vertical bars grow upwards). */
    private float fractionAt(MotionEvent event) {
        return vertical ? 1 - event.getY() / Math.max(1, getHeight()) : event.getX() / Math.max(1, getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) listener.onStartTrackingTouch(this, true);
        }
        float fraction = Math.max(0, Math.min(1, fractionAt(event)));
        leftSeekBar.progress = minProgress + fraction * (maxProgress - minProgress);
        invalidate();
        if (listener != null) listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, true);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null)
            listener.onStopTrackingTouch(this, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = vertical ? getHeight() : getWidth(), thickness = vertical ? getWidth() : getHeight();
        float radius = thickness / 4f, end = length - radius;
        float at = radius + (end - radius) * (leftSeekBar.progress - minProgress) / (maxProgress - minProgress);
        paint.setStrokeWidth(radius / 2);
        // Track, progress and thumb colours are fixed, where the library takes them from its
        // colour attributes and thumb drawables.
        paint.setColor(0xFFD7D7D7);
        drawAlong(canvas, radius, end, thickness / 2, -1);
        paint.setColor(0xFF4BD962);
        drawAlong(canvas, radius, at, thickness / 2, -1);
        paint.setColor(0xFFFFFFFF);
        drawAlong(canvas, at, at, thickness / 2, radius);
    }

    /** A line from a to b along the track (or a circle at a when radius >= 0). */
    private void drawAlong(Canvas canvas, float a, float b, float middle, float radius) {
        if (vertical) {
            a = getHeight() - a;
            b = getHeight() - b;
        }
        if (radius >= 0) canvas.drawCircle(vertical ? middle : a, vertical ? a : middle, radius, paint);
        else if (vertical) canvas.drawLine(middle, a, middle, b, paint);
        else canvas.drawLine(a, middle, b, middle, paint);
    }
}
