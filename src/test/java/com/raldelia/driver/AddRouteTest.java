/*
 * Drives both route-adding screens against the backend under Robolectric. Each test signs in the
 * driver, launches a screen with the member's extras, works the date, time-range and timetable
 * popups through synthetic wheel drags, clicks 发布, and checks the stored route's back flag and
 * epoch-second times. Helpers turn a row count into one touch gesture, wait for popups that open
 * after a network answer, and build expected day strings and timestamps from a day offset. One
 * test exercises the wheels alone: row snapping, clamping, wrapping and listener calls.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.driver.bean.TimetableBean;
import com.raldelia.driver.ui.AddRouteActivity;
import com.raldelia.driver.ui.AddRouteActivity_;
import com.raldelia.driver.ui.MainActivity;
import com.raldelia.driver.widget.dhmpicker.DatePicker;
import com.raldelia.driver.widget.dhmpicker.TimePicker_filter;
import com.raldelia.driver.widget.dhmpicker.TimetablePicker;
import com.raldelia.driver.widget.dhmpicker.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Add a route (job 7) on both of its screens, and the rules under it. */
public class AddRouteTest extends BackendCase {

    /** Drags a wheel by a number of rows (positive: finger up, the following rows). */
    static void drag(View wheel, float rows) {
        // One move covers the whole distance, so WheelView steps trunc(rows) rows during the move
        // and one more on release when the fraction is over a half: 0.4 moves none, 0.6 moves one,
        // 3 moves three.
        float h = ((WheelView) wheel).getItemHeight(), y = 500;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // y decreases for positive rows because an upward finger selects later rows.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y - rows * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y - rows * h, 0));
    }

    static View wheel(View picker, int index) {
        return ((ViewGroup) picker).getChildAt(index);
    }

