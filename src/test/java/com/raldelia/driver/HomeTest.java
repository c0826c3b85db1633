package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldelia.driver.ui.AuthInfoActivity;
import com.raldelia.driver.ui.MainActivity;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

/** Home (job 5) and the row actions start, finish and cancel (job 6). */
public class HomeTest extends BackendCase {

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Rows of the list as read on screen: "source>target" per route, "" for the empty row. */
    static String routes(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View row = rowAt(rv, i);
            TextView source = row.findViewById(R.id.tv_source);
            out.append(source == null ? "" : source.getText() + ">" + ((TextView) row.findViewById(R.id.tv_target)).getText())
                    .append(';');
        }
        return out.toString();
    }

    MainActivity home;
    RecyclerView rv;

    void openHome(String expected) throws Exception {
        signIn(DRIVER);
        home = launch(MainActivity.class);
        rv = home.findViewById(R.id.rv_route);
        waitUntil("running routes", () -> expected.equals(routes(rv)));
    }

    /**
     * Waits until home has no load of its running routes in flight. A load that the screen started
     * on its own (a layout that reaches the last row starts one) drops the reload that a refresh or
     * a row action asks for, and its answer may predate what the test changed.
     */
    static void settle(MainActivity home) throws Exception {
        Field loading = MainActivity.class.getDeclaredField("loading");
        loading.setAccessible(true);
        waitUntil("home's load to end", () -> {
            try {
                return !loading.getBoolean(home);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Clicks a row action and answers its confirm dialog once home's own load has ended. */
    void confirm(View row, int action, String question, int button) throws Exception {
        row.findViewById(action).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        settle(home);
        dialog.getButton(button).performClick();
    }

    /** The route's state at the backend, from the driver's history of all routes. */
    String state(String rid) throws Exception {
        JSONArray all = call("GET", "/app/cj/du/route/list", "page=1&size=10&time=0&start=&end=").getJSONArray("datas");
        for (int i = 0; i < all.length(); i++) {
            if (rid.equals(all.getJSONObject(i).getString("id"))) return all.getJSONObject(i).getString("state");
        }
        return "?";
    }

    @Test
    public void homeListsRunningRoutesRefreshesAndExpandsRows() throws Exception {
        // R2 (today, back, started) before R1 (tomorrow, forward, waiting)
        openHome("杭州>绍兴;绍兴>杭州;");
        assertEquals("浙D12345", ((TextView) home.findViewById(R.id.tv_cno)).getText().toString());
        assertTrue(shown(home.getWindow().getDecorView(), R.id.rl_route));
        String tomorrow = DateFormatUtils.format(new Date(System.currentTimeMillis() + 86400_000L), "yyyy-MM-dd");
        assertEquals("杭州\n绍兴\n今天\n06:00 - 06:30\n已订3人，余3座\n", texts(rowAt(rv, 0)));
        assertEquals("绍兴\n杭州\n" + tomorrow + "\n09:00 - 09:30\n已订3人，余3座\n", texts(rowAt(rv, 1)));

        // a tap expands a row, a tap on another moves the expansion, a second tap collapses it
        assertFalse(shown(rowAt(rv, 0), R.id.ll_actions));
        rowAt(rv, 0).performClick();
        assertTrue(shown(rowAt(rv, 0), R.id.ll_actions));
        rowAt(rv, 1).performClick();
        assertFalse(shown(rowAt(rv, 0), R.id.ll_actions));
        assertTrue(shown(rowAt(rv, 1), R.id.ll_actions));
        rowAt(rv, 1).performClick();
        assertFalse(shown(rowAt(rv, 1), R.id.ll_actions));

        // pull to refresh shows a route published meanwhile, then stops the spinner
        settle(home);
        String day = DateFormatUtils.format(new Date(System.currentTimeMillis() + 3 * 86400_000L), "yyyy-MM-dd");
        call("POST", "/app/cj/du/route/create", "back=false&book=true&depart=" + enc(day + " 10:00")
                + "&pick=" + enc(day + " 10:30") + "&memo=");
        SwipeRefreshLayout sl = home.findViewById(R.id.sl_route);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        sl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(sl)).onRefresh();
        waitUntil("refreshed list", () -> "杭州>绍兴;绍兴>杭州;绍兴>杭州;".equals(routes(rv)));
        assertFalse(sl.isRefreshing());
    }

    @Test
    public void driverWithoutLineIsSentToAudits() throws Exception {
        signIn(NEWCOMER);
        MainActivity main = launch(MainActivity.class);
        waitUntil("member loaded", main::isFinishing);
        follow(main, AuthInfoActivity.class);
    }

    @Test
    public void rowsStartFinishAndCancelRoutes() throws Exception {
        openHome("杭州>绍兴;绍兴>杭州;");
        // start R1 (waiting): the row then offers finish instead
        rowAt(rv, 1).performClick();
        confirm(rowAt(rv, 1), R.id.ll_start, "是否现在开始行程？", DialogInterface.BUTTON_POSITIVE);
        waitUntil("R1 started", () -> shown(rowAt(rv, 0), R.id.ll_finish) && shown(rowAt(rv, 1), R.id.ll_finish));
        assertEquals("Start", state("R1"));

        // finish R2: it leaves the running list
        confirm(rowAt(rv, 0), R.id.ll_finish, "是否完成行程？", DialogInterface.BUTTON_POSITIVE);
        waitUntil("R2 finished", () -> "绍兴>杭州;".equals(routes(rv)));
        assertEquals("Finish", state("R2"));

        // cancel R1: declining keeps it, confirming cancels it
        confirm(rowAt(rv, 0), R.id.ll_cancel, "是否取消当前行程？", DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", state("R1"));
        confirm(rowAt(rv, 0), R.id.ll_cancel, "是否取消当前行程？", DialogInterface.BUTTON_POSITIVE);
        waitUntil("R1 cancelled", () -> ";".equals(routes(rv)));
        assertEquals("Cancel", state("R1"));
    }

    @Test
    public void rowActionsFollowRouteState() throws Exception {
        openHome("杭州>绍兴;绍兴>杭州;");
        View started = rowAt(rv, 0), waiting = rowAt(rv, 1);
        assertTrue(shown(waiting, R.id.ll_start));
        assertEquals(View.GONE, waiting.findViewById(R.id.ll_finish).getVisibility());
        assertTrue(shown(started, R.id.ll_finish));
        assertEquals(View.GONE, started.findViewById(R.id.ll_start).getVisibility());

        // the hidden actions, if reached, refuse without asking
        started.findViewById(R.id.ll_start).performClick();
        assertEquals("行程已经开始", ShadowToast.getTextOfLatestToast());
        waiting.findViewById(R.id.ll_finish).performClick();
        assertEquals("当前状态无法完成行程", ShadowToast.getTextOfLatestToast());

        // any other state offers neither, keeps finish's room, and cannot be cancelled
        ((MainActivity.RouteAdapter) rv.getAdapter()).setDatas(new JSONArray("[{id:'R3',state:'Finish',"
                + "source:{name:'绍兴'},target:{name:'杭州'}}]"));
        View done = rowAt(rv, 0);
        assertEquals(View.GONE, done.findViewById(R.id.ll_start).getVisibility());
        assertEquals(View.INVISIBLE, done.findViewById(R.id.ll_finish).getVisibility());
        done.findViewById(R.id.ll_cancel).performClick();
        assertEquals("当前状态无法取消", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue("no confirm dialog", shown instanceof ProgressDialog);
        }
    }
}
