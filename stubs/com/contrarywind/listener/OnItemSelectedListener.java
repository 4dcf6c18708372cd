// Stand-in for the wheel view's OnItemSelectedListener (4.1.x API as the app calls it).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
