package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.tcp.TcpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.Backend;

/**
 * Runs the app under Robolectric against a fresh stand-in backend for each test, on the ports
 * that the build's setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendCase {
    /** Seeded driver: audits passed, a line, routes and orders. */
    protected static final String DRIVER = "13800138000";
    /** Not in the seed: signs up with no line. */
    protected static final String NEWCOMER = "13900139000";

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = Backend.start(Integer.getInteger("api.port"), Integer.getInteger("tcp.port"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        TcpClient.close();
        backend.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until a dialog of that type that the test asks for is on screen and returns it, the
     * last shown if several are: loading spinners come and go meanwhile, so the latest dialog may
     * be another one.
     */
    protected static <T extends Dialog> T showing(String what, Class<T> type, Predicate<T> which) {
        Dialog[] found = new Dialog[1];
        waitUntil(what, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (type.isInstance(d) && d.isShowing() && which.test(type.cast(d))) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Signs in through the backend as the app does and stores the session the way LoginActivity does. */
    protected String signIn(String mob) throws Exception {
        JSONObject captcha = call("POST", "/comm/base/sms/captcha", "type=Login&mob=" + mob).getJSONObject("data");
        JSONObject data = call("POST", "/app/user/mob/signin", "mob=" + mob + "&vinfo="
                + enc(captcha.getString("vinfo")) + "&vcode=" + captcha.getString("vcode")).getJSONObject("data");
        SP.setString(app, SP.Key.USER_TOKEN, data.getString("token"));
        SP.setString(app, SP.Key.USER_ID, data.getString("uid"));
        SP.setString(app, SP.Key.USER_MOB, mob);
        SP.setString(app, SP.Key.LAST_USER, mob);
        return data.getString("token");
    }

    /** A request to the backend outside the app (operator /dev/ actions, checks of its state). */
    protected JSONObject call(String method, String path, String query) throws Exception {
        String token = SP.getString(app, SP.Key.USER_TOKEN, "");
        boolean get = "GET".equals(method);
        URL url = new URL(BuildConfig.API_URL + path + (get && query != null ? "?" + query : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token);
        if (!get && query != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(query.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Follows the activity that `from` started last, checking its class, and opens it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** The text of every shown TextView under the view, one per line, as a user reads the screen. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Clicks the shown view whose text is exactly `text` (buttons that have no id). */
    protected static void clickText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        fail("nothing shown reads " + text);
    }

    /** The row at pos, scrolled into view and laid out at the list's size (null while absent). */
    protected static View rowAt(androidx.recyclerview.widget.RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    /** Scrolls the list to its end as a finger does (a scroll starting at the end moves nothing). */
    protected static void scrollToEnd(androidx.recyclerview.widget.RecyclerView rv) {
        rv.scrollBy(0, -100_000);
        rv.scrollBy(0, 100_000);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
