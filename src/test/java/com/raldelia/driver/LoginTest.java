/*
 * Robolectric tests of the login screen against the test backend: the SMS code request and
 * sign-in, the values stored in SP afterwards and the push service start, the rules that enable
 * the login button, the 60-second resend countdown, and the error toasts. The fields are filled by
 * open, which each test calls before it touches them. The version check is tested from login and
 * from the profile screen; serveVersions restarts the backend on the same ports with a seed whose
 * version list is replaced, so one test can serve several lists in turn.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.tcp.TcpService;
import com.raldelia.driver.ui.LoginActivity;
import com.raldelia.driver.ui.MainActivity;
import com.raldelia.driver.ui.MeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import standin.Backend;

/** Sign in (job 3), version check (job 4), the login button, the countdown, the update parser and Http's error paths. */
public class LoginTest extends BackendCase {

    /**
     * Set by open; null in any test that has not called it.
     */
    LoginActivity login;
    EditText mob, code;
    TextView btnVcode;
    Button btnLogin;

    void open() {
        login = launch(LoginActivity.class);
        mob = login.findViewById(R.id.et_mob);
        code = login.findViewById(R.id.et_vcode);
        btnVcode = login.findViewById(R.id.btn_vcode);
        btnLogin = login.findViewById(R.id.btn_login);
    }

    /** Types the mobile and asks for a code; the test backend's code fills the field. */
    void requestCode(String number) {
        mob.setText(number);
        btnVcode.performClick();
        // The backend's code is four characters, so a length of 4 means the answer has arrived and
        // filled the field.
        waitUntil("the SMS code", () -> code.length() == 4);
    }

    /** The version-check prompt on screen ("是否升级到…版本？"), once the check's answer has come. */
    static AlertDialog prompt() {
        // Matching on the title prefix skips any other alert dialog on screen; showing waits until
        // a match appears.
        return showing("the update prompt", AlertDialog.class,
                d -> String.valueOf(shadowOf(d).getTitle()).startsWith("是否升级到"));
    }

