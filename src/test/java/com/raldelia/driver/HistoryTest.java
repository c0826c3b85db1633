package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.ui.RouteHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Backend;

/** Job 13 (route history) and the paging rules it rests on. */
public class HistoryTest extends BackendCase {

    /** Adds empty routes on the coming days (newest first in the history), beyond the seed's six. */
    private void addRoutes(int n) throws Exception {
        for (int d = 2; d < 2 + n; d++) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + d * 86_400_000L));
            call("POST", "/app/cj/du/route/create", "back=false&book=true&depart=" + enc(day + " 10:00")
                    + "&pick=" + enc(day + " 10:30") + "&memo=");
        }
    }

    private static String text(RouteHistoryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A finger scrolls the list to its top and pulls it down; the layout then turns its spinner on
     * and calls the app's listener.
     */
    private static void pull(SwipeRefreshLayout sl, RecyclerView rv) throws Exception {
        rv.scrollBy(0, -100_000);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        sl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(sl)).onRefresh();
    }

    @Test
    public void historyShowsTotalsPagesAndRefreshes() throws Exception {
        signIn(DRIVER);
        addRoutes(5); // 11 routes: two pages of 10
        RouteHistoryActivity a = launch(RouteHistoryActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_route);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 10);
        // totals over all routes but the cancelled R4
        assertEquals("16 1 1 560.0", text(a, R.id.tv_adult) + " " + text(a, R.id.tv_child) + " "
                + text(a, R.id.tv_thing) + " " + text(a, R.id.tv_amt));
        String first = texts(rowAt(rv, 0));
        assertTrue(first, first.contains("未开始\n绍兴\n→\n杭州\n0 人\n¥ 0.0"));

        scrollToEnd(rv);
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 11);
        String last = texts(rowAt(rv, 10));
        assertTrue(last, last.endsWith("已完成\n绍兴\n→\n杭州\n成人 5 人 儿童 1 人 \n¥ 180.0\n"));

        call("POST", "/app/cj/du/route/cancel", "id=R1");
        SwipeRefreshLayout sl = a.findViewById(R.id.sl_route);
        pull(sl, rv);
        waitUntil("refreshed totals", () -> text(a, R.id.tv_adult).equals("13"));
        assertEquals("485.0", text(a, R.id.tv_amt));
        assertEquals(10, rv.getAdapter().getItemCount()); // page 1 again, replacing the list
        assertFalse(sl.isRefreshing());
    }

    @Test
    public void refreshWhileALaterPageLoadsShowsPageOne() throws Exception {
        signIn(DRIVER);
        addRoutes(5);
        RouteHistoryActivity a = launch(RouteHistoryActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_route);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 10);
        call("POST", "/app/cj/du/route/cancel", "id=R1");
        SwipeRefreshLayout sl = a.findViewById(R.id.sl_route);
        scrollToEnd(rv); // page 2 asked for, and the list pulled before it comes
        pull(sl, rv);
        waitUntil("refreshed", () -> !sl.isRefreshing());
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("13", text(a, R.id.tv_adult));
    }

    @Test
    public void failedPageStepsBackAndRetryLoadsIt() throws Exception {
        String token = signIn(DRIVER);
        addRoutes(15); // 21 routes: pages of 10, 10 and 1
        RouteHistoryActivity a = launch(RouteHistoryActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_route);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 10);

        // business error (session gone) on page 2: the counter goes back to 1
        SP.setString(app, SP.Key.USER_TOKEN, "expired");
        scrollToEnd(rv);
        waitUntil("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rv.getAdapter().getItemCount());
        SP.setString(app, SP.Key.USER_TOKEN, token);
        scrollToEnd(rv);
        // page 2 again, not page 3 (whose single row would make 11)
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 20);

        // network error on page 3: the counter goes back to 2
        backend.stop();
        scrollToEnd(rv);
        waitUntil("network error", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        Field page = RouteHistoryActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(2L, page.getLong(a));
        backend = Backend.start(Integer.getInteger("api.port"), Integer.getInteger("tcp.port"));
    }
}
