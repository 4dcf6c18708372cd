/*
 * Draws a translucent scan band: setBounds takes a rectangle, sizes and positions the view to it
 * inside a FrameLayout parent and installs a vertical gradient, and onDraw paints the band.
 */
package com.rensatro.wd.library.face.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 扫描线
 */
public class ScanLineView extends View {
    private Paint mPaint = new Paint();
    private Rect mRect;
    public ScanLineView(Context context) {
        this(context, null, 0);
    }
    public ScanLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ScanLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
    }
    public void setBounds(Rect rect){
        // An empty rectangle is ignored, keeping earlier bounds.
        if (rect.isEmpty()) {
            return;
        }
        this.mRect = rect;
        // Fades from transparent at y=0 to the second color at y=180; CLAMP holds that color
        // below.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, 180f, Color.parseColor("#00000000"), Color.parseColor("#993fcdff"), Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
        // The cast needs a FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = mRect.width();
        layoutParams.height = mRect.height();
        layoutParams.topMargin = mRect.top;
        layoutParams.leftMargin = mRect.left;
        requestLayout();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until setBounds accepts a rectangle; the band is 180 px tall, matching the
        // gradient.
        if (mRect!=null){
            canvas.drawRect(0f, 0f, mRect.right, 180f, mPaint);
        }
    }
}
