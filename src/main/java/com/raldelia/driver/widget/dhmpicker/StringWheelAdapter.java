/*
 * Serves DateObject labels to a WheelView by index; the list reference is kept, so later changes
 * to it show up on the next measure or draw.
 */
package com.raldelia.driver.widget.dhmpicker;

import java.util.ArrayList;

/**
 * 以 DateObject 列表为数据的滚轮适配器，显示每项的 getListItem()。
 */
public class StringWheelAdapter implements WheelAdapter {
    private ArrayList<DateObject> list;
    private int length;

    public StringWheelAdapter(ArrayList<DateObject> list, int length) {
        this.list = list;
        this.length = length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes give null, which WheelView skips when measuring and drawing.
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
