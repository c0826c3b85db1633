/*
 * Builds one non-cyclic WheelView whose rows are fixed at construction from the current date; row
 * i and dateList entry i are the same day. When the wheel reports a new row, that Calendar is
 * split into year, 1-based month, day and weekday text for the single listener.
 */
package com.raldelia.driver.widget.dhmpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择器: 一个滚轮，列出从今天起的 DAYS 天 ("今天"、"05月08日 星期四" ...)。
 * 滚动后监听者收到 年、月(1-12)、日、星期 ("星期一".."星期日")。
 */
public class DatePicker extends LinearLayout {
    /**
     * Number of rows, and also the adapter's maximum length.
     */
    private static final int DAYS = 30;
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private OnChangeListener onChangeListener;
    private WheelView days;
    /** 滚轮第 i 项对应的日期 (今天 + i 天) */
    private final List<Calendar> dateList = new ArrayList<>();

    public DatePicker(Context context) {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        List<String> texts = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            // Each row clones today and keeps its time of day; adding days rolls over month and
            // year ends, e.g. the 30th of a 31-day month plus 3 gives the 2nd of the next month.
            Calendar cal = (Calendar) today.clone();
            cal.add(Calendar.DAY_OF_MONTH, i);
            dateList.add(cal);
            // MONTH counts from 0 and DAY_OF_WEEK from 1 for Sunday, hence the +1 and -1 to match
            // WEEK's order.
            String text = String.format("%02d月%02d日 %s", cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH), WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            // Only the label changes for row 0; its dateList entry is still a full date.
            texts.add(i == 0 ? "今天" : text);
        }
        days = new WheelView(context);
        days.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        days.setAdapter(new WheelAdapter() {
            @Override
            public String getItem(int index) {
                return index >= 0 && index < texts.size() ? texts.get(index) : null;
            }

            @Override
            public int getItemsCount() {
                return texts.size();
            }

            @Override
            public int getMaximumLength() {
                return DAYS;
            }
        });
        days.setVisibleItems(5);
        days.setCyclic(false);
        // The wheel calls back only when the row really changes, so row 0 is not reported at
        // start, only when the user returns to it.
        days.addChangingListener((wheel, oldValue, newValue) -> change());
        addView(days);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private void change() {
        if (onChangeListener != null) {
            Calendar cal = dateList.get(days.getCurrentItem());
            onChangeListener.onChange(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH), WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
        }
    }

    public interface OnChangeListener {
        void onChange(int year, int month, int day, String dayOfWeek);
    }
}
