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
    private WheelView newDays;
    private OnChangeListener onChangeListener;
    private ArrayList<TimetableBean> dateList = new ArrayList<>();

    public TimetablePicker(Context context) {
        super(context);
    }

    public TimetablePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isMirningPoint and isBack are not read here; an empty list shows a toast and returns without
     * creating the wheel.
     */
    public void setDateList(Context context, ArrayList<TimetableBean> dateList, boolean isMirningPoint, boolean isBack) {
        this.dateList.clear();
        this.dateList.addAll(dateList);
        if (this.dateList.size() <= 0) {
            ToastKit.showToastLong(context, "没有符合的时刻表");
            return;
        }

        // Each non-empty call replaces the wheel of an earlier call with a new one.
        removeView(newDays);
        newDays = new WheelView(context);
        LayoutParams params = new LayoutParams(580, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);
        newDays.setLayoutParams(params);
        // 7 is passed as the adapter's maximum length, not the item count.
        newDays.setAdapter(new TimetableWheelAdapter(this.dateList, 7));
        newDays.setVisibleItems(5);
        newDays.setCyclic(false);
        newDays.addChangingListener(onDaysChangedListener);
        addView(newDays);
    }

    /**
     * Passes no indices; change() reads the selection from the wheel again.
     */
    private OnWheelChangedListener onDaysChangedListener = (wheel, oldValue, newValue) -> change();


    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private void change() {
        if (onChangeListener != null) {
            // Requires setDateList to have built the wheel; otherwise newDays is null.
            onChangeListener.onChange(
                    dateList.get(newDays.getCurrentItem()).getListItem(),
                    dateList.get(newDays.getCurrentItem()).getDepart(),
                    dateList.get(newDays.getCurrentItem()).getPick(),
                    dateList.get(newDays.getCurrentItem()).isBack()
            );
        }
    }

    /**
     * Like getDepart and getPick, this fails while newDays is null, i.e. before a non-empty
     * setDateList call.
     */
    public String getDes() {
        return dateList.get(newDays.getCurrentItem()).getListItem();
    }

    public String getDepart() {
        return dateList.get(newDays.getCurrentItem()).getDepart();
    }

    public String getPick() {
        return dateList.get(newDays.getCurrentItem()).getPick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnChangeListener {
        void onChange(String date, String depart, String pick, boolean back);
    }
}
