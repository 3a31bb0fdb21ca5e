/*
 * Supplies string items to a wheel picker from a private list copied at construction, so later
 * changes to the caller's list do not reach the wheel.
 */
package com.calbenor.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class StringWheelAdapter implements WheelAdapter<String> {

    private List<String> list;

    public StringWheelAdapter() {
        this.list = new ArrayList<>();
    }

    public StringWheelAdapter(List<String> list) {
        this.list = new ArrayList<>(list);
    }

    @Override
    public String getItem(int i) {
        // Out-of-range indexes, such as -1 or the list size, yield an empty string instead of an
        // exception.
        if (i >= 0 && i < getItemsCount()) {
            return list.get(i);
        }
        return "";
    }

    @Override
    public int indexOf(String s) {
        return list.indexOf(s);
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
