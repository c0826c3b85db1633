package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.driver.tcp.TcpService;
import com.raldelia.driver.ui.MainActivity;
import com.raldelia.driver.ui.RoutePuserListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Live push (job 21): the service started for a stored session, a paid order reloading home and passengers. */
public class PushTest extends BackendCase {

    /** A text of the list's row, "" while the list or row isn't there yet. */
    static String text(RecyclerView rv, int i, int id) {
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= i) return "";
        TextView view = rowAt(rv, i).findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void paidOrderIsPushedAndReloadsHomeAndPassengers() throws Exception {
        // a launch with a stored session starts the push service a second later
        signIn(DRIVER);
        app.onCreate();
        waitUntil("TcpService", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TcpService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TcpService.class, service).create().startCommand(0, 1);
        waitUntil("push connection", () -> backend.pushClients(DRIVER) == 1);

        // home, then today's route R2 (first row) and its passengers
        MainActivity home = launch(MainActivity.class);
        RecyclerView routes = home.findViewById(R.id.rv_route);
        waitUntil("routes", () -> text(routes, 0, R.id.tv_seat).equals("已订3人，余3座"));
        rowAt(routes, 0).performClick();
        rowAt(routes, 0).findViewById(R.id.ll_plist).performClick();
        RoutePuserListActivity list = follow(home, RoutePuserListActivity.class);
        RecyclerView orders = list.findViewById(R.id.rv_order);
        waitUntil("orders", () -> orders.getAdapter().getItemCount() == 2);
        HomeTest.settle(home);

        // a passenger booked meanwhile (no push for that) pays by QR; the operator marks it paid
        String oid = call("POST", "/app/cj/du/order/create", "rid=R2&mob=13655550000&sid=S3&tid=S1&saddr=" + enc("杭州东站")
                + "&taddr=" + enc("柯桥万达广场") + "&sloc=120.2126,30.2908&tloc=120.4905,30.0862&memo=&adult=1&child=0&thing=0&rmob=")
                .getJSONObject("data").getString("id");
        JSONObject qr = call("POST", "/app/cj/du/order/payqr", "id=" + oid + "&cnl=WXQR&appid=");
        assertEquals("已订3人，余3座", text(routes, 0, R.id.tv_seat));
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals(0, call("GET", "/dev/payment/finish", "pid=" + qr.getJSONObject("data").getString("pid")).getInt("code"));

        waitUntil("home reloaded", () -> text(routes, 0, R.id.tv_seat).equals("已订4人，余2座"));
        waitUntil("passengers reloaded", () -> orders.getAdapter().getItemCount() == 3);
        StringBuilder paid = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            paid.append(text(orders, i, R.id.tv_mob)).append(' ').append(text(orders, i, R.id.tv_nopay)).append(';');
        }
        assertEquals("13633334444 未支付;13644445555 已支付;13655550000 已支付;", paid.toString());
    }
}
