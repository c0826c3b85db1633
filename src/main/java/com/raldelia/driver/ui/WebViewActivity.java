/*
 * Hosts a WebView created in code and lets the page's file inputs pick images natively.
 * onShowFileChooser stores the page's callback and offers camera or album, and the choice goes
 * through the generated permission dispatcher. onActivityResult, any cancel or denial, and
 * onDestroy each hand back a single Uri or null through deliver, at most once per callback. Back
 * moves through page history first and closes the screen only when there is none left.
 */
package com.raldelia.driver.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.raldelia.driver.R;

import java.io.File;

import permissions.dispatcher.PermissionRequest;

/**
 * 网页: 打开 "url" 扩展，标题用 "title" 扩展 (为空时用网页标题)，顶部显示加载进度。
 * 网页选文件时让用户选拍照或相册，经 WebViewActivityPermissionsDispatcher 检查权限后
 * 调 openCamera / openAlbum，结果交回网页。
 */
public class WebViewActivity extends AbstActivity {
    /**
     * onActivityResult checks these codes, so results for any other request code pass through
     * untouched.
     */
    private static final int REQUEST_CAMERA = 3201;
    private static final int REQUEST_ALBUM = 3202;

    ImageView ivBack;
    TextView tvTitle;
    ProgressBar progressBar;
    FrameLayout flContainer;
    ImageView ivFinish;
    TextView tvRight;

    WebView webView;
    /** 网页等待的选文件回调，交付一次后清空 */
    ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(nowActivity());

        String title = getIntent().getStringExtra("title");
        // A whitespace-only title counts as empty, so the page title then replaces the header
        // text.
        boolean hasTitle = title != null && !title.trim().isEmpty();
        tvTitle.setText(hasTitle ? title : "");
        tvRight.setVisibility(View.GONE);

        // Created in code and held in a field so that onDestroy can remove it from the container
        // and destroy it.
        webView = new WebView(this);
        flContainer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again whenever a new load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!hasTitle && pageTitle != null) {
                    tvTitle.setText(pageTitle);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Answers any earlier pending callback with null first, so a replaced callback is
                // never left unanswered.
                deliver(null);
                filePathCallback = callback;
                new AlertDialog.Builder(WebViewActivity.this)
                        .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                            if (which == 0) {
                                WebViewActivityPermissionsDispatcher.openCameraWithPermissionCheck(WebViewActivity.this);
                            } else {
                                WebViewActivityPermissionsDispatcher.openAlbumWithPermissionCheck(WebViewActivity.this);
                            }
                        })
                        .setOnCancelListener(dialog -> deliver(null))
                        .show();
                // Returning true tells the WebView that this activity will answer the callback
                // itself.
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // Without a url extra the page stays blank.
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Answers a pending chooser with null before the WebView is torn down.
        deliver(null);
        if (webView != null) {
            // Detached first so that destroy runs on a WebView outside the view tree, and the
            // field is nulled so later back clicks skip it.
            flContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * iv_back steps back through page history before leaving, while iv_finish always leaves.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.iv_finish) {
            finish();
        }
    }

    /**
     * Reached through the permission dispatcher once permissions are granted, and onActivityResult
     * reads the photo path from the file extra.
     */
    void openCamera() {
        startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
    }

    void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * A rationale request must be either proceeded or cancelled, and showRationale makes its
     * dialog non-cancelable so that one of the two buttons always decides.
     */
    void openCameraRationale(PermissionRequest request) {
        showRationale("拍照需要相机和存储权限", request);
    }

    void openAlbumRationale(PermissionRequest request) {
        showRationale("选择图片需要存储权限", request);
    }

    // 拒绝时的提示 (及"不再询问"时的设置引导) 由 AbstActivity 经 EasyPermissions 给出，这里只把取消交回网页
    void openCameraDenied() {
        deliver(null);
    }

    void openCameraNever() {
        deliver(null);
    }

    void openAlbumDenied() {
        deliver(null);
    }

    void openAlbumNever() {
        deliver(null);
    }

    private void showRationale(String message, PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("继续", (dialog, which) -> request.proceed())
                .setNegativeButton("取消", (dialog, which) -> request.cancel())
                .setCancelable(false)
                .show();
    }

    /** 把结果交给网页 (null 表示取消)，每个回调只交一次 */
    private void deliver(Uri[] result) {
        // The null check and the clearing make later calls no-ops, so the many cancel paths can
        // call this freely.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class call above.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        Uri uri = null;
        // A cancelled or failed pick still reaches deliver as null, so the page is always
        // answered.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA) {
                String path = data.getStringExtra("file");
                if (path != null && !path.isEmpty()) {
                    // The camera path is wrapped as a file Uri, while the album's content Uri is
                    // passed on as given.
                    uri = Uri.fromFile(new File(path));
                }
            } else {
                uri = data.getData();
            }
        }
        deliver(uri == null ? null : new Uri[]{uri});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards grant results so the dispatcher can call openCamera or openAlbum when granted,
        // or the matching Denied or Never method otherwise.
        WebViewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
