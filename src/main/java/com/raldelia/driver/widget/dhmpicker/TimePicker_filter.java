/*
 * Builds a two-wheel hour and minute picker whose minutes move in steps of ten. init fills
 * hourList and minuteList from the current time and gives each WheelView a StringWheelAdapter over
 * its list; setHourAndMins later rebuilds both lists and adapters for a given start time. The
 * selection is read back by indexing each list with its wheel's current item, so a list field and
 * the adapter on its wheel must always be replaced together. A change on either wheel reports both
 * current values to the OnChangeListener.
 */
package com.raldelia.driver.widget.dhmpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 时分选择器
 */
public class TimePicker_filter extends LinearLayout {
    private OnChangeListener onChangeListener;
    private WheelView hours;
    private WheelView mins;
    /**
     * Read once in init for the current hour and minute; the wheel listeners later write the new
     * item index into it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Indexed by the hour wheel's current item in getHourOfDay, so it must match the adapter the
     * wheel holds.
     */
    private ArrayList<DateObject> hourList;
    private ArrayList<DateObject> minuteList;
    private StringWheelAdapter hourWheelAdapter;
    private StringWheelAdapter minuteWheelAdapter;

    public TimePicker_filter(Context context) {
        super(context);
        init(context);
    }

    public TimePicker_filter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE); //0-59;
        // Integer division drops the units digit, e.g. minute 37 gives 30.
        int roundedMinute = (minute / 10) * 10;
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();

        // Rows begin one past the current hour: at hour 21 they hold 22, 23 and 24. Hour rows pass
        // -1 as the minute and true, minute rows the reverse.
        for (int i = hour; i < 24; i++) {
            hourList.add(new DateObject(i + 1, -1, true));
        }

        // Six entries starting ten past the rounded minute, wrapping at 60: at 37 they are 40, 50,
        // 0, 10, 20, 30.
        for (int i = 0; i < 60; i += 10) {
            minuteList.add(new DateObject(-1, (roundedMinute + 10 + i) % 60, false));
        }
        hours = new WheelView(context);
        // A fixed width of 120 with a right margin of 15 keeps a gap before the minute wheel,
        // which is added next in the row.
        LayoutParams params = new LayoutParams(120, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 15, 0);
        hours.setLayoutParams(params);
        hourWheelAdapter = new StringWheelAdapter(hourList, hourList.size());
        hours.setAdapter(hourWheelAdapter);
        hours.setVisibleItems(5);
        // Not cyclic, so the hour wheel stops at its last row instead of wrapping back to the
        // first hour.
        hours.setCyclic(false);
        hours.addChangingListener(onHoursChangedListener);
        addView(hours);

        mins = new WheelView(context);
        mins.setLayoutParams(new LayoutParams(120, LayoutParams.WRAP_CONTENT));
        minuteWheelAdapter = new StringWheelAdapter(minuteList, minuteList.size());
        mins.setAdapter(minuteWheelAdapter);
        mins.setVisibleItems(5);
        // Cyclic, since its six values already wrap round the hour.
        mins.setCyclic(true);
        mins.addChangingListener(onMinsChangedListener);
        addView(mins);
    }

    /**
     * @Title: setHourAndMins
     * @Description: 重新设置时间
     * @param: hourOfDay 时
     * @param: minute     分
     * @param: isToday    是否当天
     * @param: isForward  是否提前, 过去
     * @return: void
     */
    public void setHourAndMins(int hourOfDay, int minute, boolean isToday, boolean isForward) {
        // A start of 24 or later, handed back for the end wheel, would leave no hour row (crash).
        hourOfDay = Math.min(hourOfDay, 23);

        if (isToday) {
            hourList = new ArrayList<>();
            minuteList = new ArrayList<>();
            // E.g. hour 14 with minute 60 moves to 15, giving hour rows 16 to 24.
            if (isForward && minute == 60 && hourOfDay != 23) {
                hourOfDay += 1;
            } //选择了过去时间
            // E.g. hour 14 with minute 50 moves to 15; the minutes below then run (50 + 0 + 10) %
            // 60 = 0 up to 50.
            if (!isForward && minute >= 50 && hourOfDay != 23) {
                hourOfDay += 1;
            } //选择了提前时间
            // Hour 23 is never moved on by the steps above, so at least the row for 24 is built.
            for (int i = hourOfDay; i < 24; i++) {
                hourList.add(new DateObject(i + 1, -1, true));
            }

            if (isForward) { //提前
                for (int i = 0; i < 60; i += 10) {
                    // Minutes run minute, minute+10, ... minute+50, wrapping at 60; with minute 60
                    // (the hour moved on above) they run 0 to 50.
                    minuteList.add(new DateObject(-1, (minute + i) % 60, false));
                }
            } else { //过去,就从第二分钟开始吧
                for (int i = 0; i < 60; i += 10) {
                    minuteList.add(new DateObject(-1, (minute + i + 10) % 60, false));
                }
            }

            // A new adapter is needed because the list fields now point to new lists; the old
            // adapter still holds the previous ones.
            hourWheelAdapter = new StringWheelAdapter(hourList, hourList.size());
            hours.setAdapter(hourWheelAdapter);
            hours.setCyclic(false);

            minuteWheelAdapter = new StringWheelAdapter(minuteList, minuteList.size());
            mins.setAdapter(minuteWheelAdapter);
        } else {
            // Only this branch makes the hour wheel cyclic; the other branches set it back.
            if (isForward) {
                hourList = new ArrayList<>();
                minuteList = new ArrayList<>();

                for (int i = 0; i < 24; i++) {
                    // Always 24 entries, every hour of the day, starting at hourOfDay + 1.
                    hourList.add(new DateObject((hourOfDay + i + 1) % 24, -1, true));
                }

                for (int i = 0; i < 60; i += 10) {
                    minuteList.add(new DateObject(-1, (minute + i) % 60, false));
                }
                hourWheelAdapter = new StringWheelAdapter(hourList, hourList.size());
                hours.setAdapter(hourWheelAdapter);
                // Cyclic here because the 24 rows cover a whole day and wrap past midnight.
                hours.setCyclic(true);

                minuteWheelAdapter = new StringWheelAdapter(minuteList, minuteList.size());
                mins.setAdapter(minuteWheelAdapter);
            } else {
                hourList = new ArrayList<>();
                minuteList = new ArrayList<>();
                // Unlike the isToday branch, minute 60 does not move the hour on here.
                if (minute >= 50 && hourOfDay != 23) {
                    hourOfDay += 1;
                } //选择了提前时间
                for (int i = hourOfDay; i < 24; i++) {
                    hourList.add(new DateObject(i + 1, -1, true));
                }

                for (int i = 0; i < 60; i += 10) {
                    // Starts one step of ten past minute, wrapping at 60, e.g. minute 20 gives 30,
                    // 40, 50, 0, 10, 20.
                    minuteList.add(new DateObject(-1, (minute + i + 10) % 60, false));
                }
                hourWheelAdapter = new StringWheelAdapter(hourList, hourList.size());
                hours.setAdapter(hourWheelAdapter);
                hours.setCyclic(false);

                minuteWheelAdapter = new StringWheelAdapter(minuteList, minuteList.size());
                mins.setAdapter(minuteWheelAdapter);
            }
        }
    }

    private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The wheel's item index, not the hour shown on that row, is stored in the calendar.
            calendar.set(Calendar.HOUR_OF_DAY, newValue);
            change();
        }
    };

    private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(Calendar.MINUTE, newValue);
            change();
        }
    };

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Reports both wheels together, so a change to either one alone still passes the full time.
     */
    private void change() {
        if (onChangeListener != null) {
            onChangeListener.onChange(getHourOfDay(), getMinute());
        }
    }

    public int getHourOfDay() {
        // Returns the hour stored on the selected row; the value can be 24 for the last row.
        return hourList.get(hours.getCurrentItem()).getHour();
    }

    public int getMinute() {
        // Returns the stored minute, 0 to 50 as built above.
        return minuteList.get(mins.getCurrentItem()).getMinute();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called on every wheel change with the hour and minute read through the getters.
     */
    public interface OnChangeListener {
        void onChange(int hourOfDay, int minute);
    }
}
