// Stand-in for the picker's OnOptionsSelectListener (4.1.x API as the app calls it).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
