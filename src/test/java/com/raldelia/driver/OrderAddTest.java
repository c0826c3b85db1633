/*
 * Drives the passenger add screen against the test backend: it opens from route R1's passenger
 * list, a line config is chosen from its dialog, pickup and drop-off points are picked through
 * PoiQueryActivity, and the order is saved. openAdd signs in and waits until both the order list
 * and the line config have loaded. choose taps a point field and optionally answers the picker's
 * request directly, while pick runs the real picker and hands its result back. Other tests cover
 * the picker's area check, the price moving from a per-seat range to a computed value, server and
 * list seat limits, and the polygon test on a U shape.
 */
package com.raldelia.driver;

import static com.raldelia.driver.PassengerTest.openWith;
import static com.raldelia.driver.PassengerTest.orders;
import static com.raldelia.driver.PassengerTest.row;
import static com.raldelia.driver.PassengerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.raldelia.driver.ui.PoiQueryActivity;
import com.raldelia.driver.ui.RoutePuserAddActivity;
import com.raldelia.driver.ui.RoutePuserListActivity;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Backend;

/** Adding a passenger order (job 10), picking a point (job 11), and the seat, price and polygon rules. */
public class OrderAddTest extends BackendCase {

    /**
     * Kept from openAdd so tests can check the list after the add screen finishes.
     */
    RoutePuserListActivity list;
    RecyclerView rv;

    /** Opens R1's passengers, then the add screen through "添加乘客", its config loaded. */
    RoutePuserAddActivity openAdd() throws Exception {
        signIn(DRIVER);
        list = openWith(this, RoutePuserListActivity.class, "R1");
        rv = list.findViewById(R.id.rv_order);
        // Waiting for R1's two orders makes sure the list has loaded before its add button is
        // tapped.
        waitUntil("orders", () -> PassengerTest.R1_ORDERS.equals(orders(rv)));
        clickText(list, "添加乘客");
        RoutePuserAddActivity add = follow(list, RoutePuserAddActivity.class);
        // The per-adult price range appearing shows that the line config has arrived, which later
        // steps rely on.
        waitUntil("line config", () -> "30.00 - 45.00".equals(text(add, R.id.tv_price)));
        return add;
    }

    /** Taps the pickup or drop-off field, answers the picker with `result` (addr, loc) and returns the request. */
    static Intent choose(RoutePuserAddActivity add, int field, Intent result) {
        ((View) add.findViewById(field).getParent()).performClick();
        // The field's tap must start PoiQueryActivity. The request is consumed here, so callers
        // get it only through the return value.
        Intent asked = shadowOf(add).getNextStartedActivity();
        assertEquals(PoiQueryActivity.class.getName(), asked.getComponent().getClassName());
        // With null the request stays unanswered, so pick can launch the real picker from it.
        if (result != null) shadowOf(add).receiveResult(asked, Activity.RESULT_OK, result);
        return asked;
    }

    /**
     * Builds a picker result: addr fills the field, and loc is "lng,lat", as in the tests' values.
     */
    static Intent point(String addr, String loc) {
        return new Intent().putExtra("addr", addr).putExtra("loc", loc);
    }

