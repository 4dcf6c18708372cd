// Stand-in for the refresh layout's SpinnerStyle (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