    View popup() {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Fails unless the newest popup window is still showing.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Clicks the view and waits for the popup that the answer to its request opens. */
    View popupAfter(View view) {
        // The popup opens only after a backend answer, so the newest popup is compared by identity
        // with the one that existed before the click.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        view.performClick();
        waitUntil("popup", () -> shadowOf(app).getLatestPopupWindow() != before);
        return popup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Calendar day(int days) {
        // Keeps the current time of day; only the date is shifted.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    static String format(Calendar c, String pattern) {
        // Uses the same locale and patterns as the app's date text, so the strings compare
        // directly.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    /** Picks the day `days` ahead in the date dialog and confirms it. */
    void pickDay(Activity screen, int days) {
        screen.findViewById(R.id.tv_depart).performClick();
        View dialog = popup();
        // A newly built DatePicker starts on today's row, so dragging n rows lands on today plus n
        // days.
        drag(wheel(dialog.findViewById(R.id.dp_test), 0), days);
        dialog.findViewById(R.id.tv_enter).performClick();
    }

    MainActivity openHome() throws Exception {
        signIn(DRIVER);
        MainActivity home = launch(MainActivity.class);
        // Two running routes are expected before any test adds one; the saving tests later wait
        // for three.
        waitUntil("running routes", () -> count(home) == 2);
        return home;
    }

    static int count(MainActivity home) {
        RecyclerView rv = home.findViewById(R.id.rv_route);
        // Returning -1 before the adapter exists keeps waitUntil polling instead of matching a
        // count.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The screen opened as MainActivity.toAddRoute opens AddRouteActivity, with the member's line ends. */
    <T extends Activity> T open(Class<T> type) throws Exception {
        // Fetches sname and tname from the member's cj record and passes them as extras, which the
        // screens show as source and target.
        JSONObject cj = call("GET", "/app/base/info/member", null).getJSONObject("data").getJSONObject("cj");
        return launch(type, new Intent(app, type).putExtra("sname", cj.getString("sname")).putExtra("tname", cj.getString("tname")));
    }

    /** The driver's running route with that memo, from the backend. */
    JSONObject route(String memo) throws Exception {
        // Matches on memo text, so each test uses its own memo; null means the save did not reach
        // the running list.
        JSONArray running = call("GET", "/app/cj/du/route/running", null).getJSONArray("datas");
        for (int i = 0; i < running.length(); i++) {
            if (memo.equals(running.getJSONObject(i).getString("memo"))) return running.getJSONObject(i);
        }
        return null;
    }

    static long at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Seconds since the epoch at that local time, with seconds cleared: the unit the backend's
        // dtime and ptime use.
        return c.getTimeInMillis() / 1000;
    }

    void save(Activity screen, String memo) {
        ((EditText) screen.findViewById(R.id.et_memo)).setText(memo);
        // The save button is found by its label text.
        clickText(screen, "发布");
    }

    @Test
    public void addRouteFromTimetableOnTheDayAfterTomorrow() throws Exception {
        MainActivity home = openHome();
        clickText(home, "+ 发布行程");
        AddRouteActivity add = follow(home, AddRouteActivity.class);
        assertEquals("绍兴", text(add, R.id.tv_source));
        assertEquals("杭州", text(add, R.id.tv_target));

        // Picks the day after tomorrow and then swaps the ends, so the route becomes a return
        // trip.
        pickDay(add, 2);
        assertEquals(format(day(2), "yyyy年MM月dd日"), text(add, R.id.tv_depart));
        clickText(add, "⇄ 换向");
        assertEquals("杭州", text(add, R.id.tv_source));
        assertEquals("绍兴", text(add, R.id.tv_target));

        // the timetable offers the return slots: the second one is 12:00
        View dialog = popupAfter(add.findViewById(R.id.tv_timetable));
        TimetablePicker picker = dialog.findViewById(R.id.tp_timetable);
        // The slot wheel is the picker's last child; one row moves from the first slot to the
        // second.
        drag(wheel(picker, picker.getChildCount() - 1), 1);
        dialog.findViewById(R.id.tv_enter).performClick();
        assertEquals("12:00~12:30", text(add, R.id.tv_pinkup));
        // A timetable pick makes iv_isplan visible.
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_isplan).getVisibility());

        HomeTest.settle(home);
        save(add, "后备箱可放行李");
        waitUntil("saved", add::isFinishing);
        // The home list refreshing to three rows confirms the backend stored the new route.
        waitUntil("home refreshed", () -> count(home) == 3);
        JSONObject route = route("后备箱可放行李");
        assertNotNull(route);
        // back is true because the ends were swapped before saving.
        assertTrue(route.getBoolean("back"));
        // dtime is the start and ptime the end of the pickup range, both on the chosen day.
        assertEquals(at(day(2), 12, 0), route.getLong("dtime"));
        assertEquals(at(day(2), 12, 30), route.getLong("ptime"));
    }

    @Test
    public void addRouteWithFreeTimesOnSecondScreen() throws Exception {
        MainActivity home = openHome();
        AddRouteActivity_ add = open(AddRouteActivity_.class);
        pickDay(add, 2);
        ((View) add.findViewById(R.id.tv_pinkup).getParent()).performClick();
        View dialog = popup();
        TimePicker_filter start = dialog.findViewById(R.id.tp_test_start), end = dialog.findViewById(R.id.tp_test_end);
        // another day offers every hour: one row back from the first is the hour now, not 24 past it
        drag(wheel(start, 0), -1);
        assertTrue("hour " + start.getHourOfDay(), start.getHourOfDay() < 24);
        // a start at :50 moves the pickup on an hour, its minutes from :00
        drag(wheel(start, 1), ((50 - start.getMinute()) / 10 + 6) % 6);
        // The values are read before confirming because afterwards the screen shows them only as
        // text.
        int sh = start.getHourOfDay(), sm = start.getMinute(), eh = end.getHourOfDay(), em = end.getMinute();
        assertEquals(50, sm);
        assertEquals(0, em);
        dialog.findViewById(R.id.tv_enter).performClick();
        assertEquals(String.format("%02d:%02d~%02d:%02d", sh, sm, eh, em), text(add, R.id.tv_pinkup));

        HomeTest.settle(home);
        save(add, "准点出发");
        waitUntil("saved", add::isFinishing);
        waitUntil("home refreshed", () -> count(home) == 3);
        JSONObject route = route("准点出发");
        assertNotNull(route);
        // The ends are not swapped on this screen, so back stays false.
        assertEquals(false, route.getBoolean("back"));
        assertEquals(at(day(2), sh, sm), route.getLong("dtime"));
        assertEquals(at(day(2), eh, em), route.getLong("ptime"));
    }

    @Test
    public void saveNeedsDepartThenPickupOnBothScreens() throws Exception {
        signIn(DRIVER);
        // Both screen classes must enforce the same save order.
        for (Class<? extends Activity> type : new Class[]{AddRouteActivity.class, AddRouteActivity_.class}) {
            Activity add = open(type);
            clickText(add, "发布");
            assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
            // times chosen, then a new date drops the pickup but keeps the depart time
            ((View) add.findViewById(R.id.tv_pinkup).getParent()).performClick();
            // Confirming the time dialog without changes still fills in a range.
            popup().findViewById(R.id.tv_enter).performClick();
            assertTrue(text(add, R.id.tv_pinkup).contains("~"));
            pickDay(add, 1);
            assertEquals("", text(add, R.id.tv_pinkup));
            clickText(add, "发布");
            assertEquals("请选择接客时间", ShadowToast.getTextOfLatestToast());
        }
        // Neither screen saved a route: the backend still lists only the two running routes.
        assertEquals(2, call("GET", "/app/cj/du/route/running", null).getJSONArray("datas").length());
    }

    @Test
    public void wheelDragMovesByRowsAndNotifies() {
        DatePicker picker = new DatePicker(app);
        WheelView days = (WheelView) wheel(picker, 0);
        List<String> changes = new ArrayList<>();
        days.addChangingListener((w, from, to) -> changes.add(from + ">" + to));
        int[] got = new int[1];
        picker.setOnChangeListener((y, m, d, week) -> got[0] = y * 10000 + m * 100 + d);

        // 0.4 row moves nothing, 0.6 rounds up to one row, 3 moves three, and -10 clamps to the
        // first row on this non-cyclic wheel, which gives the three changes.
        drag(days, 0.4f);
        assertEquals(0, days.getCurrentItem());
        drag(days, 0.6f);
        drag(days, 3);
        drag(days, -10);
        assertEquals("[0>1, 1>4, 4>0]", changes.toString());
        drag(days, 5);
        Calendar c = day(5);
        // The listener packs year, month and day into one number as decimal digits, so the day
        // five rows in is compared as a single value.
        assertEquals(c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH), got[0]);

        // the minute wheel wraps around: one row back from the first is the last
        TimePicker_filter time = new TimePicker_filter(app);
        int[] minute = new int[1];
        time.setOnChangeListener((h, m) -> minute[0] = m);
        int first = time.getMinute();
        drag(wheel(time, 1), -1);
        // The minute wheel has six rows ten minutes apart, so its last row is the first plus 50,
        // wrapped at 60, e.g. 20 gives 10.
        assertEquals((first + 50) % 60, minute[0]);
        assertEquals(5, ((WheelView) wheel(time, 1)).getCurrentItem());
        // today's start at :60 is the next hour's :00 (hours are shown one past the one given)
        time.setHourAndMins(10, 60, true, true);
        assertEquals(12, time.getHourOfDay());
        assertEquals(0, time.getMinute());
        time.setHourAndMins(10, 50, true, false); // and the pickup after a start at :50
        assertEquals(12, time.getHourOfDay());
        assertEquals(0, time.getMinute());

        // a second timetable replaces the first one's wheel
        TimetablePicker table = new TimetablePicker(app);
        table.setDateList(app, timetable("08:00"), false, false);
        table.setDateList(app, timetable("09:00", "10:00"), false, false);
        // One child shows that the second call replaced the first wheel instead of adding another.
        assertEquals(1, table.getChildCount());
        drag(wheel(table, 0), 1);
        // One row forward from 09:00 is the second slot.
        assertEquals("10:00", table.getDepart());
    }

