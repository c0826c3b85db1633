// Starts the program for a person to watch (the README's start command), not a test: the stand-in backend, then the app's launcher under Robolectric.
package standin;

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

import com.raldelia.driver.R;
import com.raldelia.driver.ui.LoginActivity;
import com.raldelia.driver.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Launches SplashActivity as a first launch does, with the app's setting pointing at the stand-in
 * backend, and prints each screen: the privacy dialog, then (consent given and permissions
 * granted) the sign-in screen and its version check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("api.port", 18080), Integer.getInteger("tcp.port", 18081));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            show("SplashActivity, privacy dialog", privacy.getWindow().getDecorView());

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            System.out.println(">> tap 同意 (btn_enter)");
            privacy.findViewById(R.id.btn_enter).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == privacy; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            show("LoginActivity", login.getWindow().getDecorView());
            Dialog update = ShadowDialog.getLatestDialog();
            if (update != privacy && update.isShowing()) {
                show("LoginActivity, version check", update.getWindow().getDecorView());
            }
        } finally {
            backend.stop();
        }
    }

    private static void show(String title, View root) {
        StringBuilder out = new StringBuilder("== " + title + " ==\n");
        collect(root, out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
