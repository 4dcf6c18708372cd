// Stand-in for the picker's CustomListener (4.1.x API as the app calls it).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
