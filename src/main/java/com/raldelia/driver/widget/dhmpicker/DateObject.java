package com.raldelia.driver.widget.dhmpicker;

/**
 * 时或分的一个取值及其在滚轮上显示的文字。
 * isHour 为 true 时只用 hour（minute 传 -1），否则只用 minute（hour 传 -1）；
 * 取值不做回绕，例如 24 时、70 分都照原样保存和显示。
 */
public class DateObject {
    private int hour;
    private int minute;
    private String listItem;

    public DateObject(int hour, int minute, boolean isHour) {
        this.hour = hour;
        this.minute = minute;
        this.listItem = isHour ? String.format("%02d时", hour) : String.format("%02d分", minute);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getListItem() {
        return listItem;
    }
}
