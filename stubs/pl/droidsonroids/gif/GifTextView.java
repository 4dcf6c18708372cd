// Stand-in for android-gif-drawable's GifTextView: a TextView whose compound drawables are GifDrawables.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class GifTextView extends TextView {
    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable[] d = getCompoundDrawables(); // android:drawableLeft/Top/Right/Bottom
        // Only the compound drawables are wrapped. The library's GifTextView also animates a GIF
        // background.
        if (d[0] != null || d[1] != null || d[2] != null || d[3] != null)
            setCompoundDrawablesWithIntrinsicBounds(gif(d[0]), gif(d[1]), gif(d[2]), gif(d[3]));
    }

    private static Drawable gif(Drawable d) {
        return d == null ? null : new GifDrawable(d);
    }
}
