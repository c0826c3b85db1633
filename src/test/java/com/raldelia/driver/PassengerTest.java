/*
 * Tests the passenger list of a running route against the test backend: row layout and expansion,
 * dialling, cancelling, QR and in-app payment, and the ordering of unpaid before paid orders.
 * Static helpers are shared with OrderAddTest. row forces a layout so adapter positions have bound
 * views, orders reads each row into "mob state;" text, and openWith fetches the running routes and
 * launches a screen with the chosen route as JSON. Tests poll with waitUntil because loads finish
 * after the action that starts them. Native graphics mode lets scan draw the QR image and decode
 * it with ZXing.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.raldelia.driver.ui.MainActivity;
import com.raldelia.driver.ui.RoutePuserListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Passengers of a route (job 8), collecting their payment (job 9) and the unpaid-first order sort. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PassengerTest extends BackendCase {

    /** The row at a position, laid out as the screen shows it (null while absent). */
    static View row(RecyclerView rv, int i) {
        // Measuring and laying out at a fixed phone-sized frame makes the RecyclerView bind its
        // holders; without this, findViewHolderForAdapterPosition finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        // Positions outside the 1920-pixel frame have no holder and give null.
        return holder == null ? null : holder.itemView;
    }

    /** Opens a screen with the running route as MainActivity hands it on ("route" extra). */
    static <T extends Activity> T openWith(BackendCase test, Class<T> type, String rid) throws Exception {
        // The route JSON comes from the backend's running list, the same data the home screen
        // passes on.
        JSONArray running = test.call("GET", "/app/cj/du/route/running", null).getJSONArray("datas");
        for (int i = 0; i < running.length(); i++) {
            if (rid.equals(running.getJSONObject(i).getString("id"))) {
                return launch(type, new Intent(test.app, type).putExtra("route", running.getJSONObject(i).toString()));
            }
        }
        // Fails the test when the requested id is not among the running routes.
        throw new AssertionError("no running route " + rid);
    }

    /** The orders as read on screen: "mob state;" per row. */
    static String orders(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        // The adapter null check makes this return an empty string before the list has its
        // adapter.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            // One unbound row turns the whole result into "?", which never equals an expected
            // list, so waits keep polling.
            if (row == null) return "?";
            TextView mob = row.findViewById(R.id.tv_mob);
            // Rows without a tv_mob are skipped rather than failing the cast.
            if (mob != null) {
                out.append(mob.getText()).append(' ').append(((TextView) row.findViewById(R.id.tv_nopay)).getText()).append(';');
            }
        }
        return out.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches from the window's decor view, so ids anywhere on the screen are found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Waits for the "是否已完成支付?" prompt. */
    static AlertDialog prompt() {
        return showing("payment prompt", AlertDialog.class,
                d -> "是否已完成支付?".equals(String.valueOf(shadowOf(d).getMessage())));
    }

    /**
     * O2, unpaid, comes first, then O1, paid, as the screen sorts them.
     */
    static final String R1_ORDERS = "13622223333 未支付;13611112222 已支付;";

    RoutePuserListActivity list;
    RecyclerView rv;

    void openR1() throws Exception {
        signIn(DRIVER);
        list = openWith(this, RoutePuserListActivity.class, "R1");
        rv = list.findViewById(R.id.rv_order);
        waitUntil("orders", () -> R1_ORDERS.equals(orders(rv)));
    }

    @Test
    public void passengersListedExpandedDialledAndCancelled() throws Exception {
        signIn(DRIVER);
        MainActivity home = launch(MainActivity.class);
        RecyclerView routes = home.findViewById(R.id.rv_route);
        // Home's row 1 is R1; its text holds the booked and free seat counts.
        waitUntil("running routes", () -> row(routes, 1) != null && texts(row(routes, 1)).contains("已订3人，余3座"));
        row(routes, 1).performClick();
        // The first tap expands the route row so its passenger-list button can be tapped.
        row(routes, 1).findViewById(R.id.ll_plist).performClick();
        list = follow(home, RoutePuserListActivity.class);
        rv = list.findViewById(R.id.rv_order);
        assertEquals("绍兴 → 杭州", text(list, R.id.tv_line));
        // the seed lists O1 (paid) before O2 (unpaid): the screen shows the unpaid one first
        waitUntil("orders", () -> R1_ORDERS.equals(orders(rv)));
        // Collapsed, a row shows only the number, the passenger count and the payment state.
        assertEquals("13622223333\n1 人\n未支付\n", texts(row(rv, 0)));

        // expand all, then one row on its own, then all collapse again
        list.findViewById(R.id.tv_state).performClick();
        // The header toggle expands every row and switches its label to "收起".
        assertEquals("收起", text(list, R.id.tv_state));
        assertEquals("13622223333\n1 人\n未支付\n柯桥站 · 柯桥客运中心\n杭州东站 · 城东新城\n暂无订单备注\n取消订单\n代付\n支付宝收款码\n微信收款码\n",
                texts(row(rv, 0)));
        // A paid row shows its details but no action buttons.
        assertEquals("13611112222\n2 人\n已支付\n柯桥站 · 柯桥万达广场\n杭州东站 · 杭州东站\n两件行李\n", texts(row(rv, 1)));
        row(rv, 1).findViewById(R.id.ll_click_open).performClick();
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ll_open).getVisibility());
        // Tapping one row's header collapses just that row.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.ll_open).getVisibility());
        list.findViewById(R.id.tv_state).performClick();
        assertEquals("展开", text(list, R.id.tv_state));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ll_open).getVisibility());
        row(rv, 0).findViewById(R.id.ll_click_open).performClick();
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ll_open).getVisibility());

        // a tap on the number dials the one the backend gives for the order
        row(rv, 0).findViewById(R.id.tv_mob).performClick();
        // The dialer starts only after the backend has returned the order's number.
        waitUntil("dialer", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13622223333", dial.getDataString());

        // cancel the unpaid order after confirming: it leaves the list and home gets its seat back
        row(rv, 0).findViewById(R.id.ll_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消订单？", shadowOf(ask).getMessage().toString());
        HomeTest.settle(home);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("order cancelled", () -> "13611112222 已支付;".equals(orders(rv)));
        // Home's R1 row goes from 3 booked and 3 free to 2 and 4.
        waitUntil("home refreshed", () -> texts(row(routes, 1)).contains("已订2人，余4座"));
    }

    @Test
    public void qrPaymentIsScannedPaidAndListReloaded() throws Exception {
        openR1();
        // a WeChat code needs WeChat on the phone
        Dialog before = ShadowDialog.getLatestDialog();
        row(rv, 0).findViewById(R.id.ll_wxpay).performClick();
        assertEquals("请安装微信...", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the app treat WeChat as present.
        shadowOf(app.getPackageManager()).installPackage(wechat);

        // wx counts down: 1 runs the WeChat code, 0 the Alipay one.
        for (int wx = 1; wx >= 0; wx--) {
            row(rv, 0).findViewById(wx == 1 ? R.id.ll_wxpay : R.id.ll_alipay).performClick();
            Dialog qr = showing("QR dialog", Dialog.class, d -> d.findViewById(R.id.iv_qr) != null);
            assertEquals("13622223333", text(qr.getWindow().getDecorView(), R.id.tv_mob));
            // 37.5 is the amount shown for O2 on both codes.
            assertEquals("37.5", text(qr.getWindow().getDecorView(), R.id.tv_amt));
            assertTrue(text(qr.getWindow().getDecorView(), R.id.tv_expire).endsWith("前有效"));
            String link = scan(qr.findViewById(R.id.iv_qr));
            // The QR code holds a link to the backend's payment-finish endpoint carrying the
            // payment id.
            assertTrue(link, link.startsWith(BuildConfig.API_URL + "/dev/payment/finish?pid="));
            if (wx == 0) {
                // the passenger pays the Alipay code (WeChat's was left unpaid)
                assertEquals(0, call("GET", "/dev/payment/finish", link.substring(link.indexOf("pid="))).getInt("code"));
            }
            // closing the code asks whether payment is done; either answer reloads the list
            qr.cancel();
            // The unpaid WeChat code is answered yes and the list stays as it was. The paid Alipay
            // code is answered no, yet O2 shows paid, so the answer only triggers a reload.
            prompt().getButton(wx == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            // With both paid, the rows keep server order, O1 first.
            String expected = wx == 1 ? R1_ORDERS : "13611112222 已支付;13622223333 已支付;";
            waitUntil("reloaded", () -> expected.equals(orders(rv)));
        }
        // Once paid, O2's row hides its action buttons.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.ll_actions).getVisibility());
    }

    /** The content of the QR code shown in the view, once its image has arrived. */
    static String scan(ImageView iv) throws Exception {
        waitUntil("QR image", () -> iv.getDrawable() != null);
        Drawable d = iv.getDrawable();
        // A 20-pixel white margin on each side gives the reader the quiet zone it needs around the
        // code.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth() + 40, d.getIntrinsicHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFFFFFFFF);
        // The drawable is drawn at its intrinsic size, offset into the margin.
        d.setBounds(20, 20, 20 + d.getIntrinsicWidth(), 20 + d.getIntrinsicHeight());
        d.draw(c);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ARGB pixels become luminance, HybridBinarizer thresholds them, and QRCodeReader decodes
        // the result; a failed decode throws and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void appPayGoesToAlipayOrWechatThenAsks() throws Exception {
        openR1();
        // The numbers of the passengers booked during each round.
        String[] booked = {"13600000001", "13600000002"};
        for (int wx = 0; wx < 2; wx++) {
            row(rv, 0).findViewById(R.id.ll_df).performClick();
            Dialog df = ShadowDialog.getLatestDialog();
            assertEquals("13622223333", text(df.getWindow().getDecorView(), R.id.tv_mob));
            assertEquals("37.5", text(df.getWindow().getDecorView(), R.id.tv_amt));
            // Alipay's PayTask (stand-in) answers unpaid; WeChat's sendReq finds no WeChat and returns false
            df.findViewById(wx == 0 ? R.id.ll_alipay : R.id.ll_wxpay).performClick();
            AlertDialog ask = prompt();
            // The pay dialog closes once a channel is chosen.
            assertFalse(df.isShowing());
            // a passenger books meanwhile: the answer's reload shows it, the paid state is unchanged
            call("POST", "/app/cj/du/order/create", "rid=R1&mob=" + booked[wx] + "&sid=S1&tid=S3&saddr=a&taddr=b"
                    + "&sloc=120.4905,30.0862&tloc=120.2126,30.2908&memo=&adult=1&child=0&thing=0&rmob=");
            // The Alipay round answers yes and the WeChat round answers no; either way the reload
            // shows the new booking as unpaid.
            ask.getButton(wx == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            // Unpaid orders keep server order, with the new bookings after O2 and the paid O1
            // last.
            String expected = wx == 0 ? "13622223333 未支付;13600000001 未支付;13611112222 已支付;"
                    : "13622223333 未支付;13600000001 未支付;13600000002 未支付;13611112222 已支付;";
            waitUntil("reloaded", () -> expected.equals(orders(rv)));
        }
    }

    @Test
    public void unpaidOrdersComeFirstInServerOrder() throws Exception {
        signIn(DRIVER);
        // R1 at the backend: O1 paid, O2 unpaid, then two new orders of which the first gets paid
        String[] mobs = {"13600000001", "13600000002"};
        // Only the first created order is kept, to be paid below.
        String first = null;
        for (String mob : mobs) {
            String id = call("POST", "/app/cj/du/order/create", "rid=R1&mob=" + mob + "&sid=S1&tid=S3&saddr=a&taddr=b"
                    + "&sloc=120.4905,30.0862&tloc=120.2126,30.2908&memo=&adult=1&child=0&thing=0&rmob=")
                    .getJSONObject("data").getString("id");
            if (first == null) first = id;
        }
        // Pays the first new order the QR way: the payment is created, then finished through the
        // backend's dev endpoint.
        String pid = call("POST", "/app/cj/du/order/payqr", "id=" + first + "&cnl=ALIQR&appid=x").getJSONObject("data").getString("pid");
        call("GET", "/dev/payment/finish", "pid=" + pid);

        list = openWith(this, RoutePuserListActivity.class, "R1");
        rv = list.findViewById(R.id.rv_order);
        // Unpaid O2 and 13600000002 come first in server order, then paid O1 and 13600000001, also
        // in server order.
        waitUntil("orders", () -> "13622223333 未支付;13600000002 未支付;13611112222 已支付;13600000001 已支付;"
                .equals(orders(rv)));
    }
}