    @Test
    public void signsInWithSmsCode() throws Exception {
        open();
        requestCode(DRIVER);
        // lastCode is the code the backend issued for this number, so the field must hold exactly
        // that code.
        assertEquals(backend.lastCode(DRIVER), code.getText().toString());
        assertTrue(btnLogin.isEnabled());
        btnLogin.performClick();
        waitUntil("sign-in", () -> login.isFinishing());

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DRIVER, SP.getString(app, SP.Key.USER_MOB, ""));
        assertEquals(DRIVER, SP.getString(app, SP.Key.LAST_USER, ""));
        assertEquals("张伟", SP.getString(app, SP.Key.USER_NAME, ""));
        JSONObject member = call("GET", "/app/base/info/member", null);
        assertEquals(0, member.getInt("code"));
        // The stored user id must equal the uid the backend returns for the session that signIn
        // created.
        assertEquals(SP.getString(app, SP.Key.USER_ID, ""), member.getJSONObject("data").getString("uid"));
        // the push service is started a second later
        waitUntil("TcpService", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(TcpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginOffersTheNewerVersion() throws Exception {
        open();
        AlertDialog dialog = prompt();
        assertEquals("是否升级到1.1.0版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 行程列表支持下拉刷新\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        // A non-forced update keeps its cancel button visible.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // 更新 downloads the offered package into the app's cache
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(app.getCacheDir(), "driver-1.1.0.apk");
        // The end of the download is seen through the "downloaded <path>" log line under tag
        // XUpdate.
        waitUntil("the download", () -> ShadowLog.getLogsForTag("XUpdate").stream()
                .anyMatch(log -> ("downloaded " + apk.getPath()).equals(log.msg)));
        // The cached package must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/driver-1.1.0.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void loginButtonNeedsMobileAndFourDigitCode() {
        // the last user's number is taken as valid: four digits enable the button
        SP.setString(app, SP.Key.LAST_USER, DRIVER);
        open();
        assertEquals(DRIVER, mob.getText().toString());
        assertFalse(btnLogin.isEnabled());
        code.setText("123");
        assertFalse(btnLogin.isEnabled());
        code.setText("1234");
        assertTrue(btnLogin.isEnabled());
        code.setText("12a4");
        assertFalse(btnLogin.isEnabled());
        // Input stops at four characters: "12345" is kept as "1234", which still enables the
        // button.
        code.setText("12345");
        assertEquals("1234", code.getText().toString());
        assertTrue(btnLogin.isEnabled());
        // Each one disables: 10 digits, a leading 2, a leading "12", and empty.
        for (String bad : new String[]{"1380013800", "23800138000", "12800138000", ""}) {
            mob.setText(bad);
            assertFalse(bad, btnLogin.isEnabled());
        }
        mob.setText(NEWCOMER);
        assertTrue(btnLogin.isEnabled());

        // a wrong number asks no code; a code typed without asking for one is refused
        mob.setText("1390013900");
        btnVcode.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(btnVcode.isEnabled());
        mob.setText(NEWCOMER);
        // The field still holds "1234", but since no code was requested the tap is refused and
        // login stays open.
        btnLogin.performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeButtonCountsDownThenComesBack() {
        open();
        requestCode(DRIVER);
        assertFalse(btnVcode.isEnabled());
        assertEquals("60秒后重发", btnVcode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // 60 − 25 = 35; 34 more seconds leave 1, and the last second restores the label and the
        // button.
        assertEquals("35秒后重发", btnVcode.getText().toString());
        assertFalse(btnVcode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertEquals("1秒后重发", btnVcode.getText().toString());
        assertFalse(btnVcode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", btnVcode.getText().toString());
        assertTrue(btnVcode.isEnabled());
    }

    @Test
    public void wrongCodeIsABusinessErrorAndAStoppedBackendANetworkError() {
        open();
        requestCode(DRIVER);
        String right = code.getText().toString();
        // Picks a code sure to differ from the one issued.
        code.setText(right.equals("0000") ? "1111" : "0000");
        btnLogin.performClick();
        // The refusal clears the code field, so its length shows that the answer was handled.
        waitUntil("the refusal", () -> code.length() == 0);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", btnVcode.getText().toString());
        assertTrue(btnVcode.isEnabled());
        assertFalse(btnLogin.isEnabled());
        assertFalse(login.isFinishing());
        // No token is stored after the refusal.
        assertEquals("", SP.getString(app, SP.Key.USER_TOKEN, ""));

        // With the backend stopped, the next request fails as a network error, not as a business
        // error.
        backend.stop();
        btnVcode.performClick();
        assertFalse(btnVcode.isEnabled());
        waitUntil("the network error", () -> btnVcode.isEnabled());
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        // no request is left pending: the next tap asks again
        btnVcode.performClick();
        assertFalse(btnVcode.isEnabled());
        waitUntil("the second network error", () -> btnVcode.isEnabled());
    }

    /** Restarts the backend with another version list. */
    void serveVersions(String ver) throws Exception {
        // The default seed is read and only its "ver" array is replaced.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.put("ver", new JSONArray(ver));
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Stopped first so the restart can bind the same ports, read from api.port and tcp.port.
        backend.stop();
        System.setProperty("standin.seed", file.toString());
        try {
            backend = Backend.start(Integer.getInteger("api.port"), Integer.getInteger("tcp.port"));
        } finally {
            // The property is cleared and the temporary file deleted even if the start fails, so
            // later starts use the default seed.
            System.clearProperty("standin.seed");
            Files.delete(file);
        }
    }

    /** A forced update's prompt: no cancel button, can't be dismissed. */
    static void assertForced(AlertDialog dialog) {
        assertEquals("是否升级到1.1.0版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("必须更新", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // Dismissed so that it is off screen when the next prompt is awaited.
        dialog.dismiss();
    }

    @Test
    public void updateParserTakesTheAndroidDriverEntryOnly() throws Exception {
        signIn(DRIVER);
        // The profile screen takes the member's JSON in the "user" extra.
        Intent profile = new Intent(app, MeActivity.class)
                .putExtra("user", call("GET", "/app/base/info/member", null).getJSONObject("data").toString());
        // iOS and the other app's entries are newer; the driver app's first entry is the installed code
        serveVersions("[{tag:'iOS',type:'Quanmin_CJD',code:9,force:false,name:'9.0',desc:'i',url:''},"
                + "{tag:'Android',type:'Pinke_CJD',code:7,force:false,name:'7.0',desc:'p',url:''},"
                + "{tag:'Android',type:'Quanmin_CJD',code:1,force:true,name:'1.0',desc:'d',url:''},"
                + "{tag:'Android',type:'Quanmin_CJD',code:5,force:false,name:'5.0',desc:'e',url:''}]");
        open();
        // The UpdateCheck log shows that login's check has ended before the profile's check runs.
        waitUntil("Login's check", () -> !ShadowLog.getLogsForTag("UpdateCheck").isEmpty());
        MeActivity me = launch(MeActivity.class, profile);
        me.findViewById(R.id.ll_version).performClick();
        waitUntil("the profile's check", () -> "已经是最新版本，无需要更新！".equals(ShadowToast.getTextOfLatestToast()));
        // Neither check prompted, although later entries carry higher codes, including the second
        // driver entry with code 5.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a forced update has no cancel button
        serveVersions("[{tag:'Android',type:'Pinke_CJD',code:1,force:false,name:'1.0',desc:'p',url:''},"
                + "{tag:'Android',type:'Quanmin_CJD',code:2,force:true,name:'1.1.0',desc:'必须更新',url:''}]");
        open();
        assertForced(prompt());
        me.findViewById(R.id.ll_version).performClick();
        assertForced(prompt());
    }
}
