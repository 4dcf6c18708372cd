// Stand-in for the wheel view's WheelAdapter (4.1.x API as the app calls it).
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
