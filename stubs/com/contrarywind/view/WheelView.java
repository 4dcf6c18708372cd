// Stand-in for the wheel view's WheelView (4.1.x API as the app calls it).
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

/** Shows five rows around the selected item; dragging or tapping a row changes the selection. */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private String label;
    private boolean cyclic = true, centerLabel = true;
    private int currentItem, gravity = Gravity.CENTER, dividerColor = 0xFFd5d5d5;
    private float lineSpacingMultiplier = 1.6f, downY, offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(20);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return Math.max(0, Math.min(currentItem, count() - 1));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void isCenterLabel(boolean isCenterLabel) {
        centerLabel = isCenterLabel;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    /** size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = Math.max(1f, Math.min(4f, multiplier));
        requestLayout();
    }

    private float itemHeight() {
        return paint.getTextSize() * lineSpacingMultiplier;
    }

    private String itemText(int index, boolean center) {
        Object item = adapter.getItem(index);
        String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        return label != null && (center || !centerLabel) ? text + label : text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < count(); i++) width = Math.max(width, paint.measureText(itemText(i, true)));
        setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ROWS), heightMeasureSpec));
    }

    /**
     * Rows are drawn flat, evenly spaced and all the same size, while the library's wheel bends
     * them onto a drum that narrows toward its top and bottom edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), itemH = itemHeight(), mid = h / 2;
        paint.setColor(dividerColor);
        canvas.drawLine(0, mid - itemH / 2, getWidth(), mid - itemH / 2, paint);
        canvas.drawLine(0, mid + itemH / 2, getWidth(), mid + itemH / 2, paint);
        int n = count();
        if (n == 0) return;
        float pos = getCurrentItem() - offset / itemH;
        int base = (int) Math.floor(pos);
        for (int k = -VISIBLE_ROWS / 2 - 1; k <= VISIBLE_ROWS / 2 + 1; k++) {
            int index = base + k;
            if (cyclic) index = ((index % n) + n) % n;
            else if (index < 0 || index >= n) continue;
            float y = mid + (k - (pos - base)) * itemH;
            boolean center = Math.abs(y - mid) < itemH / 2;
            String text = itemText(index, center);
            paint.setColor(center ? 0xFF2a2a2a : 0xFFa8a8a8);
            float textW = paint.measureText(text);
            int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x = hg == Gravity.LEFT ? getPaddingLeft() : hg == Gravity.RIGHT ? getWidth() - getPaddingRight() - textW : (getWidth() - textW) / 2;
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (n == 0) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = event.getY() - downY;
                if (!cyclic) offset = Math.max((getCurrentItem() - n + 1) * itemHeight(), Math.min(getCurrentItem() * itemHeight(), offset));
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) break;
                boolean tap = Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Releasing lands straight on the row the drag rounds to, with no fling inertia or
                // eased snap as in the library's wheel; for example, dragging up by 1.6 rows gives
                // offset -1.6 row heights, moved 1.6, and a target two rows on.
                float moved = tap ? (event.getY() - getHeight() / 2f) / itemHeight() : -offset / itemHeight();
                int target = getCurrentItem() + Math.round(moved);
                target = cyclic ? ((target % n) + n) % n : Math.max(0, Math.min(n - 1, target));
                offset = 0;
                boolean changed = target != getCurrentItem();
                setCurrentItem(target);
                // The listener is called at once and only when the index changed, whereas the
                // library's wheel calls it after a short delay each time scrolling stops.
                if (changed && listener != null) listener.onItemSelected(target);
                break;
        }
        return true;
    }
}