    /**
     * Each slot's pickup time equals its departure; only departures are checked.
     */
    static ArrayList<TimetableBean> timetable(String... departs) {
        ArrayList<TimetableBean> list = new ArrayList<>();
        for (String depart : departs) {
            TimetableBean slot = new TimetableBean();
            slot.setDepart(depart);
            slot.setPick(depart);
            list.add(slot);
        }
        return list;
    }

    @Test
    public void dateTextMarksTodayAndTodaysPastSlotsAreLeftOut() throws Exception {
        signIn(DRIVER);
        AddRouteActivity add = open(AddRouteActivity.class);
        String today = text(add, R.id.tv_depart);
        assertEquals(format(day(0), "yyyy年MM月dd日") + " (今天)", today);
        pickDay(add, 0);
        assertEquals(today, text(add, R.id.tv_depart));

        // today's forward slots that have not yet left (07:00, 09:00, 13:00, 17:30 in the plan)
        String now = format(day(0), "HH:mm");
        List<String> left = new ArrayList<>();
        // Zero-padded HH:mm strings sort like times, so compareTo keeps the slots later than now:
        // at 09:30 only 13:00 and 17:30 remain.
        for (String slot : new String[]{"07:00", "09:00", "13:00", "17:30"}) if (slot.compareTo(now) > 0) left.add(slot);
        if (left.isEmpty()) {
            add.findViewById(R.id.tv_timetable).performClick();
            // With every slot gone, tapping the timetable shows a refusal toast instead of a
            // popup.
            waitUntil("refusal", () -> "没有符合条件的时刻表".equals(ShadowToast.getTextOfLatestToast()));
        } else {
            assertEquals(left, slots(add));
        }
        pickDay(add, 1);
        assertEquals(format(day(1), "yyyy年MM月dd日"), text(add, R.id.tv_depart));
        // Nothing is filtered for tomorrow, so all four slots appear.
        assertEquals(Arrays.asList("07:00", "09:00", "13:00", "17:30"), slots(add));
    }