    /** Picks the line config at this row of the line dialog. */
    static void line(RoutePuserAddActivity add, int i) {
        ((View) add.findViewById(R.id.tv_source).getParent()).performClick();
        // The dialog closing after the row tap confirms the choice was applied.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        row(dialog.findViewById(R.id.rv_lines), i).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Runs PoiQueryActivity for the field, taps its recommended point and hands its result back. */
    static PoiQueryActivity pick(RoutePuserAddActivity add, int field, int i) {
        Intent asked = choose(add, field, null);
        // Launches the picker from the very request the add screen made, so it sees the same
        // extras.
        PoiQueryActivity poi = launch(PoiQueryActivity.class, asked);
        RecyclerView points = poi.findViewById(R.id.rv_point);
        waitUntil("points", () -> points.getAdapter().getItemCount() > 0);
        row(points, i).performClick();
        assertTrue(poi.isFinishing());
        // The picker's own result code and intent are passed back, as the system would do on
        // finish.
        shadowOf(add).receiveResult(asked, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        return poi;
    }

    @Test
    public void passengerOrderAddedAndListsRefreshed() throws Exception {
        RoutePuserAddActivity add = openAdd();
        assertEquals("柯桥站", text(add, R.id.tv_source));
        assertEquals("杭州东站", text(add, R.id.tv_target));
        // The default departure is tomorrow at 09:00, counted from the device clock.
        String tomorrow = DateFormatUtils.format(new Date(System.currentTimeMillis() + 86400_000L), "yyyy-MM-dd");
        assertEquals(tomorrow + " 09:00", text(add, R.id.tv_depart));

        // the line dialog offers the route's direction only, the main config checked
        ((View) add.findViewById(R.id.tv_source).getParent()).performClick();
        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lines);
        // Two configs are offered for the route's direction; row 0 is the main one, already
        // chosen.
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("柯桥站\n→\n杭州东站\n", texts(row(lines, 0)));
        // Closed by cancel rather than a row tap, so nothing changes before line picks row 1.
        ShadowDialog.getLatestDialog().cancel();
        line(add, 1);
        assertEquals("越城站", text(add, R.id.tv_source));
        assertEquals("萧山站", text(add, R.id.tv_target));
        // The second config shows a single price, which becomes 60.00 once two adults are chosen.
        assertEquals("30.00", text(add, R.id.tv_price));
        add.findViewById(R.id.rb_2).performClick();
        assertEquals("60.00", text(add, R.id.tv_price));

        // both points picked on PoiQueryActivity (S4 allows no keyword search), then the price is computed
        pick(add, R.id.tv_saddr, 0);
        // With both points set, the screen computes a price for the trip. This picker hides its
        // search bar because station S4 disallows keyword search.
        PoiQueryActivity target = pick(add, R.id.tv_taddr, 0);
        assertEquals(View.GONE, target.findViewById(R.id.ll_search).getVisibility());
        assertEquals("绍兴北站", text(add, R.id.tv_saddr));
        assertEquals("萧山国际机场", text(add, R.id.tv_taddr));
        // The computed price shows one decimal, unlike the range's two.
        waitUntil("computed price", () -> "60.0".equals(text(add, R.id.tv_price)));

        ((EditText) add.findViewById(R.id.et_mob)).setText("13655550000");
        ((EditText) add.findViewById(R.id.et_memo)).setText("带婴儿车");
        clickText(add, "保存");
        waitUntil("saved", add::isFinishing);
        // the list reloads through EventBus
        waitUntil("list refreshed", () -> "13622223333 未支付;13655550000 未支付;13611112222 已支付;".equals(orders(rv)));
        row(rv, 1).findViewById(R.id.ll_click_open).performClick();
        // Expanded, the new row shows 2 passengers, each station with its picked point, and the
        // memo.
        assertTrue(texts(row(rv, 1)).startsWith("13655550000\n2 人\n未支付\n越城站 · 绍兴北站\n萧山站 · 萧山国际机场\n带婴儿车\n"));
    }

    @Test
    public void pointFieldsWaitForTheLineConfig() throws Exception {
        signIn(DRIVER);
        list = openWith(this, RoutePuserListActivity.class, "R1");
        // The backend is down before the add screen opens, so its config request fails with the
        // network toast.
        backend.stop();
        clickText(list, "添加乘客");
        RoutePuserAddActivity add = follow(list, RoutePuserAddActivity.class);
        waitUntil("config failed", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        ((View) add.findViewById(R.id.tv_saddr).getParent()).performClick();
        ((View) add.findViewById(R.id.tv_taddr).getParent()).performClick();
        // Neither point field starts the picker while no config has loaded.
        assertNull(shadowOf(add).getNextStartedActivity());
        // Brings the backend back on the ports from the api.port and tcp.port system properties.
        backend = Backend.start(Integer.getInteger("api.port"), Integer.getInteger("tcp.port"));
    }

    @Test
    public void pointPickedFromStationWithinItsArea() throws Exception {
        signIn(DRIVER);
        // as RoutePuserAddActivity asks for R1's pickup (config C1, station S1)
        PoiQueryActivity poi = launch(PoiQueryActivity.class, new Intent(app, PoiQueryActivity.class)
                .putExtra("lid", "L1").putExtra("sid", "S1").putExtra("code", "0575").putExtra("name", "绍兴市"));
        RecyclerView rv = poi.findViewById(R.id.rv_point);
        // Both recommended points of S1 must load; each is shown with the recommended tag.
        waitUntil("points", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("绍兴市", text(poi, R.id.tv_city));
        assertEquals("推荐\n柯桥万达广场\n万达广场北门\n", texts(row(rv, 0)));
        assertEquals("推荐\n柯桥客运中心\n客运中心东侧停车场\n", texts(row(rv, 1)));
        // Keyword search is offered here, unlike on the S4 picker.
        assertEquals(View.VISIBLE, poi.findViewById(R.id.ll_search).getVisibility());

        clickText(poi, "确定");
        // Confirming with nothing selected only shows a toast, and the picker stays open.
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());
        assertFalse(poi.isFinishing());

        // AMap's answer to a keyword search (its service can't be reached here): one place outside the area
        ArrayList<PoiItem> found = new ArrayList<>(Arrays.asList(
                new PoiItem("A1", new LatLonPoint(30.2500, 120.3000), "萧山某地", "外地")));
        // onPoiSearched is fed directly with the same arguments the search callback would receive:
        // a one-page result.
        poi.onPoiSearched(PoiResult.createPagedResult(null, null, null, null, 30, 1, found), 1000);
        assertEquals("萧山某地\n外地\n", texts(row(rv, 0)));
        row(rv, 0).performClick();
        // The point at 30.25, 120.30 lies outside S1's area, so it is refused with a toast and
        // nothing is returned.
        assertEquals("选择的点不在范围内", ShadowToast.getTextOfLatestToast());
        assertFalse(poi.isFinishing());

        // cancelling the search brings the recommended points back; one inside is returned at once
        clickText(poi, "取消");
        // Cancelling restores the two recommended points.
        assertEquals(2, rv.getAdapter().getItemCount());
        row(rv, 1).performClick();
        assertTrue(poi.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(poi).getResultCode());
        assertEquals("柯桥客运中心", shadowOf(poi).getResultIntent().getStringExtra("addr"));
        // A point inside the area returns at once: addr is its name, and loc is "lng,lat",
        // longitude first.
        assertEquals("120.4812,30.0791", shadowOf(poi).getResultIntent().getStringExtra("loc"));
    }

    @Test
    public void priceFromRangeThenComputed() throws Exception {
        RoutePuserAddActivity add = openAdd();
        add.findViewById(R.id.rb_3).performClick();
        // Three adults triple the per-adult range of 30.00 - 45.00.
        assertEquals("90.00 - 135.00", text(add, R.id.tv_price));
        // one point alone computes nothing
        choose(add, R.id.tv_saddr, point("柯桥万达广场", "120.4905,30.0862"));
        // Only the pickup is set, so the range stays.
        assertEquals("90.00 - 135.00", text(add, R.id.tv_price));
        choose(add, R.id.tv_taddr, point("杭州东站", "120.2126,30.2908"));
        // about 35 km of the 100 km range: 30 + 15 * 0.35 per adult
        waitUntil("computed price", () -> "105.78".equals(text(add, R.id.tv_price)));
        add.findViewById(R.id.rb_1).performClick();
        // The computed price scales with adults: 105.78 for three is 35.26 each, which shows once
        // one adult is chosen.
        assertEquals("35.26", text(add, R.id.tv_price));
        // another config drops the computed price and its stations' points
        line(add, 1);
        // One adult is still selected, so the new config's price shows unmultiplied as 30.00.
        assertEquals("30.00", text(add, R.id.tv_price));
        assertEquals("", text(add, R.id.tv_saddr));
        assertEquals("", text(add, R.id.tv_taddr));
    }

    @Test
    public void seatsCheckedByServerAndListAndGivenBackOnCancel() throws Exception {
        RoutePuserAddActivity add = openAdd();
        // R1 has 6 seats, 3 booked; two more are booked meanwhile elsewhere
        call("POST", "/app/cj/du/order/create", "rid=R1&mob=13600000001&sid=S1&tid=S3&saddr=a&taddr=b"
                + "&sloc=120.4905,30.0862&tloc=120.2126,30.2908&memo=&adult=2&child=0&thing=0&rmob=");
        ((EditText) add.findViewById(R.id.et_mob)).setText("13655550000");
        // Two adults need two seats while only one is left: 3 booked plus 2 from the direct order
        // leave 1 of 6.
        add.findViewById(R.id.rb_2).performClick();
        choose(add, R.id.tv_saddr, point("柯桥万达广场", "120.4905,30.0862"));
        choose(add, R.id.tv_taddr, point("杭州东站", "120.2126,30.2908"));
        // 70.52 is two adults at the 35.26 computed for this trip.
        waitUntil("computed price", () -> "70.52".equals(text(add, R.id.tv_price)));
        clickText(add, "保存");
        waitUntil("refused", () -> "余座不足，无法添加乘客".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the save, and the screen stays open for a change.
        assertFalse(add.isFinishing());
        // One adult fits the last seat, so the same order is then accepted.
        add.findViewById(R.id.rb_1).performClick();
        clickText(add, "保存");
        waitUntil("saved", add::isFinishing);
        // Four orders and no unbound row mean the list shows the new state.
        waitUntil("list refreshed", () -> rv.getAdapter().getItemCount() == 4 && !orders(rv).contains("?"));

        // full now: the list refuses to open the add screen
        clickText(list, "添加乘客");
        assertEquals("乘客订单已满，无法添加乘客", ShadowToast.getTextOfLatestToast());
        // No intent is started, so the refusal happens in the list before the add screen opens.
        assertNull(shadowOf(list).getNextStartedActivity());

        // cancelling the 2-seat order gives its seats back
        assertEquals("13622223333 未支付;13600000001 未支付;13655550000 未支付;13611112222 已支付;", orders(rv));
        // Row 1 is the 2-seat order made by the direct backend call.
        row(rv, 1).findViewById(R.id.ll_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the cancel, 4 of 6 seats are booked.
        waitUntil("cancelled", () -> rv.getAdapter().getItemCount() == 3 && !orders(rv).contains("13600000001"));
        clickText(list, "添加乘客");
        // follow succeeding shows the add screen opens again now that seats are free.
        follow(list, RoutePuserAddActivity.class);
    }

    @Test
    public void polygonHoldsInsideRefusesOutside() {
        // a U shape (lng,lat): its notch between the arms is outside
        List<LatLonPoint> u = new ArrayList<>();
        // The base spans lat 0 to 1. The arms rise to lat 3 at lng 0 to 1 and lng 2 to 3, leaving
        // the notch at lng 1 to 2 above lat 1.
        double[][] xy = {{0, 0}, {3, 0}, {3, 3}, {2, 3}, {2, 1}, {1, 1}, {1, 3}, {0, 3}};
        // Vertices are listed (lng, lat), but LatLonPoint takes latitude first, hence p[1] before
        // p[0].
        for (double[] p : xy) u.add(new LatLonPoint(p[1], p[0]));
        assertTrue(PoiQueryActivity.isContains(u, new LatLonPoint(0.5, 1.5)));   // base
        assertTrue(PoiQueryActivity.isContains(u, new LatLonPoint(2, 0.5)));     // left arm
        assertTrue(PoiQueryActivity.isContains(u, new LatLonPoint(2, 2.5)));     // right arm
        // This point lies within the U's bounding box, so it checks the concave edges themselves.
        assertFalse(PoiQueryActivity.isContains(u, new LatLonPoint(2, 1.5)));    // notch
        assertFalse(PoiQueryActivity.isContains(u, new LatLonPoint(-1, 1.5)));   // below
        assertFalse(PoiQueryActivity.isContains(u, new LatLonPoint(4, 1.5)));    // above
        assertFalse(PoiQueryActivity.isContains(u, new LatLonPoint(1.5, 4)));    // right of it
        assertFalse(PoiQueryActivity.isContains(u, new LatLonPoint(1.5, -1)));   // left of it
    }
}
