package com.raldelia.driver.widget.dhmpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raldelia.driver.bean.TimetableBean;
import com.raldelia.driver.kit.ToastKit;

import java.util.ArrayList;

/**
 * 选择时刻表日期
 */
public class TimetablePicker extends LinearLayout {
    private WheelView timetableWheel;
    private OnChangeListener onChangeListener;
    private ArrayList<TimetableBean> dateList = new ArrayList<>();

    public TimetablePicker(Context context) {
        super(context);
    }

    public TimetablePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isToday and isBack are not read here; an empty list shows a toast and returns without
     * creating the wheel.
     */
    public void setDateList(Context context, ArrayList<TimetableBean> dateList, boolean isToday, boolean isBack) {
        this.dateList.clear();
        this.dateList.addAll(dateList);
        if (this.dateList.size() <= 0) {
            ToastKit.showToastLong(context, "没有符合的时刻表");
            return;
        }

        // Each non-empty call replaces the wheel of an earlier call with a new one.
        removeView(timetableWheel);
        timetableWheel = new WheelView(context);
        LayoutParams params = new LayoutParams(580, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);
        timetableWheel.setLayoutParams(params);
        // 7 is passed as the adapter's maximum length, not the item count.
        timetableWheel.setAdapter(new TimetableWheelAdapter(this.dateList, 7));
        timetableWheel.setVisibleItems(5);
        timetableWheel.setCyclic(false);
        timetableWheel.addChangingListener(onTimetableChangedListener);
        addView(timetableWheel);
    }

    /**
     * Passes no indices; change() reads the selection from the wheel again.
     */
    private OnWheelChangedListener onTimetableChangedListener = (wheel, oldValue, newValue) -> change();


    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private void change() {
        if (onChangeListener != null) {
            // Requires setDateList to have built the wheel; otherwise timetableWheel is null.
            onChangeListener.onChange(
                    dateList.get(timetableWheel.getCurrentItem()).getListItem(),
                    dateList.get(timetableWheel.getCurrentItem()).getDepart(),
                    dateList.get(timetableWheel.getCurrentItem()).getPick(),
                    dateList.get(timetableWheel.getCurrentItem()).isBack()
            );
        }
    }

    /**
     * Like getDepart and getPick, this fails while timetableWheel is null, i.e. before a non-empty
     * setDateList call.
     */
    public String getDes() {
        return dateList.get(timetableWheel.getCurrentItem()).getListItem();
    }

    public String getDepart() {
        return dateList.get(timetableWheel.getCurrentItem()).getDepart();
    }

    public String getPick() {
        return dateList.get(timetableWheel.getCurrentItem()).getPick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnChangeListener {
        void onChange(String listItem, String depart, String pick, boolean back);
    }
}
