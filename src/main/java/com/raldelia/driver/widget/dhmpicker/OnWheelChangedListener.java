package com.raldelia.driver.widget.dhmpicker;

/**
 * 滚轮改变事件
 *
 * @ClassName OnWheelChangedListener
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮的值发生改变
     *
     * @param wheel    The wheel view
     * @param oldValue The old value of current item
     * @param newValue The new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
