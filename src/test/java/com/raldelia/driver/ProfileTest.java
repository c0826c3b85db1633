/*
 * Checks the profile screen reached from home: the line, number and version it shows, the intents
 * its entries start, the upgrade prompt, and logout. openProfile signs in, waits for home to show
 * the driver's plate, and follows the "我的" tap to MeActivity. The logout test also runs TcpService
 * so it can check that the driver's push connection at the backend closes and that the old session
 * token stops working.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.tcp.TcpService;
import com.raldelia.driver.ui.AmountActivity;
import com.raldelia.driver.ui.LoginActivity;
import com.raldelia.driver.ui.MainActivity;
import com.raldelia.driver.ui.MeActivity;
import com.raldelia.driver.ui.RouteHistoryActivity;
import com.raldelia.driver.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profile (job 12): what it shows, where it leads, and logout. */
public class ProfileTest extends BackendCase {

    MainActivity home;
    MeActivity me;

    void openProfile() throws Exception {
        signIn(DRIVER);
        home = launch(MainActivity.class);
        // The plate appearing shows home has loaded the driver before the profile is opened.
        waitUntil("home", () -> "浙D12345".contentEquals(((TextView) home.findViewById(R.id.tv_cno)).getText()));
        clickText(home, "我的");
        me = follow(home, MeActivity.class);
    }

    @Test
    public void profileShowsTheDriverAndLeadsOn() throws Exception {
        openProfile();
        assertEquals("绍兴 - 杭州", ((TextView) me.findViewById(R.id.tv_line)).getText().toString());
        assertEquals(DRIVER, ((TextView) me.findViewById(R.id.tv_mob)).getText().toString());
        assertEquals("V1.0", ((TextView) me.findViewById(R.id.tv_version)).getText().toString());

        clickText(me, "联系客服");
        Intent dial = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Support opens the dialer with the service number rather than calling it.
        assertEquals("tel:0575-88886666", dial.getDataString());
        clickText(me, "历史行程");
        assertEquals(RouteHistoryActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        clickText(me, "我的收入");
        assertEquals(AmountActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.ll_pact).performClick();
        Intent pact = shadowOf(me).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pact.getComponent().getClassName());
        // The agreement opens in WebViewActivity with the URL from the privacy_rul_open string
        // resource.
        assertEquals(app.getString(R.string.privacy_rul_open), pact.getStringExtra("url"));

        me.findViewById(R.id.ll_version).performClick();
        // Tapping the version row shows a prompt asking whether to upgrade to 1.1.0.
        assertEquals("是否升级到1.1.0版本？", shadowOf(LoginTest.prompt()).getTitle().toString());
    }

    @Test
    public void logoutEndsTheSessionButKeepsTheNumber() throws Exception {
        openProfile();
        Intent service = new Intent(app, TcpService.class);
        // Starting TcpService opens the push socket that the backend counts per driver.
        Robolectric.buildService(TcpService.class, service).create().startCommand(0, 1);
        waitUntil("push connection", () -> backend.pushClients(DRIVER) == 1);
        // a later session of the same driver: signing it out leaves the socket to the app to close
        signIn(DRIVER);
        // Kept to show afterwards that the server no longer accepts it.
        String token = SP.getString(app, SP.Key.USER_TOKEN, "");

        clickText(me, "退出登录");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否注销当前用户", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("Login", () -> shadowOf(me).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        assertTrue(me.isFinishing());
        // Logout finishes both the profile and home, leaving only the login screen.
        assertTrue(home.isFinishing());
        // The session keys are emptied, while LAST_USER still holds the driver's number.
        assertEquals("", SP.getString(app, SP.Key.USER_TOKEN, ""));
        assertEquals("", SP.getString(app, SP.Key.USER_MOB, ""));
        assertEquals(DRIVER, SP.getString(app, SP.Key.LAST_USER, ""));
        SP.setString(app, SP.Key.USER_TOKEN, token);
        // The saved token is put back only to prove the server rejects it with a non-zero code.
        assertFalse(call("GET", "/app/base/info/member", null).getInt("code") == 0);
        // The app closes its own push socket, so the backend's count falls to zero.
        waitUntil("push socket closed", () -> backend.pushClients(DRIVER) == 0);
    }
}
