/*
 * Supplies a wheel with TimetableBean entries, showing each entry's list item text. The item count
 * follows the list, and the maximum length is whatever value was given to the constructor.
 */
package com.raldelia.driver.widget.dhmpicker;

import com.raldelia.driver.bean.TimetableBean;

import java.util.ArrayList;

public class TimetableWheelAdapter implements WheelAdapter {
    public static final int DEFAULT_LENGTH = -1;
    private int length;
    private ArrayList<TimetableBean> list;

    public TimetableWheelAdapter(ArrayList<TimetableBean> list, int length) {
        this.list = list;
        this.length = length;
    }

    @Override
    public String getItem(int index) {
        // An index outside the list returns null instead of throwing.
        if (index >= 0 && index < list.size()) {
            return list.get(index).getListItem();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