    /** The departures the timetable wheel offers, read by dragging through it. */
    List<String> slots(AddRouteActivity add) {
        TimetablePicker picker = popupAfter(add.findViewById(R.id.tv_timetable)).findViewById(R.id.tp_timetable);
        View wheel = wheel(picker, picker.getChildCount() - 1);
        List<String> out = new ArrayList<>();
        // At the end of the wheel a drag no longer changes the departure, which ends the loop with
        // each slot listed once.
        while (out.isEmpty() || !out.get(out.size() - 1).equals(picker.getDepart())) {
            out.add(picker.getDepart());
            drag(wheel, 1);
        }
        // Closes the popup so the next click opens a new one.
        shadowOf(app).getLatestPopupWindow().dismiss();
        return out;
    }

    @Test
    public void lastStartHourOfTodayReseedsPickupAndRollsPastMidnight() throws Exception {
        signIn(DRIVER);
        AddRouteActivity add = open(AddRouteActivity.class);
        ((View) add.findViewById(R.id.tv_pinkup).getParent()).performClick();
        View dialog = popup();
        TimePicker_filter start = dialog.findViewById(R.id.tp_test_start), end = dialog.findViewById(R.id.tp_test_end);
        // Thirty rows overshoot the hour list and clamp to its last row, hour 24, which also sets
        // the pickup end to hour 24.
        drag(wheel(start, 0), 30);
        assertEquals(24, start.getHourOfDay());
        assertEquals(24, end.getHourOfDay());
        // Rows needed to reach :00: m 30 gives 3, m 0 gives 0.
        drag(wheel(start, 1), (60 - start.getMinute()) / 10 % 6); // to :00
        assertEquals(0, start.getMinute());
        // The pickup end follows the start by ten minutes.
        assertEquals(10, end.getMinute());
        dialog.findViewById(R.id.tv_enter).performClick();
        assertEquals("24:00~24:10", text(add, R.id.tv_pinkup));
        save(add, "零点发车");
        waitUntil("saved", add::isFinishing);
        JSONObject route = route("零点发车");
        // Hour 24 of today is stored as midnight of the next day.
        assertEquals(at(day(1), 0, 0), route.getLong("dtime"));
        assertEquals(at(day(1), 0, 10), route.getLong("ptime"));
    }
}
