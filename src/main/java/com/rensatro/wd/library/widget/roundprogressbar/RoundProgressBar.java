/*
 * setProgress and setProgressColor store their value and call invalidate. onDraw fits the ring
 * into the largest square centred in the view, draws the full track and then the arc of 360 ×
 * progress degrees on top.
 */
package com.rensatro.wd.library.widget.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a ratio (0..1) as an arc from the top, clockwise, over a grey track.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private int progressColor = Color.parseColor("#3EB1FF");

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The arc has rounded ends and a 4 dp stroke.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public float getProgress() {
        return progress;
    }

    /** Values outside 0..1 (and NaN) are clamped. */
    public void setProgress(float progress) {
        this.progress = Float.isNaN(progress) ? 0f : Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The inset of half the stroke keeps the outer edge inside the square. A 100 × 60 view
        // with an 8 px stroke gets (4, 4, 56, 56), moved 20 px right to centre it.
        oval.set(inset, inset, size - inset, size - inset);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        paint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Progress 0.25 sweeps 90 degrees, from the top round to three o'clock.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }
}
