// Stand-in for the range seek bar's SeekBar thumb (3.x API as the app calls it).
package com.jaygoo.widget;

/** The thumb's value, between the bar's min and max. */
public class SeekBar {
    float progress;

    public float getProgress() {
        return progress;
    }
}
