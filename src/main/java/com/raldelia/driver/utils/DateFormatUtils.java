/*
 * Turns date strings into display text: a "yyyy-MM-dd" day becomes the Chinese date form with a
 * today marker, and an "HH:mm" time is checked against the current moment of today. Bad or null
 * input never throws.
 */
package com.raldelia.driver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文字
 */
public class DateFormatUtils {

    /**
     * "yyyy-MM-dd" -> "yyyy年MM月dd日"，今天再加 " (今天)"
     */
    public static String getChi(String day) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date;
        try {
            date = in.parse(day);
        } catch (ParseException | NullPointerException e) {
            // Null or unparseable input is returned as it came.
            return day;
        }
        String text = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
        // Both sides are formatted back to yyyy-MM-dd, so only the calendar day is compared, not
        // the time of day.
        if (in.format(new Date()).equals(in.format(date))) {
            text += " (今天)";
        }
        return text;
    }

    /**
     * "HH:mm" 今天的这个时刻已过去则返回 true
     */
    public static boolean compareHHMMNowTime(String hhmm) {
        Date time;
        try {
            time = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(hhmm);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        Calendar c = Calendar.getInstance();
        // Only hour and minute are carried onto today; with the default lenient parser "24:00"
        // becomes 00:00, which has already passed.
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() < System.currentTimeMillis();
    }
}
