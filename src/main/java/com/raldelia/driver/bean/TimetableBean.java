/*
 * Holds one timetable entry as plain fields, and getListItem joins depart, pick and rc into the
 * label text for that entry.
 */
package com.raldelia.driver.bean;

/**
 * 时刻表一项: 方向、出发、接人时间、已有车辆数
 */
public class TimetableBean {

    private boolean back;
    private String depart;
    private String pick;
    /**
     * rc has only a setter, so its value is read back only through getListItem.
     */
    private int rc;

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getPick() {
        return pick;
    }

    public void setPick(String pick) {
        this.pick = pick;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * 滚轮上的文字，例如 "08:00 - 08:30 (已有2车)"
     */
    public String getListItem() {
        // Nothing is checked here, so a null depart or pick appears in the label as the text null.
        return depart + " - " + pick + " (已有" + rc + "车)";
    }
}
