// Stand-in for the wheel view's IPickerViewData (4.1.x API as the app calls it).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
