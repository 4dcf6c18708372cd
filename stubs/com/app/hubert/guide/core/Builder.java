// Stand-in for the newbie guide's Builder (2.x API as the app calls it).
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its pages one after another over the activity's decor view, at most showCounts times per
 * label (counted in the "NewbieGuide" SharedPreferences) unless alwaysShow.
 */
public class Builder {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;
    private int showCounts = 1;
    private boolean alwaysShow;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setShowCounts(int count) {
        showCounts = count;
        return this;
    }

    public Builder alwaysShow(boolean b) {
        alwaysShow = b;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int shown = sp.getInt(label, 0);
        // There is no check that a label was set, unlike the library, which throws when show is
        // called without one.
        if ((!alwaysShow && shown >= showCounts) || pages.isEmpty()) return;
        sp.edit().putInt(label, shown + 1).apply();
        // Posted so the highlighted views have been laid out.
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.post(() -> {
            if (!activity.isFinishing()) showPage(decor, 0);
        });
    }

    private void showPage(final ViewGroup decor, final int index) {
        final GuidePage page = pages.get(index);
        final FrameLayout overlay = new FrameLayout(activity) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                for (HighLight highLight : page.highLights) highLight.addTo(path, this);
                paint.setColor(0xb2000000);
                canvas.drawPath(path, paint);
            }
        };
        overlay.setWillNotDraw(false);
        overlay.setClickable(true);
        View.OnClickListener dismiss = v -> {
            decor.removeView(overlay);
            if (index + 1 < pages.size()) showPage(decor, index + 1);
        };
        if (page.layoutResId != 0) {
            LayoutInflater.from(activity).inflate(page.layoutResId, overlay, true);
            for (int id : page.clickToDismissIds) {
                View view = overlay.findViewById(id);
                if (view != null) view.setOnClickListener(dismiss);
            }
        }
        if (page.everywhereCancelable) overlay.setOnClickListener(dismiss);
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
