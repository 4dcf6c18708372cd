// Stand-in for the newbie guide's HighLight (2.x API as the app calls it).
package com.app.hubert.guide.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/** A hole cut in the guide's dim layer around a view. */
public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    final View view;
    final Shape shape;
    final int round, padding;

    HighLight(View view, Shape shape, int round, int padding) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
    }

    /** Adds the hole to path, in the coordinates of host. */
    public void addTo(Path path, View host) {
        int[] at = new int[2], hostAt = new int[2];
        view.getLocationInWindow(at);
        host.getLocationInWindow(hostAt);
        RectF r = new RectF(at[0] - hostAt[0], at[1] - hostAt[1], at[0] - hostAt[0] + view.getWidth(), at[1] - hostAt[1] + view.getHeight());
        r.inset(-padding, -padding);
        if (shape == Shape.CIRCLE)
            path.addCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, Path.Direction.CW);
        else if (shape == Shape.OVAL) path.addOval(r, Path.Direction.CW);
        else if (shape == Shape.ROUND_RECTANGLE) path.addRoundRect(r, round, round, Path.Direction.CW);
        else path.addRect(r, Path.Direction.CW);
    }
}
