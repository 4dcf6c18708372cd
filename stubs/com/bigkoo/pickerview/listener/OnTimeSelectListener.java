// Stand-in for the picker's OnTimeSelectListener (4.1.x API as the app calls it).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
