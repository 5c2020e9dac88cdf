// Stand-in for Android-WheelView's IPickerViewData (com.contrarywind.interfaces), used by
// Android-PickerView: an option item that gives the text the picker shows for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
