/*
 * Robolectric tests of the splash screen's privacy consent, its permission request before the
 * timed jump, and the web page that shows the privacy policy. Time on the paused main looper moves
 * only through idle, so delayed posts run at exact points. The consent flag "privacy" in SP lives
 * on across launches within a test; it decides whether the dialog comes again. The page tests
 * drive the WebChromeClient by hand: file chooser answers come back through activity results, and
 * permissions pass through the request and result path before the camera or album opens.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.ui.CameraActivity;
import com.raldelia.driver.ui.LoginActivity;
import com.raldelia.driver.ui.MainActivity;
import com.raldelia.driver.ui.SplashActivity;
import com.raldelia.driver.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** First launch (job 1) and the privacy page (job 2). */
public class LaunchTest extends BackendCase {

    /**
     * The array is compared with assertArrayEquals, so the order of the three permissions must
     * match the order in which the code asks for them.
     */
    static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * One result per entry of PERMS, in the same order, for the hand-delivered
     * onRequestPermissionsResult.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED};

    static void idle(long ms) {
        // Runs only the main-looper tasks due within ms of virtual time, so a delayed jump fires
        // exactly when the test asks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the splash's 1.5 s wait and returns the screen it opened. */
    static String jumpAfterWait(SplashActivity splash) {
        // Nothing may start by 1400 ms, yet a start must follow by 1500 ms, which places the jump
        // in (1400, 1500] ms.
        idle(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the recorded intent, so each call reports a start only
        // once.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void privacyConsentThenLoginOrHome() throws Exception {
        // exit closes the app without consent: the dialog comes again next time
        SplashActivity splash = launch(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(dialog.isShowing());
        // Exit stores no consent, which is why the next launch shows the dialog again.
        assertFalse(SP.getBoolean(app, "privacy", false));

        splash = launch(SplashActivity.class);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SP.getBoolean(app, "privacy", false));
        // No session is stored yet, so after the wait the splash opens login.
        assertEquals(LoginActivity.class.getName(), jumpAfterWait(splash));

        // consent kept: no dialog; a stored session goes home
        signIn(DRIVER);
        splash = launch(SplashActivity.class);
        // The latest dialog is still the one from the previous launch, which proves that this
        // launch built no consent dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), jumpAfterWait(splash));
    }

    @Test
    public void missingPermissionsAreAskedFirst() {
        // Consent is set directly, so the splash goes straight to its permission check.
        SP.setBoolean(app, "privacy", true);
        shadowOf(app).denyPermissions(PERMS);
        SplashActivity splash = launch(SplashActivity.class);
        assertArrayEquals(PERMS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity; consuming it here
        // means the later null check sees only a real jump.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // 2000 ms is past the 1.5 s wait, and still no screen opens while the request is
        // unanswered.
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(app).grantPermissions(PERMS);
        // Permissions are granted before the result arrives, so any fresh check by the splash also
        // sees them granted.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, PERMS, GRANTED);
        assertEquals(LoginActivity.class.getName(), jumpAfterWait(splash));
    }

    /** The file chooser's answer to the page, as the page's callback receives it. */
    static class Answer implements ValueCallback<Uri[]> {
        Uri[] value;
        int calls;

        @Override
        public void onReceiveValue(Uri[] value) {
            this.value = value;
            calls++;
        }
    }

    /** The page asks for a file; the user picks camera (0) or album (1). */
    static Answer choose(WebView web, int item) {
        Answer answer = new Answer();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A true return means the page keeps the callback for a later answer; the chooser's alert
        // dialog then takes the item click.
        assertTrue(chrome.onShowFileChooser(web, answer, null));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return answer;
    }

    @Test
    public void privacyPageFromTheDialogLink() {
        SplashActivity splash = launch(SplashActivity.class);
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the bracketed policy title inside the tips
        // text.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tips);
        WebViewActivity page = follow(splash, WebViewActivity.class);

        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);
        assertEquals(app.getString(R.string.privacy_rul_open), shadowOf(web).getLastLoadedUrl());
        ProgressBar progress = page.findViewById(R.id.progressBar1);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(web, 100);
        // A progress of 40 shows the bar, and 100 hides it.
        assertEquals(View.GONE, progress.getVisibility());

        // camera: the photo's file goes back to the page
        Answer photo = choose(web, 0);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file", "/tmp/p1.jpg"));
        assertArrayEquals(new Uri[]{Uri.parse("file:///tmp/p1.jpg")}, photo.value);

        // album: the picked image goes back
        Answer picked = choose(web, 1);
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The album's result Uri reaches the page unchanged, as a one-element array.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.value);

        // back steps back in the page's history, then closes
        shadowOf(web).setCanGoBack(true);
        page.findViewById(R.id.iv_back).performClick();
        // While the page has history, back calls goBack once and leaves the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // Lets queued main-looper work run before the second tap.
        idle(100);
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());

        // the same page from the login form's link
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_pact).performClick();
        Intent pact = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pact.getComponent().getClassName());
        // The login link opens the same page by title and url extras, not through the splash.
        assertEquals("隐私政策", pact.getStringExtra("title"));
        assertEquals(app.getString(R.string.privacy_rul_open), pact.getStringExtra("url"));
    }

    @Test
    public void chooserAsksPermissionsThroughTheDispatcher() {
        // The page is opened directly with only a url extra.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "about:blank");
        WebViewActivity page = launch(WebViewActivity.class, intent);
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);
        // Denied first, so choosing camera or album must go through the permission request.
        shadowOf(app).denyPermissions(PERMS);

        // with a rationale: explained first, then asked, granted: camera opens
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Answer photo = choose(web, 0);
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照需要相机和存储权限", shadowOf(why).getMessage().toString());
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the task already queued by the button, which issues the request.
        idle(0);
        assertArrayEquals(PERMS, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(PERMS);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, PERMS, GRANTED);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The camera path answers the page only when the camera returns, so the callback has not
        // been called yet.
        assertEquals(0, photo.calls);

        // refused for good: the page gets its null answer, the settings guide opens instead of the album
        shadowOf(app).denyPermissions(PERMS);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        Answer album = choose(web, 1);
        // The album asks for its own permission set; the denial below has two entries, one for
        // each permission it asks for.
        String[] storage = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        // With no rationale after a denial, the refusal counts as final and the settings guide
        // opens instead of the album.
        assertTrue(next.getComponent().getClassName().contains("AppSettingsDialog"));
        assertEquals(1, album.calls);
        // The callback gets exactly one null answer, so the page is not left waiting for a file.
        assertNull(album.value);
    }
}
