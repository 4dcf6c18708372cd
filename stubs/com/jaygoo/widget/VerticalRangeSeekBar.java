// Stand-in for the range seek bar's VerticalRangeSeekBar (3.x API as the app calls it).
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The bar stood upright: the bottom is the minimum, the top the maximum. */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = true;
    }
}
