// Stand-in for the Android-PickerView/WheelView library (com.contrarywind): the adapter a
// WheelView reads its items from.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
