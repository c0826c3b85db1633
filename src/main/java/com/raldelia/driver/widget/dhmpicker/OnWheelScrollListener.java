package com.raldelia.driver.widget.dhmpicker;

/**
 * 滚轮滑动监听事件
 *
 * @ClassName OnWheelScrollListener
 */
public interface OnWheelScrollListener {
    /**
     * 开始滑动
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滑动完成
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
