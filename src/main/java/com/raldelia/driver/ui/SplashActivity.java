/*
 * Decides the first screen after launch. Unless a stored "privacy" flag is set, a privacy dialog
 * must be accepted first. Then the permissions in perms are checked or requested, and once they
 * are held, the stored user token picks the login or main screen. onCreate, the dialog's enter
 * button and onPermissionsGranted all lead into doCheckPermissions or doCheckLogin, which end in
 * doJump. The shared handler holds the delayed jump, and onDestroy clears it.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.kit.SP;
import com.raldelia.driver.widget.PrivacyDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AbstActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(nowActivity());
        // The flag is false by default, so a first launch shows the dialog; only the enter button
        // writes true.
        boolean privacy = SP.getBoolean(this,"privacy",false);
        if (privacy) {
            doCheckPermissions();
        } else {
            PrivacyDialog dialog = new PrivacyDialog(this);
            TextView privacyTipsView = dialog.findViewById(R.id.tv_privacy_tips);
            TextView btnExit = dialog.findViewById(R.id.btn_exit);
            TextView btnEnter = dialog.findViewById(R.id.btn_enter);
            dialog.show();
            // The privacy_tips text must contain privacy_rul; otherwise indexOf returns -1 and the
            // spans below get an invalid range.
            String rul = getResources().getString(R.string.privacy_rul);
            String justString = getResources().getString(R.string.privacy_tips);
            int index = justString.indexOf(rul);
            SpannableString spannableString = new SpannableString(justString);
            // All three spans cover the same range, so that text is blue, 15 dp and clickable
            // without an underline.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),index,index + rul.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(15,true),index,index + rul.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Tapping the spanned text opens WebViewActivity with the privacy_rul_open URL and the
            // given title.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this,WebViewActivity.class);
                    intent.putExtra("url",getResources().getString(R.string.privacy_rul_open));
                    intent.putExtra("title","隐私政策");
                    startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            },index,index + rul.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
            // highlight hides the tap background.
            privacyTipsView.setHighlightColor(Color.TRANSPARENT);
            privacyTipsView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTipsView.setText(spannableString);
            // dialog takes 80% of the screen width
            Display d =  getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // For example, a 1080 px wide display gives 864 px; the cast truncates any fraction.
            p.width = (int) (d.getWidth() * 0.8);
            dialog.getWindow().setAttributes(p);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes the dialog and the activity without saving the flag, so the
                    // dialog appears again on the next launch.
                    dialog.cancel();
                    finish();
                }
            });
            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before continuing, so later launches skip the dialog.
                    SP.setBoolean(SplashActivity.this,"privacy",true);
                    dialog.cancel();
                    doCheckPermissions();
                }
            });
        }
    }

    void doCheckPermissions() {
        // When every permission is already held, the jump is scheduled directly. Otherwise
        // EasyPermissions shows the rationale with request code 9001, and onPermissionsGranted
        // resumes the flow.
        if (EasyPermissions.hasPermissions(this, perms)) {
            doCheckLogin();
        } else {
            EasyPermissions.requestPermissions(this, "请授权App访问以下权限，若不授权App可能无法正常运行", 9001, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        doCheckLogin();
    }

    void doCheckLogin() {
        // A missing token defaults to "Guest", so both an absent token and a stored "guest" in any
        // letter case route to LoginActivity.
        String token = SP.getString(this, SP.Key.USER_TOKEN, "Guest");
        if ("Guest".equalsIgnoreCase(token)) {
            doJump(LoginActivity.class);
        } else {
            doJump(MainActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes all pending callbacks and messages, so a delayed jump cannot start
        // an activity after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void doJump(Class target) {
        // Every route waits 1.5 s so the splash stays visible; leaving the activity earlier drops
        // the pending jump (onDestroy).
        handler.postDelayed(() -> {
            startActivity(new Intent(nowActivity(), target));
            finish();
        }, 1500L);
    }
}
